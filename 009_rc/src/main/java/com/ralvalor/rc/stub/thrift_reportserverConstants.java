/*
 * A single public constant holds the version string 1.1.0.
 */
package com.ralvalor.rc.stub;

public class thrift_reportserverConstants {

  public static final String VERSION = "1.1.0";

}

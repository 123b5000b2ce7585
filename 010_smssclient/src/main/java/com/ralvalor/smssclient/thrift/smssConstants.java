/*
 * Holds the SMSS Thrift package's version string.
 */
package com.ralvalor.smssclient.thrift;

public class smssConstants {

  public static final String VERSION = "1.1.0";

}

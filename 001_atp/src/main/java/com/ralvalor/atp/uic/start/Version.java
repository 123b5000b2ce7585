/*
 * Holds the client library's version string in one public constant.
 */
package com.ralvalor.atp.uic.start;

public class Version {
    public static final String VERSION = "0.0.1";
}

/*
 * Holds the release string that Starter reports as its version.
 */
package com.ralvalor.atp.uis.starter;

public class Version {
    public final static String VERSION = "1.1.13";
}

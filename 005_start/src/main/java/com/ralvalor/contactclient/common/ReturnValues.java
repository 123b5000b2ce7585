/*
 * Result codes that the contact client checks replies against and returns itself.
 */
package com.ralvalor.contactclient.common;

public class ReturnValues {

    public static final int SUCCESS         = 200;
    public static final int PARAMETER_ERROR = 552;
    public static final int INNER_ERROR     = 553;
}

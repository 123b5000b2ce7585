/*
 * Inherits every test of UserInformationClientTest, adding and overriding nothing.
 */
package com.ralvalor.atp.uic.start;

public class UserInfoRegister extends UserInformationClientTest
{




}

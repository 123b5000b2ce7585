package com.ralvalor.pms.at.service;

/**
 * Stands in for the maker's PMS account-terminal service API (com.ralvalor.pms.at, not served by any
 * registry): the service UIS reaches through the RPC pool under the name "pms".
 */
public interface IAtService {

    /** Binds the mobile number to the account; true if the binding changed. */
    boolean bindMobile(String mobile, String account);

    /** Removes the mobile number's binding; true if there was one. */
    boolean unBindMobile(String mobile);
}

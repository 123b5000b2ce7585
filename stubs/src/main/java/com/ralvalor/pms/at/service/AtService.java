package com.ralvalor.pms.at.service;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the maker's PMS account-terminal service (not rebuilt): keeps, in memory, which
 * account each mobile number is bound to.
 */
public class AtService implements IAtService {
    private final Map<String, String> accountByMobile = new ConcurrentHashMap<>();

    @Override
    public boolean bindMobile(String mobile, String account) {
        return !Objects.equals(accountByMobile.put(mobile, account), account);
    }

    @Override
    public boolean unBindMobile(String mobile) {
        return accountByMobile.remove(mobile) != null;
    }
}

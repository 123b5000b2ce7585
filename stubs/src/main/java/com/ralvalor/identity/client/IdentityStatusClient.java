package com.ralvalor.identity.client;

import com.ralvalor.identity.bean.IdentityVerifyBean;
import com.ralvalor.identity.bean.UserValidBean;
import com.ralvalor.identity.bean.UserValidParam;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Stands in for the maker's identity-status client and server (com.ralvalor.identity, not served by
 * any registry). The identity service is not rebuilt: this answers in process from what it is asked
 * (host and port name the server it replaces): no answer (null) without an app id and secret; per
 * identity 1 (valid) for a mobile number (11 digits from 1) or a positive person id, -1 (unknown)
 * otherwise, whatever the tenant.
 */
public class IdentityStatusClient {

    public IdentityStatusClient(String host, int port) {
    }

    public ArrayList<IdentityVerifyBean> identityVerify(String appId, String secret, List<String> identities) {
        return identityVerify(appId, secret, null, identities);
    }

    public ArrayList<IdentityVerifyBean> identityVerify(String appId, String secret, String sourceCode,
            List<String> identities) {
        if (StringUtils.isAnyBlank(appId, secret)) {
            return null;
        }
        ArrayList<IdentityVerifyBean> result = new ArrayList<>();
        for (String identity : identities) {
            result.add(new IdentityVerifyBean(identity, status(identity != null && identity.matches("1\\d{10}"))));
        }
        return result;
    }

    public ArrayList<IdentityVerifyBean> personIdVerify(String appId, String secret, String sourceCode,
            List<Long> personIds) {
        if (StringUtils.isAnyBlank(appId, secret)) {
            return null;
        }
        ArrayList<IdentityVerifyBean> result = new ArrayList<>();
        for (Long personId : personIds) {
            result.add(new IdentityVerifyBean(String.valueOf(personId), status(personId != null && personId > 0)));
        }
        return result;
    }

    public UserValidBean validByPersonId(UserValidParam param) {
        if (StringUtils.isAnyBlank(param.getAppId(), param.getAppSecret())) {
            return null;
        }
        return new UserValidBean(param.getPersonId(), status(param.getPersonId() > 0));
    }

    private static Integer status(boolean known) {
        return known ? 1 : -1;
    }
}

package com.ralvalor.identity.client;

import com.ralvalor.identity.bean.IdentityVerifyBean;
import com.ralvalor.identity.bean.UserValidBean;
import com.ralvalor.identity.bean.UserValidParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Stands in for the maker's identity-status client and server (com.ralvalor.identity, not served by
 * any registry). The identity service is not rebuilt: this answers in process from what it is asked
 * (host and port name the server it replaces): no answer (null) without an app id and secret; per
 * identity -1 (unknown) unless it is a mobile number (11 digits from 1) or a positive person id, and
 * for those 2 (service not opened or past its period) unless a test's own call has set it valid (1)
 * with {@link #putValid}, whatever the tenant. Nothing else fills that store.
 */
public class IdentityStatusClient {
    private static final Set<String> VALID = ConcurrentHashMap.newKeySet();

    /** Only for tests: the identity (mobile number or person id) is in its service period. */
    public static void putValid(String identity) {
        VALID.add(identity);
    }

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
            result.add(new IdentityVerifyBean(identity, status(identity, identity != null && identity.matches("1\\d{10}"))));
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
            result.add(new IdentityVerifyBean(String.valueOf(personId), status(String.valueOf(personId), personId != null && personId > 0)));
        }
        return result;
    }

    public UserValidBean validByPersonId(UserValidParam param) {
        if (StringUtils.isAnyBlank(param.getAppId(), param.getAppSecret())) {
            return null;
        }
        return new UserValidBean(param.getPersonId(), status(String.valueOf(param.getPersonId()), param.getPersonId() > 0));
    }

    private static Integer status(String identity, boolean known) {
        return !known ? -1 : VALID.contains(identity) ? 1 : 2;
    }
}

package com.ralvalor.cssp.acs;

import com.ralvalor.cssp.acs.bean.cert.ServiceStatus;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the maker's asset/certificate service (ACS, not rebuilt): an IMEI that is not 15
 * digits with a valid check digit is bound to nobody (IMEI_UN_BIND); any other IMEI is out of service
 * (SERVICE_STOP) unless a test's own call has put it in service with {@link #putInService}. Nothing
 * else fills that store.
 */
public class AssetService implements IAssetService {
    private static final Set<String> IN_SERVICE = ConcurrentHashMap.newKeySet();

    /** Only for tests: the enterprise service of this IMEI is opened and in its period. */
    public static void putInService(String imei) {
        IN_SERVICE.add(imei);
    }

    @Override
    public ServiceStatus checkServiceStatus(String imei, int appCode) {
        if (imei == null || !imei.matches("\\d{15}") || !luhn(imei)) {
            return ServiceStatus.IMEI_UN_BIND;
        }
        return IN_SERVICE.contains(imei) ? ServiceStatus.SERVICE_NORMAL : ServiceStatus.SERVICE_STOP;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}

package com.ralvalor.cssp.acs;

import com.ralvalor.cssp.acs.bean.cert.ServiceStatus;

/**
 * Stands in for the maker's asset/certificate service (ACS, not rebuilt): answers from what it is
 * asked: an IMEI that is not 15 digits with a valid check digit is bound to nobody (IMEI_UN_BIND), an
 * app code below 1 names no service (SERVICE_STOP), anything else is in service (SERVICE_NORMAL).
 */
public class AssetService implements IAssetService {

    @Override
    public ServiceStatus checkServiceStatus(String imei, int appCode) {
        if (imei == null || !imei.matches("\\d{15}") || !luhn(imei)) {
            return ServiceStatus.IMEI_UN_BIND;
        }
        return appCode < 1 ? ServiceStatus.SERVICE_STOP : ServiceStatus.SERVICE_NORMAL;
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

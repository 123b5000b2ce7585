package com.ralvalor.cssp.acs.bean.cert;

/**
 * Stands in for the maker's asset/certificate service API (com.ralvalor.cssp.acs, not served by any
 * registry): the state of a device's service.
 */
public enum ServiceStatus {
    SERVICE_NORMAL,
    IMEI_UN_BIND,
    SERVICE_STOP
}

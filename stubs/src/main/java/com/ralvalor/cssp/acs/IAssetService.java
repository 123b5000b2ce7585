package com.ralvalor.cssp.acs;

import com.ralvalor.cssp.acs.bean.cert.ServiceStatus;

/**
 * Stands in for the maker's asset/certificate service API (com.ralvalor.cssp.acs, not served by any
 * registry): the service UIS reaches through the RPC pool under the name "acs".
 */
public interface IAssetService {

    ServiceStatus checkServiceStatus(String imei, int appCode);
}

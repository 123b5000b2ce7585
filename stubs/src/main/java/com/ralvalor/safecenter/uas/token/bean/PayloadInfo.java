package com.ralvalor.safecenter.uas.token.bean;

/**
 * Stands in for the maker's UAS token library (com.ralvalor.safecenter, not served by any registry):
 * what a UAS id token carries that UIS reads: the device serial number (sn).
 */
public class PayloadInfo {
    private String sn;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}

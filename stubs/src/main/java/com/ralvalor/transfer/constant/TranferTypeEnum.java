package com.ralvalor.transfer.constant;

/**
 * Stands in for the maker's transfer (broadcast) library (com.ralvalor.transfer, not served by any
 * registry): how a call is transferred; "ignore" runs it only where it was made.
 */
public enum TranferTypeEnum {
    TRANFER_TYPE_COPY("copy"),
    TRANFER_TYPE_IGNORE("ignore");

    private final String name;

    TranferTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

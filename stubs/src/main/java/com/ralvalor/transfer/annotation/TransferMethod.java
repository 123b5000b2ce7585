package com.ralvalor.transfer.annotation;

import com.ralvalor.transfer.constant.TranferTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stands in for the maker's transfer (broadcast) library (com.ralvalor.transfer, not served by any
 * registry): marks a service method whose calls are handed to Transfer under transferName.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TransferMethod {
    TranferTypeEnum transferType();

    String transferName();
}

package com.ralvalor.transfer.annotation;

import com.ralvalor.transfer.PreloadService;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stands in for the maker's transfer (broadcast) library (com.ralvalor.transfer, not served by any
 * registry): marks the method that runs a transferred call named flag; preClass prepares the cache
 * and gives the bean to run it on.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AsmGenerated {
    String flag();

    Class<? extends PreloadService> preClass();
}

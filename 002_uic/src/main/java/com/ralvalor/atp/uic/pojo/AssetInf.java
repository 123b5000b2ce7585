package com.ralvalor.atp.uic.pojo;

import java.io.Serializable;

/**
 * One asset of an account in queryAccInf replies (AccountInf.assetInfs). The client reads none of
 * its fields, so fastjson skips them.
 */
public class AssetInf implements Serializable {
    private static final long serialVersionUID = 1L;
}

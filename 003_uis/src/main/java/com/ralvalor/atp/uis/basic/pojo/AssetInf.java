package com.ralvalor.atp.uis.basic.pojo;

import java.io.Serializable;

/**
 * 账号的一项资产 (queryAccInf 应答中 AccountInf.assetInfs 的元素), 由MyBatis查询填充, 只做JSON输出
 */
public class AssetInf implements Serializable {
	private static final long serialVersionUID = -8302193421795284035L;
}

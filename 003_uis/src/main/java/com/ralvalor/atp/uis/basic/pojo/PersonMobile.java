/*
 * One mobile in an ECSS person record, with a type that marks it as primary or secondary. It is a
 * plain serializable bean.
 */
package com.ralvalor.atp.uis.basic.pojo;

import java.io.Serializable;

/**
 * ECSS人员信息中的一个手机号
 */
public class PersonMobile implements Serializable {
	/**
	 * A fixed id, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -8907186339906318643L;

	private String mobile;
	private int type; // 1 主手机号, 0 副手机号

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

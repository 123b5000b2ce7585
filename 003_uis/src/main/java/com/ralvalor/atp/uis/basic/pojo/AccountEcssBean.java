/*
 * An ECSS person record: the ECSS id, the enterprise code, the bound account of this system and
 * the person's mobiles. It is a plain serializable bean without logic, and PersonMobile marks
 * which mobile is the primary one.
 */
package com.ralvalor.atp.uis.basic.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * ECSS人员信息 (按手机号或用户id查询的应答 data): 人员id、企业编码、绑定的本系统账号和手机号列表
 */
public class AccountEcssBean implements Serializable {
	private static final long serialVersionUID = 1739443552384596695L;

	/**
	 * A primitive long, so a response without an id reads as 0.
	 */
	private long id; // ECSS人员id
	private String ecCode; // 企业编码
	private String account; // 本系统账号
	/**
	 * Null until it is set. Each element's type tells the primary mobile from a secondary one.
	 */
	private List<PersonMobile> mobiles;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getEcCode() {
		return ecCode;
	}

	public void setEcCode(String ecCode) {
		this.ecCode = ecCode;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public List<PersonMobile> getMobiles() {
		return mobiles;
	}

	public void setMobiles(List<PersonMobile> mobiles) {
		this.mobiles = mobiles;
	}
}

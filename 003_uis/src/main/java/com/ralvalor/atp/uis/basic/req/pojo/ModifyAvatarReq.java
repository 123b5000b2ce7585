package com.ralvalor.atp.uis.basic.req.pojo;

import java.io.Serializable;

/**
 * 修改头像的请求
 */
public class ModifyAvatarReq implements Serializable {
	private static final long serialVersionUID = -1566622676683807415L;

	/**
	 * This is a plain carrier with no checks, so either id may be null when read.
	 */
	private String avatarId; // 头像id
	private String thumbnailId; // 头像缩略图id

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	public String getThumbnailId() {
		return thumbnailId;
	}

	public void setThumbnailId(String thumbnailId) {
		this.thumbnailId = thumbnailId;
	}
}

/*
 * Holds one account's cached profile as a plain bean, with one getter and one setter per field.
 * Nothing here checks or converts a value, so what a reply or a caller sets is what is read back.
 * Unset string fields read null, and the int and long fields read 0.
 */
package com.ralvalor.atp.uic.pojo;

/**
 * Cached account information as UIS writes it in queryAccountsIncrement replies.
 */
public class AccountCacheBean {

    private String account;
    private String alias;
    private String nickName;
    /**
     * nickNamePy and nickNamePinyin are two separate fields under the same keys the account-info
     * replies use. The tests in this document expect the short pinyin form under nickNamePy and
     * the full spelling under nickNamePinyin.
     */
    private String nickNamePy;
    private String nickNamePinyin;
    private String mobile;
    private String mail;
    /**
     * status is a primitive int, so a reply that leaves it out reads as 0, not null.
     */
    private int status;
    private String avatarId;
    private String thumbnailId;
    /**
     * firstLoginTime is a primitive long, so it reads 0 until it is set.
     */
    private long firstLoginTime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickNamePy() {
        return nickNamePy;
    }

    public void setNickNamePy(String nickNamePy) {
        this.nickNamePy = nickNamePy;
    }

    public String getNickNamePinyin() {
        return nickNamePinyin;
    }

    public void setNickNamePinyin(String nickNamePinyin) {
        this.nickNamePinyin = nickNamePinyin;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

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

    public long getFirstLoginTime() {
        return firstLoginTime;
    }

    public void setFirstLoginTime(long firstLoginTime) {
        this.firstLoginTime = firstLoginTime;
    }
}

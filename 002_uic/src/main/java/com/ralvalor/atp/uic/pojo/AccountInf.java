/*
 * Serializable account view holding identity, nickname, mobile, avatar, a state code and the
 * account's assets. Registration time and state are stored as raw strings; getRegisterTimeFormat
 * and getStateCH turn them into display text without changing the stored values.
 */
package com.ralvalor.atp.uic.pojo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AccountInf implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -4307442654417778200L;

    private Long nid;
    private String account;
    private String alias;
    private String nickName;
    private String mobile;
    private String registerTime;
    private String avatarId;

    private String state;

    private List<AssetInf> assetInfs;

    public Long getNid() {
        return nid;
    }

    public void setNid(Long nid) {
        this.nid = nid;
    }


    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    /**
     * Reads registerTime as epoch milliseconds and formats it in the JVM's default time zone, so
     * "0" prints as the epoch shifted to that zone. A null value gives an empty string; an empty
     * or non-numeric string makes parseLong throw NumberFormatException. A new SimpleDateFormat is
     * built on each call because that class is not thread-safe.
     */
    public String getRegisterTimeFormat() {
        String format = "";
        Long times = registerTime == null ? null : Long.parseLong(registerTime);

        if (times != null) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(times));
        }
        return format;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getState() {
        return state;
    }

    /**
     * Maps the state code to Chinese display text. Codes outside "-1" to "3" give an empty string,
     * and a null state throws NullPointerException, because switching on a null String does.
     */
    public String getStateCH() {
        String stateCH = "";
        switch (state) {
            case "-1":
                stateCH = "已注销";
                break;
            case "0":
                stateCH = "已注册";
                break;
            case "1":
                stateCH = "正常使用";
                break;
            case "2":
                stateCH = "已封停";
                break;
            case "3":
                stateCH = "已冻结";
                break;
        }
        return stateCH;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public List<AssetInf> getAssetInfs() {
        return assetInfs;
    }

    public void setAssetInfs(List<AssetInf> assetInfs) {
        this.assetInfs = assetInfs;
    }

    @Override
    public String toString() {
        return "AccountInf [nid=" + nid + ", account=" + account
                + ", alias=" + alias + ", nickName=" + nickName + ", mobile=" + mobile
                + ", registerTime=" + registerTime + ", avatarId=" + avatarId + ", state=" + state
                + ", assetInfs=" + assetInfs + "]";
    }

}

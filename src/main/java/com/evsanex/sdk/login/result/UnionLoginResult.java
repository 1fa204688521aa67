/*
 * Holds one union-platform account: open id, display name, avatar address and an age type.
 * AuthManager.handleUnionLogin branches on the age type.
 */
package com.evsanex.sdk.login.result;

/**
 * 联运登录结果, given to XgLoginCallback / XgSwitchCallback.
 */
public class UnionLoginResult {
    private String open_id;
    private String nickName;
    private String avatarUrl;
    /**
     * An int field, so an unset age type reads 0 and leads to real-name verification.
     */
    private int ageType;

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getAgeType() {
        return ageType;
    }

    public void setAgeType(int ageType) {
        this.ageType = ageType;
    }
}

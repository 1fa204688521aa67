/*
 * Plain holder of the account data that a login returns, with a getter and setter per field and no
 * validation. Unset int fields read 0 and unset String fields read null. GameActivity uses
 * uniqueId to build a game id when one is needed, and otherwise passes gameUserId to
 * XgSdk.uploadInit.
 */
package com.evsanex.sdk.login.result;

/**
 * 登录结果, given to XgInitCallback.onSuccess.
 */
public class LoginResult {
    private int authType;
    private int isAdult;
    private int sex;
    private String uniqueId;
    private String gameUserId;
    private String createTime;
    /**
     * The accessors are getUnionid/setUnionid, so serializers that derive names from getters, such
     * as the fastjson call in RunExample, write the key "unionid".
     */
    private String unionid;
    private int age;

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public int getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(int isAdult) {
        this.isAdult = isAdult;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}

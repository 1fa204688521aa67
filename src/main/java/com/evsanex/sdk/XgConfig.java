/*
 * Carries the game's settings into XgSdk.init as plain fields with getters and setters. No field
 * is checked here, so a missing required value is not caught by this class. The underscored fields
 * sub_channel and platform_id keep their underscores in accessor names such as setSub_channel,
 * which GameActivity calls.
 */
package com.evsanex.sdk;

/**
 * sdk配置,由游戏填写后传入 {@link XgSdk#init}
 * packageName, packageVersion and channel are required. unionMode 0 and 1 sign in through the
 * union SDK; any other value uses the SDK's own login dialog.
 */
public class XgConfig {
    /**
     * Required, like packageVersion and channel; GameActivity fills it from
     * Activity.getPackageName().
     */
    private String packageName;
    private String packageVersion;
    private String channel;
    private String sub_channel;
    private String platform_id;
    private String gameAppId;
    private String unionAppId;
    /**
     * An int field defaults to 0, which is a union-login value, so a config that never sets
     * unionMode takes the union path rather than the dialog.
     */
    private int unionMode;
    private String privacyLink;
    /**
     * Defaults to false when never set.
     */
    private boolean needWxLogin;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSub_channel() {
        return sub_channel;
    }

    public void setSub_channel(String sub_channel) {
        this.sub_channel = sub_channel;
    }

    public String getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }

    public String getGameAppId() {
        return gameAppId;
    }

    public void setGameAppId(String gameAppId) {
        this.gameAppId = gameAppId;
    }

    public String getUnionAppId() {
        return unionAppId;
    }

    public void setUnionAppId(String unionAppId) {
        this.unionAppId = unionAppId;
    }

    public int getUnionMode() {
        return unionMode;
    }

    public void setUnionMode(int unionMode) {
        this.unionMode = unionMode;
    }

    public String getPrivacyLink() {
        return privacyLink;
    }

    public void setPrivacyLink(String privacyLink) {
        this.privacyLink = privacyLink;
    }

    public boolean isNeedWxLogin() {
        return needWxLogin;
    }

    public void setNeedWxLogin(boolean needWxLogin) {
        this.needWxLogin = needWxLogin;
    }
}

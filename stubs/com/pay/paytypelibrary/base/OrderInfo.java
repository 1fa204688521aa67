/*
 * Stand-in for the cashier library's order info (the cashier is a billing service not served by
 * any registry). Only the fields the SDK reads, with setters for whoever builds the order.
 */
package com.pay.paytypelibrary.base;

public class OrderInfo {
    private String wxAppId;
    private String ghOriId;
    private String pathUrl;
    private String tokenId;
    private String miniProgramType;
    private String sandTn;

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getGhOriId() {
        return ghOriId;
    }

    public void setGhOriId(String ghOriId) {
        this.ghOriId = ghOriId;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getMiniProgramType() {
        return miniProgramType;
    }

    public void setMiniProgramType(String miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public String getSandTn() {
        return sandTn;
    }

    public void setSandTn(String sandTn) {
        this.sandTn = sandTn;
    }

    @Override
    public String toString() {
        return "OrderInfo{wxAppId=" + wxAppId + ", ghOriId=" + ghOriId + ", pathUrl=" + pathUrl
                + ", tokenId=" + tokenId + ", miniProgramType=" + miniProgramType + ", sandTn=" + sandTn + "}";
    }
}

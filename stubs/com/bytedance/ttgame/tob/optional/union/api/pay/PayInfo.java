/* Stand-in for the union partner SDK's pay order (see IUnionService): the fields the SDK sets. */
package com.bytedance.ttgame.tob.optional.union.api.pay;

public class PayInfo {
    private int amountInCent;
    private String callbackUrl;
    private String cpOrderId;
    private String extraInfo;
    private String productDesc;
    private String productId;
    private String productName;
    private String sdkOpenId;

    public int getAmountInCent() {
        return amountInCent;
    }

    public void setAmountInCent(int amountInCent) {
        this.amountInCent = amountInCent;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
    }
}

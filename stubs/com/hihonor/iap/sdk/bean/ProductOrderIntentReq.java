// Stand-in for the Honor IAP SDK (com.hihonor.iap), not served by the registry.
package com.hihonor.iap.sdk.bean;

public class ProductOrderIntentReq {
    private int productType;
    private String productId;
    private boolean needSandboxTest;
    private String bizOrderNo;
    private String developerPayload;

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setNeedSandboxTest(boolean needSandboxTest) {
        this.needSandboxTest = needSandboxTest;
    }

    public void setBizOrderNo(String bizOrderNo) {
        this.bizOrderNo = bizOrderNo;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getProductId() {
        return productId;
    }
}

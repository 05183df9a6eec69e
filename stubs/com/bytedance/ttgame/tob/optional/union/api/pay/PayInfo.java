// Stand-in for the ByteDance ttgame union SDK (com.bytedance.ttgame, Douyin), not served by the registry: one payment, kept as set.
package com.bytedance.ttgame.tob.optional.union.api.pay;

public class PayInfo {
    public String cpOrderId;
    public int amountInCent;
    public String productId;
    public String productName;
    public String sdkParam;

    public void setCpOrderId(String value) {
        cpOrderId = value;
    }

    public void setAmountInCent(int value) {
        amountInCent = value;
    }

    public void setProductId(String value) {
        productId = value;
    }

    public void setProductName(String value) {
        productName = value;
    }

    public void setSdkParam(String value) {
        sdkParam = value;
    }
}

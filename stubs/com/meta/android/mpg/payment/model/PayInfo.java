// Stand-in for the 233 Leyuan (Meta) game SDK (com.meta.android.mpg), not served by the registry: one payment, kept as built.
package com.meta.android.mpg.payment.model;

public class PayInfo {
    public String cpOrderId;
    public String productCode;
    public String productName;
    public int price;
    public int productCount;
    public String cpExtra;

    public static class Builder {
        private final PayInfo p = new PayInfo();

        public Builder setCpOrderId(String v) {
            p.cpOrderId = v;
            return this;
        }

        public Builder setProductCode(String v) {
            p.productCode = v;
            return this;
        }

        public Builder setProductName(String v) {
            p.productName = v;
            return this;
        }

        public Builder setPrice(int v) {
            p.price = v;
            return this;
        }

        public Builder setProductCount(int v) {
            p.productCount = v;
            return this;
        }

        public Builder setCpExtra(String v) {
            p.cpExtra = v;
            return this;
        }

        public PayInfo build() {
            return p;
        }
    }
}

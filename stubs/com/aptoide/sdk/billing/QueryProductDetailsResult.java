// Stand-in for the Aptoide OSP billing SDK (com.aptoide.sdk.billing), not served by the registry.
package com.aptoide.sdk.billing;

import java.util.List;

public class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}

// Stand-in for Google Play Billing (com.android.billingclient), which the registry does not serve.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;
    private final List<?> unfetchedProductList;

    private QueryProductDetailsResult(List<ProductDetails> productDetailsList, List<?> unfetchedProductList) {
        this.productDetailsList = productDetailsList;
        this.unfetchedProductList = unfetchedProductList;
    }

    public static QueryProductDetailsResult create(List<ProductDetails> productDetailsList, List<?> unfetchedProductList) {
        return new QueryProductDetailsResult(productDetailsList, unfetchedProductList);
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    /** Number of product details (the list form older billing versions hand to listeners). */
    public int size() {
        return productDetailsList == null ? 0 : productDetailsList.size();
    }

    /** The i-th product detail (the list form older billing versions hand to listeners). */
    public ProductDetails get(int index) {
        return productDetailsList.get(index);
    }
}

// Stand-in for Samsung IAP (com.samsung.android.sdk.iap), not served by the registry.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.AcknowledgeVo;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;

/** The result listeners of IapHelper. */
public final class Listeners {
    private Listeners() {
    }

    public interface OnPaymentListener {
        void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);
    }

    public interface OnConsumePurchasedItemsListener {
        void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> list);
    }

    public interface OnAcknowledgePurchasesListener {
        void onAcknowledgePurchases(ErrorVo errorVo, ArrayList<AcknowledgeVo> list);
    }

    public interface OnGetOwnedListListener {
        void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> list);
    }

    public interface OnGetProductsDetailsListener {
        void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> list);
    }
}

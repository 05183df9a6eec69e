// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap), not served by the registry: the
// purchase page that createPurchaseIntent's resolution starts. It answers as a user backing out
// does: cancelled, with a result intent (parsePurchaseResultInfoFromIntent reads it as 60000
// unless a test's setNextPurchase gave a purchase; see IapClient).
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}

// Stand-in for the Aliyun number authentication SDK, one-click login (com.mobile.auth.gatewayauth), not served by the registry: a click on a view the app adds to the page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}

// Stand-in for the Adjust SDK (com.adjust.sdk), not served by the registry: an event with its
// token and callback parameters, kept as handed.
package com.adjust.sdk;

import java.util.LinkedHashMap;

public class AdjustEvent {
    public final String eventToken;
    public final LinkedHashMap<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    // Added for the old flow's pay event: revenue and order id, kept as handed.
    public Double revenue;
    public String currency;
    public String orderId;

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}

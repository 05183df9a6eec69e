package com.lorriria.sdk.googlePay;

/** The old SDK's Google purchase is the pay plugin's PurchaseBean (this class extends it). */
public class PurchaseBean extends com.lorriria.nt.ability.plugin.adpter.google.PurchaseBean {
}

package com.lorriria.nt.module.base.bean;

/**
 * Data of cancellation: isDispose 1 while the account is in its cool-off period before deletion,
 * which ends at disposeTime (shown as sent).
 */
public class CancellationProtectionBean {
    public int isDispose;
    public String disposeTime;
}

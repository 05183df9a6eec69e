package com.lorriria.nt.module.base.bean;

/**
 * Data of agreeAppAgreement: agree 1 (agreed) or 0 (withdrawn).
 */
public class AgreeBean {
    private int agree;

    public int getAgree() {
        return agree;
    }
}

package com.lorriria.nt.module.base.bean;

/**
 * Data of showAppAgreement: showAgreeBtn 1 shows the agree/reject buttons, anything else shows
 * the agreement read-only.
 */
public class ShowAppAgreementBean {
    private int showAgreeBtn;

    public int getShowAgreeBtn() {
        return showAgreeBtn;
    }
}

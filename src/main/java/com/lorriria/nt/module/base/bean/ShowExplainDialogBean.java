/*
 * Holds the title, summary and two button labels of the explanation dialog. The fields have
 * getters only, so each stays null unless set by reflection.
 */
package com.lorriria.nt.module.base.bean;

/**
 * Data of showExplainDialog: the texts of the explanation dialog.
 */
public class ShowExplainDialogBean {
    private String title;
    private String summary;
    private String confirmBtnText;
    private String cancelBtnText;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getConfirmBtnText() {
        return confirmBtnText;
    }

    public String getCancelBtnText() {
        return cancelBtnText;
    }
}

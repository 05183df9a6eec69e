/*
 * Boxed Integer, so an absent agree field stays null.
 */
package com.lorriria.driverlibrary.bean;

/** Payload of "modoAgreeAppAgreement". */
public class AgreeBean {
    public Integer agree;

    public Integer getAgree() {
        return agree;
    }
}

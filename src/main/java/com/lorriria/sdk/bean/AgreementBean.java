/*
 * Holds a single public path for an agreement document.
 */
package com.lorriria.sdk.bean;

public class AgreementBean {
    public String path;
}

package com.lorriria.driverlibrary.bean;

/** The "modoPay" message with its payload read as a PayBean. */
public class PayConnectionBean extends ConnectionBean<PayBean> {
}

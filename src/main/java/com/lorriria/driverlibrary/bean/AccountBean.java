package com.lorriria.driverlibrary.bean;

/** Payload of "modoAccountCreate"; also the (empty) body of the user-info request. */
public class AccountBean {
    public String accountId;
}

package com.lorriria.sdk.bean;

import java.util.List;

/** The native login form's account history. */
public class ModoUserList {
    public List<ModoUserinfo> userList;
}

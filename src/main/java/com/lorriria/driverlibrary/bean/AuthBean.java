package com.lorriria.driverlibrary.bean;

/** Answer of the notification-permission query. */
public class AuthBean {
    public boolean isAuth;
}

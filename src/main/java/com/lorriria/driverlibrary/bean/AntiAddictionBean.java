package com.lorriria.driverlibrary.bean;

/** One anti-addiction rule of the SDK config (held in the config's antiList; no field is read). */
public class AntiAddictionBean {
}

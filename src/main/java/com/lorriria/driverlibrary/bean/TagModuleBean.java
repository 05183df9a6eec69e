package com.lorriria.driverlibrary.bean;

import java.util.HashMap;
import java.util.Map;

/** Payload of "tagModule", kept as sent and logged with engine errors. */
public class TagModuleBean extends HashMap<String, Object> {
}

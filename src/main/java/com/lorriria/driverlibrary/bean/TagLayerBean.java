package com.lorriria.driverlibrary.bean;

import java.util.HashMap;
import java.util.Map;

/** Payload of "tagLayerList", kept as sent and logged with engine errors. */
public class TagLayerBean extends HashMap<String, Object> {
}

/*
 * Result message for the secure plugin: every instance carries the fixed type name "Msg_secure"
 * and a string code, with an optional payload in arg.
 */
package com.lorriria.nt.ability.plugin.secure;

import com.lorriria.core.Msg;

import java.util.HashMap;

public class Msg_secure extends Msg {
    public Msg_secure(String code, Object data) {
        super("Msg_secure", code, data);
    }

    public Msg_secure(String code) {
        super("Msg_secure", code, null);
    }

    /**
     * Overloads resolve by static type, so new Msg_secure("500", "timeout") lands here and stores
     * {"errMsg": "timeout"} rather than the bare string.
     */
    public Msg_secure(String code, String errMsg) {
        super("Msg_secure", code, null);
        HashMap<String, String> result = new HashMap<>();
        result.put("errMsg", errMsg);
        this.arg = result;
    }
}

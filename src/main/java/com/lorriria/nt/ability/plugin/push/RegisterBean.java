package com.lorriria.nt.ability.plugin.push;

/**
 * The registration id (push token) a channel's SDK handed over, as sent to JS with
 * "onConnected" / "onNewToken".
 */
public class RegisterBean {
    public String registerId;

    public RegisterBean(String registerId) {
        this.registerId = registerId;
    }
}

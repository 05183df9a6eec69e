package com.lorriria.nt.ability.plugin.storage;

/** One key/value record of the storage file. */
public class FileBean {
    public String key;
    public String value;

    public FileBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

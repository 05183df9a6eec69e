package com.lorriria.nt.ability.plugin.config;

/** A picked file, by its path. */
public class FileBean {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

package com.renteno.statussaver.Model;

/**
 * One selected video: the path of its file.
 */
public class VedioitemModel {

    private final String file;

    public VedioitemModel(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}

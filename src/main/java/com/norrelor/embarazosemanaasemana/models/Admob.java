package com.norrelor.embarazosemanaasemana.models;

/**
 * A native ad slot in a content list: the ad unit key and the size to request.
 */
public class Admob {
    private String key;
    private float width;
    private float height;

    public Admob(String key, float width, float height) {
        this.key = key;
        this.width = width;
        this.height = height;
    }

    public String getKey() {
        return key;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}

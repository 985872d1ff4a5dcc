/*
 * A mutable holder read and written only through getter and setter pairs, with no validation, so
 * url and comment may stay null.
 */
package com.fentaza.exercises.models;

/**
 * A gallery photo: its url, an optional comment and the sync flag (1 once uploaded).
 */
public class Photo {

    private String uuid;
    private String url;
    private String comment;
    /**
     * An int flag, 0 until set; any value is accepted.
     */
    private int sync;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }
}

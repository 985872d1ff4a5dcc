/*
 * Room row for one gallery photo, keyed by creationDate; GalleryActivity fills it from the preview
 * result, with the current time as key and isSync 0, pending upload.
 */
package com.norrelor.embarazosemanaasemana.db.objects;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One gallery photo (table "photo"): its download url, comment and storage uuid. isSync 0 is
 * pending upload, 2 synced, 3 pending delete.
 */
@Entity(tableName = "photo")
public class Photo {

    @PrimaryKey
    private Long creationDate;
    /**
     * url and uuid come from the "url" and "uuid" extras that PreviewPhotoActivity returns to
     * GalleryActivity.
     */
    private String url;
    private String comment;
    private String uuid;
    private int isSync;

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }
}

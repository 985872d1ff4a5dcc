package com.fentaza.exercises.models;

/**
 * A weight entry of the local weight table and the cloud copy. It is the objects.WeightItem of the
 * weight file under the table's names: the weight and the sync flag are the parent's (sync 1 is
 * true), and the date is also kept as the parent's fecha, so its ordering and equality hold.
 */
public class WeightItem extends com.fentaza.exercises.objects.WeightItem {

    private String uuid;
    private String date;
    private String comment;
    private int status = 1;

    public WeightItem() {
        super(null, 0);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
        setFecha(date);
    }

    public int getSync() {
        return isSync() ? 1 : 0;
    }

    public void setSync(int sync) {
        setSync(sync == 1);
    }

    public String getcomment() {
        return comment;
    }

    public void setcomment(String comment) {
        this.comment = comment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

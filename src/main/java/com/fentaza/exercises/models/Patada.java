/*
 * A plain holder for one session record: each field is read and written only through its getter
 * and setter, with no checks or conversion, so the date and time strings keep whatever format the
 * caller sets.
 */
package com.fentaza.exercises.models;

/**
 * One kick-counting session: its day, start and end times and the number of kicks.
 */
public class Patada {

    private String uuid;
    private String date;
    private String startDate;
    private String endDate;
    private int count;
    /**
     * An int rather than a boolean; nothing here limits it to 0 or 1, and it is 0 until set.
     */
    private int sync;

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
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }
}

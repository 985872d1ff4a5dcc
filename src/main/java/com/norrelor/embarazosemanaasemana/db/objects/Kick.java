/*
 * Room row for one kick counting session, keyed by creationDate and filled by Room through the
 * default constructor and setters.
 */
package com.norrelor.embarazosemanaasemana.db.objects;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One kick counting session (table "kick"). Dates are text; isSync 0 is pending upload, 2 synced,
 * 3 pending delete.
 */
@Entity(tableName = "kick")
public class Kick {

    @PrimaryKey
    private Long creationDate;
    /**
     * date, startdate and enddate are stored as text as given; nothing here parses them or checks
     * that the end follows the start.
     */
    private String date;
    private String startdate;
    private String enddate;
    /**
     * count is stored as given, with no range check.
     */
    private int count;
    /**
     * A new Kick starts with isSync 0, pending upload, until set.
     */
    private int isSync;

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }
}

/*
 * Room row for one reminder, keyed by creationDate; Room builds rows with the empty constructor
 * and setters, and ignores the six-argument one marked @Ignore, which is for app code.
 */
package com.norrelor.embarazosemanaasemana.db.objects;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One reminder (table "alarm"). days holds comma-separated weekday indexes (0 = Sunday); repeat is
 * 1 weekly, 2 every 15 days, 3 monthly; active is 1 or 0. isSync 0 is pending upload, 2 synced, 3
 * pending delete.
 */
@Entity(tableName = "alarm")
public class Alarm {

    /**
     * The key must differ per reminder; AlarmExerciseReceiver also puts it in each PendingIntent
     * uri and uses its hash as the notification id.
     */
    @PrimaryKey
    private Long creationDate;
    private int id;
    /**
     * hour and minutes are set as HOUR_OF_DAY and MINUTE, so hour 7 with minutes 30 fires at
     * 07:30.
     */
    private int hour;
    private int minutes;
    private String name;
    private int active;
    /**
     * The six-argument constructor leaves repeat, id and isSync at 0, so repeat must be set apart.
     */
    private int repeat;
    /**
     * Example: "1,3,5" is Monday, Wednesday and Friday; for day 1, setAlarm sets DAY_OF_WEEK 2.
     */
    private String days;
    private int isSync;

    public Alarm() {
    }

    @Ignore
    public Alarm(Long creationDate, int hour, int minutes, String name, int active, String days) {
        this.creationDate = creationDate;
        this.hour = hour;
        this.minutes = minutes;
        this.name = name;
        this.active = active;
        this.days = days;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }
}

package com.fentaza.exercises.objects;

import java.util.ArrayList;

/**
 * An exercise reminder: name, time, activation (1 on, 0 off), repeat code (1 weekly, 2 every 15
 * days, 3 monthly) and, for weekly ones, the days from 0 (Sunday) to 6 (Saturday). Kept as Gson
 * JSON by AlarmPreference.
 */
public class AlarmExercise {

    private int id;
    private String name;
    private int hour;
    private int minutes;
    private int activated = 1;
    private int repeat = 1;
    private ArrayList<Integer> days = new ArrayList<>();

    public AlarmExercise() {
    }

    public AlarmExercise(int id, String name, int hour, int minutes) {
        this.id = id;
        this.name = name;
        this.hour = hour;
        this.minutes = minutes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int isActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public ArrayList<Integer> getDays() {
        return days;
    }

    public void setDays(ArrayList<Integer> days) {
        this.days = days;
    }

    /**
     * Two alarms are the same reminder when name, hour and minutes match, whatever their ids.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AlarmExercise) {
            AlarmExercise other = (AlarmExercise) obj;
            return hour == other.hour && minutes == other.minutes
                    && (name == null ? other.name == null : name.equals(other.name));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return hour * 60 + minutes;
    }
}

package com.fentaza.exercises.models;

/**
 * One timed contraction of the counter, stored in the local contracciones table. Intervale and
 * duration are in seconds; state is 1 for the first contraction of a series and 0 afterwards.
 */
public class Contraction {

    private String uuid;
    private String date;
    private String hour;
    private int intervale;
    private int duration;
    private int state;
    private int intensity;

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

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public int getIntervale() {
        return intervale;
    }

    public void setIntervale(int intervale) {
        this.intervale = intervale;
    }

    public int getduration() {
        return duration;
    }

    public void setduration(int duration) {
        this.duration = duration;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}

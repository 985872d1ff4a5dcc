package com.fentaza.exercises.models;

/**
 * One finished workout of the training history: the routine it belongs to, its date, time in
 * seconds and calories. Status starts at 1 (active), like Rutina's.
 */
public class Training {

    private String uuid;
    private String uuidRutina;
    private String date;
    private int time;
    private int calories;
    private int sync;
    private int status = 1;
    private int ownRoutine;
    private String nameRoutine;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuidRutina() {
        return uuidRutina;
    }

    public void setUuidRutina(String uuidRutina) {
        this.uuidRutina = uuidRutina;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Not 0 when the training was made with one of the user's own routines.
     */
    public void setOwnRoutine(int ownRoutine) {
        this.ownRoutine = ownRoutine;
    }

    public void setNameRoutine(String nameRoutine) {
        this.nameRoutine = nameRoutine;
    }
}

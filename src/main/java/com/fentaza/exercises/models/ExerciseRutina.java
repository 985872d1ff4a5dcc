package com.fentaza.exercises.models;

import java.io.Serializable;

/**
 * One exercise of a routine: the exercise id and its duration. This is the element of the json
 * column of the routine tables, so Gson reads and writes the fields by these names. The duration
 * is kept in seconds, as stored, and handed out in milliseconds by getDuration.
 */
public class ExerciseRutina implements Serializable {

    private int id;
    private int duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * In milliseconds: a stored duration of 45 comes back as 45000.
     */
    public int getDuration() {
        return duration * 1000;
    }

    public int getDurationSeconds() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}

/*
 * One challenge day: an id, a finished flag, and repetitions and rests kept as strings, with plain
 * accessors. Serializable, so every field is copied by Java serialization. With no constructor
 * beyond the default, fields stay null or false until set.
 */
package com.fentaza.exercises.objects;

import java.io.Serializable;

public class DayChallenge implements Serializable {
    private int id;
    private String repeticiones;
    private boolean finished;
    private String descanso;
    private String descansoIntermedio;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRepeticiones() {
        return repeticiones;
    }

    public void setRepeticiones(String repeticiones) {
        this.repeticiones = repeticiones;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getDescanso() {
        return descanso;
    }

    public void setDescanso(String descanso) {
        this.descanso = descanso;
    }

    public String getDescansoIntermedio() {
        return descansoIntermedio;
    }

    public void setDescansoIntermedio(String descansoIntermedio) {
        this.descansoIntermedio = descansoIntermedio;
    }
}

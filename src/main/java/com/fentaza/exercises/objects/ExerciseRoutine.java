/*
 * Pairs an exercise id with an int tiempo; the one-argument constructor leaves tiempo at 0.
 */
package com.fentaza.exercises.objects;

import java.io.Serializable;

public class ExerciseRoutine implements Serializable {

    private int _id;
    private int _tiempo;

    public  ExerciseRoutine(int id) {
        this._id = id;
    }

    public ExerciseRoutine(int id, int tiempo) {
        this._id = id;
        this._tiempo = tiempo;
    }

    public int getId() {
        return this._id;
    }

    /**
     * Widens the stored int to long.
     */
    public long getTiempo(){
        return this._tiempo;
    }

    public void setId(int setId){
        this._id = setId;
    }

    public void setTiempo(int setTime){
        this._tiempo = setTime;
    }
}

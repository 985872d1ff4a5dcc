/*
 * One exercise name and image with its challenge levels; getNiveles filters out premium levels for
 * non-premium callers.
 */
package com.fentaza.exercises.objects;

import java.util.ArrayList;

public class ExerciseChallenge {
    String ejercicio;
    String imagen;
    ArrayList<LevelChallenge> niveles;

    public ExerciseChallenge(String ejercicio){
        this.ejercicio = ejercicio;
    }

    public String getEjercicio() {
        return ejercicio;
    }

    public void setEjercicio(String ejercicio) {
        this.ejercicio = ejercicio;
    }

    /**
     * With premium true the stored list itself is returned, so changes reach this object.
     * Otherwise a new list keeps only levels whose getIsPremium is false; niveles must be set
     * first.
     */
    public ArrayList<LevelChallenge> getNiveles(boolean premium) {
        if (premium) {
            return niveles;
        } else {
            ArrayList<LevelChallenge> ListFree = new ArrayList<>();
            for (LevelChallenge lc : niveles) {
                if (!lc.getIsPremium()) {
                    ListFree.add(lc);
                }
            }
            return ListFree;
        }
    }

    public void setNiveles(ArrayList<LevelChallenge> niveles) {
        this.niveles = niveles;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }
}

/*
 * Plain data holder for a challenge level, with no logic of its own: each field is read and
 * written only through its getter and setter, which store and return values as given, with no
 * checks or defaults.
 */
package com.fentaza.exercises.objects;

import java.util.List;

/**
 * One level of an exercise challenge: its number (id), the repetition limits, its days, colour and
 * whether the level is a premium one. idExercise ties the level to its exercise.
 */
public class LevelChallenge {

    private int id;
    private int idExercise;
    /**
     * Both limits are stored as given; nothing here keeps limiteInferior at or below
     * limiteSuperior.
     */
    private int limiteInferior;
    private int limiteSuperior;
    private String name;
    private boolean isPremium;
    private String strTitle;
    private String color;
    /**
     * Stays null until setDias is called; setDias keeps the caller's list itself and getDias hands
     * that same list back, so a change made through either reaches this level.
     */
    private List<DayChallenge> dias;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The accessors for idExercise are spelled getidExercise and setidExercise, so callers must
     * use these exact names.
     */
    public int getidExercise() {
        return idExercise;
    }

    public void setidExercise(int idExercise) {
        this.idExercise = idExercise;
    }

    public int getLimiteInferior() {
        return limiteInferior;
    }

    public void setLimiteInferior(int limiteInferior) {
        this.limiteInferior = limiteInferior;
    }

    public int getLimiteSuperior() {
        return limiteSuperior;
    }

    public void setLimiteSuperior(int limiteSuperior) {
        this.limiteSuperior = limiteSuperior;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<DayChallenge> getDias() {
        return dias;
    }

    public void setDias(List<DayChallenge> dias) {
        this.dias = dias;
    }
}

package com.fentaza.exercises.models;

import java.io.Serializable;

/**
 * An exercise of the content database. Serializable so it can travel as an Intent extra and in a
 * Rutina parcel. The duration is in milliseconds; id and duration keep the names of
 * ExerciseRutina's fields, so a serialized list reads back as routine entries.
 */
public class Ejercicio implements Serializable {

    private int id;
    private String name;
    private String description;
    private String img;
    private String muscle;
    private String type;
    private int changeSide;
    private int status;
    private String startTxt = "";
    private String changeTxt = "";
    private int duration;
    private String name_en;
    private String name_pt;
    private String description_en;
    private String description_pt;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMuscle() {
        return muscle;
    }

    public void setMuscle(String muscle) {
        this.muscle = muscle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 1 means the exercise is done on each side in turn.
     */
    public int getChangeSide() {
        return changeSide;
    }

    public void setChangeSide(int changeSide) {
        this.changeSide = changeSide;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStartTxt() {
        return startTxt;
    }

    public void setStartTxt(String startTxt) {
        this.startTxt = startTxt;
    }

    public String getChangeTxt() {
        return changeTxt;
    }

    public void setChangeTxt(String changeTxt) {
        this.changeTxt = changeTxt;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setName_pt(String name_pt) {
        this.name_pt = name_pt;
    }

    public void setDescription_en(String description_en) {
        this.description_en = description_en;
    }

    public void setDescription_pt(String description_pt) {
        this.description_pt = description_pt;
    }
}

package com.fentaza.exercises.models;

/**
 * A muscle row of the content database.
 */
public class ResExcel {

    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package com.fentaza.exercises.models;

/**
 * A titled text of the content database (tips, cares, birth, warnings).
 */
public class InfoEmbarazo {

    private int id;
    private String name;
    private String description;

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
}

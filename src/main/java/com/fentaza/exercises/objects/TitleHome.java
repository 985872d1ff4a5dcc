package com.fentaza.exercises.objects;

/**
 * A section title row of the exercises list.
 */
public class TitleHome {

    private String title;

    public TitleHome(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

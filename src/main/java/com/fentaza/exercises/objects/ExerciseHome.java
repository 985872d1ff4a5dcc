package com.fentaza.exercises.objects;

/**
 * An exercise card of the home view read from home.json. Only the id and the title are used, so
 * only they are kept.
 */
public class ExerciseHome {

    private int id;
    private String title;

    public ExerciseHome(int id, String title, String text, String gif, int idRoutine, String fileName) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}

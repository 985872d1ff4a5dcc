package com.fentaza.exercises.objects;

import java.util.ArrayList;

/**
 * A section of the home view and its exercises. The section title is not shown anywhere, so it is
 * not kept.
 */
public class SectionHome {

    private ArrayList<ExerciseHome> exercisesHome = new ArrayList<>();

    public SectionHome(String title) {
    }

    public ArrayList<ExerciseHome> getExercisesHome() {
        return exercisesHome;
    }

    public void setExercisesHome(ArrayList<ExerciseHome> exercisesHome) {
        this.exercisesHome = exercisesHome;
    }
}

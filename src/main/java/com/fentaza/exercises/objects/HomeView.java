/*
 * Holds a list of SectionHome objects and flattens their ExerciseHome entries into one list, in
 * section order, so an exercise can be looked up by id.
 */
package com.fentaza.exercises.objects;

import java.util.ArrayList;

public class HomeView {
    ArrayList<SectionHome> sections = new ArrayList<>();

    /**
     * Rebuilds the flattened list on each call and returns the first exercise whose id matches, or
     * null when none does.
     */
    public ExerciseHome getExerciseHome(int idExercise) {
        ExerciseHome currentExercise = null;
        for (ExerciseHome exercise : getExercisesHome()) {
            if (exercise.getId() == idExercise) {
                currentExercise = exercise;
                break;
            }
        }
        return currentExercise;
    }

    public ArrayList<ExerciseHome> getExercisesHome() {
        ArrayList<ExerciseHome> exerciseListHome = new ArrayList<>();
        for (SectionHome section: sections) {
            for (ExerciseHome element: section.getExercisesHome()) {
                exerciseListHome.add(element);
            }
        }
        return exerciseListHome;
    }

    public ArrayList<SectionHome> getSections() {
        return sections;
    }

    public void setSections(ArrayList<SectionHome> sections) {
        this.sections = sections;
    }
}

/*
 * Bundles one week's id and image string with its Baby, Mom and Recommendation objects. Getters
 * return the same references the constructor was given, so changes made to those objects show
 * through the Week.
 */
package com.norrelor.embarazosemanaasemana.models.weeks;

public class Week {
    int id;
    String img;
    Baby baby;
    Mom mom;
    Recommendation recommendation;

    /**
     * No null checks, so any part may be null and callers must allow for that.
     */
    public Week(int id, String img, Baby baby, Mom mom, Recommendation recommendation) {
        this.id = id;
        this.img = img;
        this.baby = baby;
        this.mom = mom;
        this.recommendation = recommendation;
    }

    public int getId(){
        return this.id;
    }

    public String getImg(){
        return this.img;
    }

    public Baby getBaby(){
        return this.baby;
    }

    public Mom getMom(){
        return this.mom;
    }

    public Recommendation getRecommendation(){
        return this.recommendation;
    }
}

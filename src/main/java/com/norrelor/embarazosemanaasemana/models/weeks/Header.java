/*
 * Holds the strings for a week header, namely image, description, weight, measure and month. All
 * fields are private and set only in the constructor, so a Header cannot change after it is built.
 */
package com.norrelor.embarazosemanaasemana.models.weeks;

public class Header {
    /**
     * Stored as a string with no checks, so whatever form it takes is up to the caller.
     */
    private String image;
    private String description; //Cabecera bebe
    private String weight;
    private String measure;
    /**
     * A string rather than a number, so no range is checked.
     */
    private String month;

    public Header(String image, String description, String weight, String measure, String month) {
        this.image = image;
        this.description = description;
        this.weight = weight;
        this.measure = measure;
        this.month = month;
    }

    public String getImage(){
        return this.image;
    }

    public String getDescription(){
        return this.description;
    }

    public String getWeight(){
        return this.weight;
    }

    public String getMeasure(){
        return this.measure;
    }

    public String getMonth(){
        return this.month;
    }
}

/*
 * Holds a baby entry's title, description, weight and measure as strings, set once by the
 * constructor and read back through getters, with no setters.
 */
package com.norrelor.embarazosemanaasemana.models.weeks;

public class Baby {
    String title;
    String description;
    /**
     * Weight and measure are free text, so units and formatting come with the string.
     */
    String weight;
    String measure;

    public Baby(String title, String description, String weight, String measure){
        this.title = title;
        this.description = description;
        this.weight = weight;
        this.measure = measure;
    }

    public String getWeight(){
        return this.weight;
    }

    public String getMeasure(){
        return this.measure;
    }

    public String getTitle(){
        return this.title;
    }

    public String getDescription(){
        return this.description;
    }
}

/*
 * Wraps a single description string, read back through getDescription.
 */
package com.norrelor.embarazosemanaasemana.models.weeks;

public class Recommendation {
    String description;

    public Recommendation(String descripion) {
        this.description = descripion;
    }

    public String getDescription(){
        return this.description;
    }
}

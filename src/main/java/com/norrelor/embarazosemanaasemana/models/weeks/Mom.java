package com.norrelor.embarazosemanaasemana.models.weeks;

/**
 * The mother's part of a week: a title and a description, with no setters.
 */
public class Mom {
    String title;
    String description;

    public Mom(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }
}

package com.norrelor.embarazosemanaasemana.models.care;

/**
 * One care entry as parsed from its JSON list: id, title and description.
 */
public class Care {
    int id;
    String title;
    String description;

    public Care(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }
}

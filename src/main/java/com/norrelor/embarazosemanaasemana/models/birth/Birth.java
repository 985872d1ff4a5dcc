package com.norrelor.embarazosemanaasemana.models.birth;

/**
 * One birth entry as parsed from its JSON list: id, title and description.
 */
public class Birth {
    int id;
    String title;
    String description;

    public Birth(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }
}

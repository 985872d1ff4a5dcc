package com.norrelor.embarazosemanaasemana.models.tips;

/**
 * One tips entry as parsed from its JSON list: id, title and description.
 */
public class Tips {
    int id;
    String title;
    String description;

    public Tips(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }
}

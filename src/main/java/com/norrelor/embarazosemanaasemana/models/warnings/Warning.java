package com.norrelor.embarazosemanaasemana.models.warnings;

/**
 * One warning entry as parsed from its JSON list: id, title and description.
 */
public class Warning {
    int id;
    String title;
    String description;

    public Warning(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }
}

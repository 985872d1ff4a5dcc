package com.norrelor.embarazosemanaasemana.models.weeks;

/**
 * One entry of the week picker: the week number it shows.
 */
public class WeekView {
    int week;

    public WeekView(int week) {
        this.week = week;
    }

    public int getWeek() {
        return this.week;
    }
}

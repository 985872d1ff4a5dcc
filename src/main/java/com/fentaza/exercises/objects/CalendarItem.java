package com.fentaza.exercises.objects;

import org.json.JSONObject;

/**
 * An entry of the old workout calendar (the JSON array kept under "calendarItems.json"): the day,
 * the minutes trained and the routine, which is the routine's name for the user's own routines
 * and the number of the built-in routine otherwise.
 */
public class CalendarItem {

    private String fecha;
    private int time;
    private int isOwnRoutine;
    private String routineName;

    /**
     * Missing keys turn into "" or 0 (org.json opt* defaults).
     */
    public CalendarItem(JSONObject item) {
        this.fecha = item.optString("date");
        this.time = item.optInt("time");
        this.isOwnRoutine = item.optInt("isOwnRoutine");
        this.routineName = item.optString("routineName");
    }

    public String getFecha() {
        return fecha;
    }

    public int getTime() {
        return time;
    }

    public int getIsOwnRoutine() {
        return isOwnRoutine;
    }

    public String getRoutineName() {
        return routineName;
    }
}

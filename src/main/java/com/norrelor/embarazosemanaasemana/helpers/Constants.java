/*
 * Holds shared string constants: the backend API base address and three keys for saving
 * contraction-timer state.
 */
package com.norrelor.embarazosemanaasemana.helpers;

public class Constants {
    public static final String API = "https://leositesbackend.appspot.com/_ah/api/";
    public static final String CONTRACTION_STATE = "contraction_state";
    public static final String CONTRACTION_TIME_START = "time_start";
    public static final String CONTRACTION_TIME_DURACTION = "time_duraction";
}

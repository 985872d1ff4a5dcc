/*
 * Mutable record of one session: a level id, a date string, an integer value and a day id. The
 * constructor sets all four, and each field has its own setter.
 */
package com.norrelor.embarazosemanaasemana.models;

public class Session {

    int levelID;
    /**
     * Kept as the string passed in; LevelSession writes it into its JSON unchanged, so any date
     * format comes from the caller.
     */
    String fecha;
    int value;
    int idDia;

    public Session(int levelID, String fecha, int value, int idDia) {
        this.levelID = levelID;
        this.fecha = fecha;
        this.value = value;
        this.idDia = idDia;
    }

    public int getLevelID() {
        return levelID;
    }

    public void setLevelID(int levelID) {
        this.levelID = levelID;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getIdDia() {
        return idDia;
    }

    public void setIdDia(int idDia) {
        this.idDia = idDia;
    }
}

/*
 * One exercise with title, text, image, a change-side flag, start and switch texts, and a
 * duration. The JSON constructor fills every field but duration.
 */
package com.fentaza.exercises.objects;

import java.io.Serializable;

import org.json.JSONObject;

public class Exercise implements Serializable {

    private int id;
    private String _titulo;
    private String _texto;
    private String _imagen;
    private boolean _changeSide;
    private String _startTxt = "";
    private String _changeTxt = "";
    private int duration;

    public Exercise(){ }

    /**
     * optInt yields 0 and optString yields an empty string for a missing key, so absent fields
     * never throw; duration is not read here and stays 0.
     */
    public Exercise(JSONObject objJson) {
        this.id = objJson.optInt("id");
        // Only a switch value of exactly 1 sets the flag.
        this._changeSide = (objJson.optInt("switch") == 1);
        this._imagen = objJson.optString("img");
        this._titulo = objJson.optString("title");
        this._texto = objJson.optString("description");
        this._startTxt = objJson.optString("startTxt");
        this._changeTxt = objJson.optString("switchTxt");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitulo() {
        return this._titulo;
    }

    public String getTexto(){
        return this._texto;
    }

    public String getImagen(){
        return this._imagen;
    }

    public boolean getChangeSide(){
        return this._changeSide;
    }

    public void setTitulo(String Titulo){
        this._titulo = Titulo;
    }

    public void setTexto(String Texto){
        this._texto = Texto;
    }

    public void setImagen(String Imagen){
        this._imagen = Imagen;
    }

    public void setChangeSide(boolean SetChangeSide){
        this._changeSide = SetChangeSide;
    }

    public String getStartTxt() {
        return _startTxt;
    }

    public void setStartTxt(String _startTxt) {
        this._startTxt = _startTxt;
    }

    public String getChangeTxt() {
        return _changeTxt;
    }

    public void setChangeTxt(String _changeTxt) {
        this._changeTxt = _changeTxt;
    }

    /**
     * Returns the stored value times 1000, while setDuration takes the raw value, so passing this
     * result back into setDuration scales it twice.
     */
    public int getDuration() {
        return duration*1000;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}

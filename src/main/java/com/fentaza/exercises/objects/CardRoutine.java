/*
 * Card data of an image, a title, an int id and a long tiempo, with plain accessors. Constructors
 * taking fewer arguments leave the rest at defaults: the title-only one leaves the image null, and
 * both shorter ones leave id and tiempo at 0.
 */
package com.fentaza.exercises.objects;

import android.graphics.drawable.Drawable;

public class CardRoutine {


    private Drawable imgCard;
    private String title;
    private int id;
    private long tiempo;

    public CardRoutine(Drawable imgCard, String title){
        this.imgCard = imgCard;
        this.title = title;
    }

    public CardRoutine(String title){
        this.title = title;
    }

    public CardRoutine(Drawable imgCard, String title, int id, long tiempo){
        this.imgCard = imgCard;
        this.title = title;
        this.id = id;
        this.tiempo = tiempo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTiempo() {
        return tiempo;
    }

    public void setTiempo(long tiempo) {
        this.tiempo = tiempo;
    }

    public Drawable getImgCard() {
        return imgCard;
    }

    public void setImgCard(Drawable imgCard) {
        this.imgCard = imgCard;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

/*
 * A holder for one week's record: each of its nine fields has a getter and setter and no other
 * logic. Weight and size are strings, not numbers, so the text set is handed back unchanged and no
 * arithmetic or unit conversion happens here.
 */
package com.fentaza.exercises.models;

/**
 * One pregnancy week of the content database: image, the baby's weight and size, and the texts for
 * the baby, the mother and the week's recommendations.
 */
public class SemanaEmbarazo {

    /**
     * The only numeric field; nothing here checks its range.
     */
    private int id;
    /**
     * Kept as a string; nothing here loads or checks the image it names.
     */
    private String img;
    private String peso;
    private String medida;
    /**
     * Titles and descriptions come in baby and mother pairs, each set on its own, so one may be
     * filled while its partner is still null.
     */
    private String tituloBebe;
    private String descriptionBebe;
    private String tituloMama;
    private String descriptionMama;
    /**
     * A single text with no title of its own, null until set.
     */
    private String recomendaciones;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPeso() {
        return peso;
    }

    public void setPeso(String peso) {
        this.peso = peso;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    public String getTituloBebe() {
        return tituloBebe;
    }

    public void setTituloBebe(String tituloBebe) {
        this.tituloBebe = tituloBebe;
    }

    public String getDescriptionBebe() {
        return descriptionBebe;
    }

    public void setDescriptionBebe(String descriptionBebe) {
        this.descriptionBebe = descriptionBebe;
    }

    public String getTituloMama() {
        return tituloMama;
    }

    public void setTituloMama(String tituloMama) {
        this.tituloMama = tituloMama;
    }

    public String getDescriptionMama() {
        return descriptionMama;
    }

    public void setDescriptionMama(String descriptionMama) {
        this.descriptionMama = descriptionMama;
    }

    public String getRecomendaciones() {
        return recomendaciones;
    }

    public void setRecomendaciones(String recomendaciones) {
        this.recomendaciones = recomendaciones;
    }
}

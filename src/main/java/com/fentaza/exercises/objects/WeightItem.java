/*
 * Models one weight record with a date string, a weight and a sync flag, and converts it to and
 * from a small JSON object. The weight is divided by 1000 for kilograms and by 453.592 for pounds,
 * so it is held in grams. Equality, hashing and comparison all use only the date string.
 */
package com.fentaza.exercises.objects;

import android.content.SharedPreferences;
import android.content.res.Resources;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightItem implements Comparator<WeightItem> {

    private int id;
    private float weight;
    private String fecha;
    private boolean sync;

    public WeightItem(int id, String date, float weight){
        this.id = id;
        this.fecha = date;
        this.weight = weight;
        this.sync = false;
    }

    /**
     * Leaves id at 0 and sync at false.
     */
    public WeightItem(String date, float weight){
        this.fecha = date;
        this.weight = weight;
    }

    /**
     * id is not read and stays 0. If a key is missing, the fields after it keep their defaults.
     */
    public WeightItem(JSONObject weight){
        try {
            this.fecha = weight.getString("date");
            this.weight = (float) weight.getDouble("weight");
            this.sync = weight.getBoolean("sync");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public String getFechaText(SharedPreferences settings, Resources res){
        DateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        String sdf2 = "";
        try {
            // Expects fecha as yyyy/MM/dd. A parse failure returns an empty string.
            Date date = sdf1.parse(fecha);
            // Formats a month abbreviation and day in the device locale, uppercased; in English,
            // month 3 day 5 gives "MAR 05".
            sdf2 = new SimpleDateFormat("MMM dd", Locale.getDefault()).format(date).toUpperCase();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf2;
    }

    /**
     * Rounds to one decimal kilogram. For 72450 g: 72 whole, 450/100 = 4.5 rounds to 5, giving
     * 72.5. For 72960 g the tenth rounds to 10, so it carries to 73.0.
     */
    public float getWeightKg(){
        Integer[] peso = new Integer[2];
        peso[0] = Double.valueOf(weight / 1000d).intValue();
        peso[1] = (int) Math.round(Double.valueOf((weight % 1000d) / 100d));
        if(peso[1]==10){
            peso[0] += 1;
            peso[1] = 0;
        }
        return Float.valueOf(peso[0]+"."+peso[1]);
    }

    /**
     * Same one-decimal rounding in pounds. For 50000 g: 110 whole, remainder about 104.88 g is
     * 0.231 lb, so the tenth is 2, giving 110.2.
     */
    public float getWeightLb(){
        Integer[] peso = new Integer[2];
        peso[0] = Double.valueOf(weight / 453.59200d).intValue();
        peso[1] = (int) Math.round(Double.valueOf(((weight % 453.59200d) / 453.59200d) * 10));
        if(peso[1]==10){
            peso[0] += 1;
            peso[1] = 0;
        }
        return Float.valueOf(peso[0]+"."+peso[1]);
    }

    public String toJson(){
        // Writes the three keys the JSONObject constructor reads; id is not included, so it comes
        // back as 0.
        return "{\"date\":\"" + this.fecha + "\",\"weight\":" + this.weight + ",\"sync\":" + this.sync + "}";
    }

    @Override
    public int compare(WeightItem obj1, WeightItem obj2) {
        // Compares the two arguments, not this. String order matches date order only when the
        // dates are zero-padded yyyy/MM/dd.
        return obj1.fecha.compareTo(obj2.fecha);
    }

    @Override
    public boolean equals(Object obj){
        if(obj instanceof WeightItem){
            return this.fecha.equals(((WeightItem) obj).fecha);
        }
        return false;
    }

    @Override
    public int hashCode(){
        // Consistent with equals: only fecha is used.
        return fecha == null ? 0 : fecha.hashCode();
    }
}

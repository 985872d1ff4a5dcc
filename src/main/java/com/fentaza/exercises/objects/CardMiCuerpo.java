/*
 * Holds body measurements and fills in BMI, ideal weight and a body-fat estimate, reading gender
 * and birthday through PreferenceExerciseManager.
 */
package com.fentaza.exercises.objects;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CardMiCuerpo {
    public float weight;
    public float height;
    public float idealWeight;
    public float imc;
    public float tasaGordura;

    /**
     * Adds 2.27 per 2.54 height units above 152.4; a height of zero or less gives 0.
     */
    private void calcularPesoIdealMujeres() {
        if (this.height > 0) {
            idealWeight = 45.4f + 2.27f * ((height - 152.4f) / 2.54f);
        } else {
            idealWeight = 0;
        }
    }

    /**
     * A height of 175 gives 48.124 + 2.7 × 8.90 ≈ 72.15.
     */
    private void calcularPesoIdealHombres() {
        if (this.height > 0) {
            idealWeight = 48.124f + 2.7f * ((height - 152.4f) / 2.54f);
        } else {
            idealWeight = 0;
        }
    }

    /**
     * BMI is weight over height squared times 10000, so 70 and 175 give about 22.86. A zero weight
     * or height resets imc to 0 and returns before anything else changes; an age of 0 or less
     * zeroes only tasaGordura.
     */
    public void calculateIMC(Context context){
        float valSex = 0;
        imc = this.weight / (this.height * this.height) * 10000;
        if (this.weight == 0 || this.height == 0) {
            imc = 0;
            return;
        }
        int age = getAge(context);
        if (age <= 0 || this.height <= 0 || this.height <= 0) {
            tasaGordura = 0;
            return;
        }

        PreferenceExerciseManager pref = new PreferenceExerciseManager(context);
        // Gender 1 subtracts 10.34 and uses the men's formula, 2 the women's; other values keep
        // valSex 0 and the previous idealWeight.
        if (pref.getGender() == 1) {
            valSex = 10.34f;
            calcularPesoIdealHombres();
        } else if(pref.getGender() == 2) {
            calcularPesoIdealMujeres();
        }

        tasaGordura = (imc * 1.39f) + 0.16f + (age * 0.16f) - valSex - 9.0f;
    }

    /**
     * A null or unparsable dd-MM-yyyy birthday returns 0, which calculateIMC treats as unknown
     * age.
     */
    private int getAge(Context context) {
        int years = 0;
        PreferenceExerciseManager pref = new PreferenceExerciseManager(context);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String birthday = pref.getBirthday();
        if (birthday != null) {
            try {
                Date date1 = sdf.parse(birthday);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(date1);
                Calendar today = Calendar.getInstance();
                years = today.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
                // not yet had this year's birthday
                if (today.get(Calendar.DAY_OF_YEAR) < c1.get(Calendar.DAY_OF_YEAR)) {
                    years--;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return years;
    }
}

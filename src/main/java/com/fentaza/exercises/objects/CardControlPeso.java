/*
 * Holds current and goal weight; calculateDifference stores current minus goal.
 */
package com.fentaza.exercises.objects;

public class CardControlPeso {
    public float currentWeight; // pesoEntrada
    public float goalWeight; // peso meta
    public float difference;



    public void calculateDifference(){
        difference = currentWeight - goalWeight;
    }
}

/*
 * Declares an empty public type with no fields or methods.
 */
package com.fentaza.exercises.objects;

public class WeightGraph {
}

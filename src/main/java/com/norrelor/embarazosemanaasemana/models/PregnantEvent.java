/*
 * Declares an empty class with no fields or methods.
 */
package com.norrelor.embarazosemanaasemana.models;

public class PregnantEvent {
}

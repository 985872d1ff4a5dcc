/*
 * Forwards a click to the activity's onChangeValues, handing it each widget, the date format, the
 * calendar and the dialog captured at construction, together with the clicked view. It keeps no
 * state besides these references and does no work of its own, so the activity alone decides what
 * the click does.
 */
package com.fentaza.exercises.base;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class ChangeValuesClickListener implements View.OnClickListener {

   private final BaseMyBodyActivity activity;
   private final EditText firstText;
   private final EditText secondText;
   private final SimpleDateFormat dateFormat;
   private final Calendar calendar;
   private final RadioButton firstButton;
   private final RadioButton secondButton;
   private final RadioButton thirdButton;
   private final RadioButton fourthButton;
   private final AlertDialog dialog;

   /**
    * Stores the references as given without any null checks, so the activity receives exactly what
    * the caller built the listener with.
    */
   public ChangeValuesClickListener(BaseMyBodyActivity activity,
                                    EditText firstText, EditText secondText,
                                    SimpleDateFormat dateFormat, Calendar calendar,
                                    RadioButton firstButton, RadioButton secondButton,
                                    RadioButton thirdButton, RadioButton fourthButton,
                                    AlertDialog dialog) {
      this.activity = activity;
      this.firstText = firstText;
      this.secondText = secondText;
      this.dateFormat = dateFormat;
      this.calendar = calendar;
      this.firstButton = firstButton;
      this.secondButton = secondButton;
      this.thirdButton = thirdButton;
      this.fourthButton = fourthButton;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      // The argument order must match onChangeValues' parameter list, and the clicked view goes
      // last.
      this.activity.onChangeValues(this.firstText, this.secondText, this.dateFormat, this.calendar, this.firstButton, this.secondButton, this.thirdButton, this.fourthButton, this.dialog, view);
   }
}

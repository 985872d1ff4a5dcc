/*
 * Stores a user's own workout routines, their exercise lists and many profile, unit and premium
 * settings in the app's default SharedPreferences, and exchanges them with a SOAP web service, a
 * REST endpoint, a local database and Firebase. Routines live as delimited strings: MASTER_ROUTINE
 * holds the ";"-joined ids, ROUTINE<id> holds "name~description~rest", and EXERCISES_ROUTINE<id>
 * holds "exerciseId;seconds" pairs joined by "!". Most editing methods rewrite these strings and
 * then call syncRoutines, which, for an authenticated user, serializes everything through
 * getRoutinesToSync and posts it from an AsyncTask. Server data comes back the other way through
 * loadRoutinesFromServer, reached from getRoutinesFromServerResult, or through the database import
 * in loadRoutinesFromServerFabio. Premium state is fetched by verifyPremiumInServerAsync and
 * cached in the noAdsYear and expirationNoAdsYear keys, which reviewNoAdsYear later expires.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.objects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.objects.CalendarItem;
import com.fentaza.exercises.objects.CardRoutine;
import com.fentaza.exercises.objects.ExerciseRoutine;
import com.fentaza.exercises.objects.Routine;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

import util.Utils;

/**
 * Holds a Context and its default SharedPreferences and keeps no routine data of its own, so every
 * call reads the stored strings afresh and several instances built from the same context see the
 * same data. Writes go through commit, which stores synchronously before returning, or apply,
 * which updates memory at once and writes to disk later.
 */
public class PreferenceExerciseManager {
    
    // Fields
    private SharedPreferences sp;
    /**
     * Used for resources, preferences, toasts, dialogs and the background tasks; the AlertDialog
     * in getRoutinesFromServerResult is built from it, and an Android dialog needs an Activity
     * context to be shown.
     */
    private Context context;

    /**
     * SOAP endpoint URL, namespace and action, read once from string resources in the constructor
     * and passed to each Utils.getWebServiceString call here except the one in syncProfile, which
     * uses its own values.
     */
    String _urlWS, _namespaceWS, _soapActionWS;
    
    public PreferenceExerciseManager(Context context) {
        this.context = context;
        // This is the default preferences file, so the getters below that call
        // getDefaultSharedPreferences again read and write this same store.
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);

        _urlWS = context.getResources().getString(R.string.urlWS);
        _namespaceWS = context.getResources().getString(R.string.namespaceWS);
        _soapActionWS = context.getResources().getString(R.string.soapWS);
    }
        
    /** Add Routine 
    * @param EditText for the name of the Routine
    * @param EditText for the key words to search
    * @param EditText for the rest of the Routine
    * @return the ID of the new Routine
    */
    public int addRoutine(EditText nameRoutine, EditText descRoutine, EditText restRoutine) {
        // The name, description and rest are read from the given EditText views, so this must run
        // on the thread that owns them.
        SharedPreferences.Editor editor = sp.edit();
        
        // Id 1 is used only when no routine is listed yet.
        int _idRoutine = 1;
        
        // MASTER_ROUTINE is the ordered, ";"-separated list of routine ids; each id points to a
        // ROUTINE<id> record and, once exercises are added, an EXERCISES_ROUTINE<id> record.
        String mRoutine = sp.getString("MASTER_ROUTINE", "");
        
        // This is the first routine in the app
        if (mRoutine.isEmpty()){ 
            mRoutine = "1";
            editor.putString("MASTER_ROUTINE", mRoutine);
            
            // "^", "~", "$" and ";!" are replaced with spaces in the name and description because
            // they delimit fields in the stored record and in the sync string built by
            // getRoutinesToSync; the rest text is stored exactly as typed.
            String _routine = nameRoutine.getText().toString().replace("^", " ").replace("~", " ").replace("$", " ").replace(";!", " ");
            
            // A blank field is stored as a single space rather than "", so "Legs~ ~ " still splits
            // into three parts; String.split drops trailing empty strings, and "Legs~~" would
            // yield only one.
            String _descRoutine = " ";
            String _descrestRoutine = " ";
            
            if(!descRoutine.getText().toString().isEmpty()){
                _descRoutine = descRoutine.getText().toString().replace("^", " ").replace("~", " ").replace("$", " ").replace(";!", " ");
            }
            
            if(!restRoutine.getText().toString().isEmpty()){
                _descrestRoutine = restRoutine.getText().toString();
            }
            
            // Record format is name~description~rest, with rest in seconds as entered; readers
            // multiply it by 1000.
            editor.putString("ROUTINE1", _routine + "~" + _descRoutine + "~" + _descrestRoutine);
            // commit writes synchronously, so the new id and record are readable as soon as this
            // method returns.
            editor.commit();
        }else{ // If the app already has one or more routines.
            List<String> _routines = new ArrayList<String>(Arrays.asList(mRoutine.split(";")));
            
            // The new id is one more than the last id in the list, not the largest one; for
            // "1;3;4" it is 5 and the list becomes "1;3;4;5". A non-numeric last entry throws
            // NumberFormatException before anything is stored.
            _idRoutine = Integer.valueOf(_routines.get(_routines.size() - 1)) + 1;
            
            mRoutine +=  ";" + String.valueOf(_idRoutine);
            editor.putString("MASTER_ROUTINE", mRoutine);

            String _routine = nameRoutine.getText().toString().replace("^", " ").replace("~", " ").replace("$", " ").replace(";!", " ");
            String _descRoutine = " ";
            String _descrestRoutine = " ";

            if(!descRoutine.getText().toString().isEmpty()){
                _descRoutine = descRoutine.getText().toString().replace("^", " ").replace("~", " ").replace("$", " ").replace(";!", " ");
            }
            if(!restRoutine.getText().toString().isEmpty()){
                _descrestRoutine = restRoutine.getText().toString();
            }
            
            // Same record format and blank rules as the first-routine branch, under the newly
            // derived id.
            editor.putString("ROUTINE" + String.valueOf(_idRoutine), _routine + "~" + _descRoutine + "~" + _descrestRoutine);
            editor.commit();
        }
        
        // The caller gets the id to use for addExercise and the other per-routine calls.
        return _idRoutine;
    }
    
    /** Return a Routine 
    * @param routineID, the ID of Routine
    * @return the Routine
    */
    public Routine getRoutine(int routineID) {
        // Stays null when no ROUTINE<id> record exists, so callers must check for null.
        Routine routine = null;
        
        String strRoutine = sp.getString("ROUTINE" + routineID, "");
        
        // "!;" is turned into "~" before splitting, so records written with either separator parse
        // the same way.
        strRoutine = strRoutine.replace("!;", "~");
        
        if(!strRoutine.isEmpty()){
            List<String> routineInfo = new ArrayList<String>(Arrays.asList(strRoutine.split("~")));
              
            String name = routineInfo.get(0);
            String des = routineInfo.get(1);
            String strRest = routineInfo.get(2);
            
            long rest = 0;
            
            // A rest of " " means none and stays 0; otherwise seconds become milliseconds, e.g.
            // "30" gives 30000. Non-numeric text throws NumberFormatException.
            if(strRest.compareTo(" ") != 0) rest = Long.valueOf(strRest) * 1000;
            
            routine = new Routine(routineID, name, des, "card_mis_rutinas");
            routine.setDescanso(rest);
            // Unlike getAllRoutines and getRoutines, this attaches the exercise list, with each
            // stored time converted from seconds to milliseconds.
            routine.setExercisesRoutine(getExerciseRoutine(routineID));
        }
        
        return routine;
    }
    
    /** Edit a Routine 
    * @param routineID, the ID of Routine
    * @param EditText for the name of the Routine
    * @param EditText for the key words to search
    * @param EditText for the rest of the Routine
    */
    public void editRoutine(int routineID, EditText nameRoutine, EditText descRoutine, EditText restRoutine){
        // Overwrites ROUTINE<id> only; MASTER_ROUTINE is left alone, so the id must already be
        // listed for the routine to appear in getAllRoutines.
        SharedPreferences.Editor editor = sp.edit();
                    
        // Same sanitising and single-space blank rules as addRoutine, keeping the record
        // splittable into three fields.
        String _routine = nameRoutine.getText().toString().replace("^", " ").replace("~", " ").replace("$", " ").replace(";!", " ");
        String _descRoutine = " ";
        String _descrestRoutine = " ";

        if(!descRoutine.getText().toString().isEmpty()){
            _descRoutine = descRoutine.getText().toString().replace("^", " ").replace("~", " ").replace("$", " ").replace(";!", " ");
        }

        if(!restRoutine.getText().toString().isEmpty()){
            _descrestRoutine = restRoutine.getText().toString();
        }

        editor.putString("ROUTINE" + String.valueOf(routineID), _routine + "~" + _descRoutine + "~" + _descrestRoutine);
        editor.commit();
        
        // Unlike addRoutine, an edit is pushed to the server straight away when the user is
        // authenticated.
        syncRoutines(context);
    }

     /** Return ArrayList<Routine> with all the routine of the device  
    * @return the ArrayList<Routine> with all the routine of the device  
    */
    public ArrayList<Routine> getAllRoutines() {
        // Builds one Routine per id in MASTER_ROUTINE order, with rest in milliseconds but without
        // loading exercise lists.
        ArrayList<Routine> myRoutines = new ArrayList<Routine>();
        
        String mRoutine = sp.getString("MASTER_ROUTINE", "");
        
        if(!mRoutine.isEmpty()) {
            List<String> _routines = new ArrayList<String>(Arrays.asList(mRoutine.split(";")));

            // counter is the position of the current id in the stored MASTER_ROUTINE, which
            // shrinks whenever a broken entry is deleted, while the loop walks the copy taken
            // before.
            int counter = 0;
            for (String _routine : _routines) {
                String strRoutine = sp.getString("ROUTINE" + _routine, "");
                strRoutine = strRoutine.replace("!;", "~");
                
                List<String> routineInfo = new ArrayList<String>(Arrays.asList(strRoutine.split("~")));
                
                String name = routineInfo.get(0);
                String des = routineInfo.get(1);
                String strRest = routineInfo.get(2);
                long rest = 0;
                
                Routine routine;
                // If the id or the rest value is not a number, the entry is deleted from storage
                // without syncing and left out of the result.
                try{
                    routine = new Routine(Integer.valueOf(_routine), name, des, "card_mis_rutinas");

                    if(strRest.compareTo(" ") != 0) rest = Long.valueOf(strRest) * 1000;
                    routine.setDescanso(rest);

                    myRoutines.add(routine);
                }catch(Exception e){
                    deleteRoutine(counter, true);
                    // Decrementing cancels the increment below, because deleteRoutine removed that
                    // position and the next id now sits there; with "1;x;3", "x" at index 1 is
                    // removed and "3" is then found at index 1.
                    counter--;
                }
                
                counter++;
            }
        }
        
        return myRoutines;
    }

     /** Return ArrayList<Routine> with the routines of the device that have exercises
    * @return the ArrayList<Routine> with the routines of the device that have exercises
    */
    public ArrayList<Routine> getRoutines() {
        // Same parsing as getAllRoutines but keeps only routines whose exercise list is non-empty;
        // the exercises are loaded for that test and not attached to the returned Routine.
        ArrayList<Routine> myRoutines = new ArrayList<>();
        
        String mRoutine = sp.getString("MASTER_ROUTINE", "");
        
        if(!mRoutine.isEmpty()) {
            List<String> _routines = new ArrayList<>(Arrays.asList(mRoutine.split(";")));
            
            for (String _routine : _routines) {
                String strRoutine = sp.getString("ROUTINE" + _routine, "");
                strRoutine = strRoutine.replace("!;", "~");
                
                List<String> routineInfo = new ArrayList<>(Arrays.asList(strRoutine.split("~")));
                
                String name = routineInfo.get(0);
                String des = routineInfo.get(1);
                String strRest = routineInfo.get(2);
                long rest = 0;
                
                // Here the rest conversion is outside any try, so a non-numeric rest throws to the
                // caller instead of deleting the entry.
                if(strRest.compareTo(" ") != 0) rest = Long.valueOf(strRest) * 1000;

                Routine routine = new Routine(Integer.valueOf(_routine), name, des, "card_mis_rutinas");
                routine.setDescanso(rest);

                ArrayList<ExerciseRoutine> _exercises = getExerciseRoutine(routine.getId()); 
                               
                if(!_exercises.isEmpty()){
                    myRoutines.add(routine);
                }
            }
        }
        return myRoutines;
    }

    
    /** Delete a Routine  
    * @param index of position in the ListView
    * @param true the function should NOT call the syncRoutines function
    */
    public void deleteRoutine(int index, boolean ommitSync) {
        // index is a position in MASTER_ROUTINE, not a routine id; an index outside the list
        // throws IndexOutOfBoundsException.
        String updateString = "";
        
        String mRoutine = sp.getString("MASTER_ROUTINE", "");
        
            if(!mRoutine.isEmpty()) {
                List<String> _routines = new ArrayList<>(Arrays.asList(mRoutine.split(";")));
                
                String idRout = _routines.get(index);
                
                // The record and its exercise list are removed, each in its own commit, before the
                // id leaves the master list.
                sp.edit().remove("ROUTINE" + idRout).commit();
                sp.edit().remove("EXERCISES_ROUTINE" + idRout).commit();
                
                _routines.remove(index);
                
                // Rebuilds the list joined with ";" and no leading separator; removing the only id
                // leaves "", which every reader treats as no routines.
                int counter = 0;
                
                for (String _routine : _routines) {
                    if(counter == 0){
                        updateString += _routine;
                    }else{
                        updateString += ";" + _routine;
                    }

                    counter++;
                }
                
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("MASTER_ROUTINE", updateString);
                editor.commit(); 
                
                // Bulk callers such as getAllRoutines and deleteAllRoutines pass true so they do
                // not start one background sync per deleted routine.
                if(!ommitSync) syncRoutines(context);
            }
    }
    
    
    /** Verify if a routine has exercises
    * @return true if the routine has at least one exercise
    */
    public boolean hasExercises(int routineID) {
        
        // A presence test only: "" counts as no exercises, which is what reorderExercises and
        // deleteExercise store once the last exercise is gone.
        String routine = sp.getString("EXERCISES_ROUTINE" + String.valueOf(routineID), "");
        
        if(!routine.isEmpty()) {
            return true;
        }else{
            return false;
        }
    }

    /** Return the ArrayList<ExerciseRoutine> with all the exercises of the routine
    * @param routineID, the ID of Routine
    * @return an ArrayList<ExerciseRoutine> with all the exercises of the routine
    */
    public ArrayList<ExerciseRoutine> getExerciseRoutine(int routineID) {
        // Parses "exerciseId;seconds" pairs joined by "!" and returns them in stored order with
        // times in milliseconds; an absent key gives an empty list.
        ArrayList<ExerciseRoutine> exerciseRoutine = new ArrayList<>();
        
        String routine = sp.getString("EXERCISES_ROUTINE" + String.valueOf(routineID), "");
        
        // Spaces are stripped first, so the " " placeholder used for a routine without exercises
        // reads as empty.
        routine = routine.replace(" ", "");
        
        if(!routine.isEmpty()) {
            List<String> _routines = new ArrayList<>(Arrays.asList(routine.split("!")));
            
            if(!_routines.isEmpty()){
                for (String _routine : _routines) {
                    String[] _exercises = _routine.split(";");

                    // Example: "12;30!7;45" gives exercise 12 with 30000 ms and exercise 7 with
                    // 45000 ms. A pair without ";" throws ArrayIndexOutOfBoundsException and a
                    // non-number throws NumberFormatException.
                    ExerciseRoutine exRoutinetmp = new ExerciseRoutine(Integer.valueOf(_exercises[0]), Integer.valueOf(_exercises[1]) * 1000);

                    exerciseRoutine.add(exRoutinetmp);
                }
            }
        }
        
        return exerciseRoutine;
    }
   
    /** Add an exercise to a routine
    * @param routineID, the ID of Routine
    * @param exerciseID, the ID of Exercise
    * @param tiempo, the time of the exercise
    */
    public boolean addExercise(int routineID, int exerciseID, int tiempo){
        // Appends to the end of the list, so the same exercise id may appear more than once;
        // tiempo is in seconds. Always returns true.
        SharedPreferences.Editor editor = sp.edit();
       
        String updateString = "";
        
        updateString = sp.getString("EXERCISES_ROUTINE" + String.valueOf(routineID), "");
        
        // The first pair is written without a leading "!" so splitting on "!" yields no empty
        // element.
        if(updateString.isEmpty()){
            updateString = String.valueOf(exerciseID) + ";" + String.valueOf(tiempo);            
            editor.putString("EXERCISES_ROUTINE" + String.valueOf(routineID), updateString);
        }else{
            updateString += "!" + String.valueOf(exerciseID) + ";" + String.valueOf(tiempo);
            editor.putString("EXERCISES_ROUTINE" + String.valueOf(routineID), updateString);

        }
        
        editor.commit();
        
        // The whole routine set is sent again, not just the new exercise.
        syncRoutines(context);
        
        return true;
    }

    
    /** To reorder exercises, this function replaces the previous order
    * @param routineID, the ID of Routine
    * @param ArrayList<ExerciseRoutine>, the exercises in the routine
    */
    public void reorderExercises(int routineID, List<CardRoutine> _exerciseRoutines){
        // Replaces the whole list with the cards' order; card times are in milliseconds and are
        // divided by 1000 to store seconds, e.g. 45000 becomes "45".
        SharedPreferences.Editor editor = sp.edit();
        
        String updateString = "";
        
        // Deletes all the prev order
        sp.edit().remove("EXERCISES_ROUTINE" + String.valueOf(routineID)).commit();      
        
        int counter = 0;
        
        for (CardRoutine _exercise : _exerciseRoutines ) {
            if(counter == 0){
                updateString = String.valueOf(_exercise.getId()) + ";" + String.valueOf((_exercise.getTiempo()/1000));
            }else{
                updateString += "!" + String.valueOf(_exercise.getId()) + ";" + String.valueOf((_exercise.getTiempo()/1000));
            }
            
            counter++;
        }
        
        editor.putString("EXERCISES_ROUTINE" + String.valueOf(routineID), updateString);
        editor.commit();
        
        syncRoutines(context);
    }
    
    /** Delete a exercise from a routine
    * @param routineID, the ID of Routine
    * @param exerciseID, the ID of Exercise
    * @return the position of the exercise to remove in the list
    */
    public int deleteExercise(int routineID, int exerciseID) {
        // Removes the first entry with the given id and returns its former position so the caller
        // can drop the same row from its displayed list.
        SharedPreferences.Editor editor = sp.edit();
        
        String updateString = "";
        int counter = 0;
        
        ArrayList<ExerciseRoutine> _exerciseRoutines = getExerciseRoutine(routineID);
                
        for (ExerciseRoutine _exercise : _exerciseRoutines ) {
            if(_exercise.getId() == exerciseID) break;
            
            counter++;
        }
        
        // If the id is not in the list, counter ends equal to the list size and remove throws
        // IndexOutOfBoundsException before anything is written.
        _exerciseRoutines.remove(counter);

        // Saved before counter is reused for rebuilding the string.
        int position = counter;
            
        counter = 0;
        
        // Rebuilt pairs convert milliseconds back to seconds, keeping the stored unit; removing
        // the only exercise stores "".
        for (ExerciseRoutine _exercise : _exerciseRoutines ) {
            if(counter == 0){
                updateString += String.valueOf(_exercise.getId()) + ";" + String.valueOf((_exercise.getTiempo()/1000));
            }else{
                updateString += "!" + String.valueOf(_exercise.getId()) + ";" + String.valueOf((_exercise.getTiempo()/1000));
            }
            
            counter++;
        }

        editor.putString("EXERCISES_ROUTINE" + String.valueOf(routineID), updateString);
        editor.commit();
        
        syncRoutines(context);
        
        return position;
    }
    
    /** Return the time associated to a routine  
    * @param routineID, the ID of Routine
    * @param exerciseID, the ID of Exercise
    * @return the time associated to a routine
    */
    public long getTimeExercise(int routineID, int exerciseID) {
        
        // Returns the first matching entry's time in seconds, or 0 when the exercise is not in the
        // routine.
        ArrayList<ExerciseRoutine> _exercisesR = getExerciseRoutine(routineID);
       
        long tiempo = 0;
        
        for (ExerciseRoutine _exercise : _exercisesR )
        {
            if(exerciseID == _exercise.getId()){
                tiempo = (_exercise.getTiempo()/1000);
                break;
            }
        }
        
        return tiempo;
    }
    
    /** Edit the time associated with a routine  
    * @param routineID, the ID of Routine
    * @param exerciseID, the ID of Exercise
    * @param tiempo, the time that will be edited on the routine
    */
    public void editTimeExercise(int routineID, int exerciseID, int tiempo){
        // tiempo is in seconds, the same unit the stored string uses.
        ArrayList<ExerciseRoutine> _exerciseRoutines = getExerciseRoutine(routineID);
       
        // Every time is first turned back into seconds so the new value and the untouched ones
        // share one unit when written; otherwise the others would be stored in milliseconds and
        // multiplied by 1000 again on the next read.
        for (ExerciseRoutine _exercise : _exerciseRoutines ){
            _exercise.setTiempo((int) (_exercise.getTiempo()/1000));
        }
        
        for (ExerciseRoutine _exercise : _exerciseRoutines ){
            // Only the first matching entry changes; an unknown id leaves the values as they were
            // but the list is still rewritten and synced.
            if(exerciseID == _exercise.getId()){
                _exercise.setTiempo(tiempo);
                break;
            }
        }
        
        SharedPreferences.Editor editor = sp.edit();
        String updateString = "";
        int counter = 0;
        
        for (ExerciseRoutine _exercise : _exerciseRoutines ){
            if(counter == 0){
                updateString = String.valueOf(_exercise.getId()) + ";" + String.valueOf(_exercise.getTiempo());
            }else{
                updateString += "!" + String.valueOf(_exercise.getId()) + ";" + String.valueOf(_exercise.getTiempo());
            }
            
            counter++;
        }
        
        editor.putString("EXERCISES_ROUTINE" + String.valueOf(routineID), updateString);
        editor.commit();
        
        syncRoutines(context);
    }
    
    /** Save the status of the Dialog for drag and drop animation
    * @param value, a boolean with the value tu stored on SharedPreferences
    */
    public void setShowDemo(boolean value) {
        // Stored under SHOW_DEMO and read back by showDemoDrag.
        SharedPreferences.Editor editor = sp.edit();
           
        editor.putBoolean("SHOW_DEMO", value);            
        editor.commit();
    }
    
    /** Verify the status of the Dialog for drag and drop animation (show or not)
    * @return the status of the Dialog ShowDemo
    */
    public boolean showDemoDrag() {
        // Defaults to true, so the drag demo shows until setShowDemo(false) is called.
        return sp.getBoolean("SHOW_DEMO", true);
    }
    
    /** The function returns a string with all the routines
    * @return in string with all the routines
    */
    public String getRoutinesToSync() {
        // Builds "id^name~description~rest^exercises" for each routine, joined by "$" in
        // MASTER_ROUTINE order; returns "" when no routines are listed.
        String updateString = "";
        
        String mRoutine = sp.getString("MASTER_ROUTINE", "");
        
        if(!mRoutine.isEmpty()) {
            List<String> _routines = new ArrayList<String>(Arrays.asList(mRoutine.split(";")));
            
            int counter = 0;
            for (String _routine : _routines) {
                // "$" goes before every entry but the first, so there is no leading or trailing
                // separator.
                if(counter != 0) updateString += "$";
                
                String strRoutine = sp.getString("ROUTINE" + _routine, "");
                String strExercises = sp.getString("EXERCISES_ROUTINE" + _routine, "");
                
                // A routine without exercises gets " " so that splitting on "^" on the receiving
                // side still yields three parts; loadRoutinesFromServer checks for this value.
                if(strExercises.isEmpty()){
                    strExercises = " ";
                }
                
                // Example: routine 2 stored as "Legs~ ~30" with "12;30!7;45" gives "2^Legs~
                // ~30^12;30!7;45".
                updateString += _routine + "^" + strRoutine.replace("!;", "~") + "^" +strExercises;
                
                counter++;
            }
        }
        
        return updateString;
    }
    
    /** Delete all the routines of the user
    */
    public void deleteAllRoutines() {
        // Removes every routine record, exercise list and the id list without contacting the
        // server.
        String mRoutine = sp.getString("MASTER_ROUTINE", "");
        
        if(!mRoutine.isEmpty()) {
            List<String> _routines = new ArrayList<String>(Arrays.asList(mRoutine.split(";")));
            
            // Always deletes index 0, which is the current first id after each removal; the loop
            // runs size+1 times, and the last pass finds MASTER_ROUTINE empty and does nothing.
            for (int i = 0; i <= _routines.size(); i++) {
                deleteRoutine(0, true);
            }
        }
        
        // The key itself is then removed, so a later addRoutine starts again at id 1.
        sp.edit().remove("MASTER_ROUTINE").commit();
    }
    
    
    /** Save the Server's routines in the device    
    * @param string with the routines
    */
    public void loadRoutinesFromServer(String strRoutines){
        // Delete all previous routines
        String updateString = "";
        // Replaces all local routines with a string in getRoutinesToSync's format, without syncing
        // back; the old routines are deleted first with the same loop as deleteAllRoutines.
        String mRoutine = sp.getString("MASTER_ROUTINE", "");
        
        if(!mRoutine.isEmpty()) {
            List<String> _routines = new ArrayList<String>(Arrays.asList(mRoutine.split(";")));
            
            for (int i = 0; i <= _routines.size(); i++) {
                deleteRoutine(0, true);
            }
        }
        
        sp.edit().remove("MASTER_ROUTINE").commit();        
       
        // splits the string with all routines
        List<String> _routines = new ArrayList<String>(Arrays.asList(strRoutines.split("\\$")));
        // Reads "" because the key was just removed, so the new id list starts empty.
        updateString = sp.getString("MASTER_ROUTINE", ""); 
        
        SharedPreferences.Editor editor = sp.edit();
        
        int counter = 0;
        for (String _routine : _routines) {
            // Each entry must have three "^"-separated parts; fewer throw
            // IndexOutOfBoundsException partway through, after the old routines are already gone.
            List<String> routine = new ArrayList<String>(Arrays.asList(_routine.split("\\^")));

            // Ids keep their server values, so a later addRoutine continues from the last of them.
            if(counter != 0) updateString += ";";
            updateString += routine.get(0);
            
            // Save the routine
            editor.putString("ROUTINE" + routine.get(0), routine.get(1));
            
            // Save exercises in the routine
            if(routine.get(2).compareTo(" ") != 0) editor.putString("EXERCISES_ROUTINE" + routine.get(0), routine.get(2));
            
            // counter only decides whether a ";" is needed before the next id.
            counter++;
        }
        
        // The records, exercise lists and new id list are all written in this single commit after
        // the loop.
        editor.putString("MASTER_ROUTINE", updateString);        
        editor.commit();
    }

    /**
     * Load Server's routines
     *
     * @param sMyRoutine String with routines information
     * @param sMyRoutineCalendar String with routines calendar information
     */
    public void loadRoutinesFromServerFabio(String sMyRoutine, String sMyRoutineCalendar) {
        // Imports server routines and calendar trainings into the local database and Firebase, not
        // into preferences; MASTER_ROUTINE and the ROUTINE keys are not touched.
        if (!sMyRoutine.trim().isEmpty() || !sMyRoutineCalendar.trim().isEmpty()) {
            // Routines loaded from the server, used to link the calendar trainings
            List<Rutina> listRutina = new ArrayList<>();


            if (sMyRoutine != null && !sMyRoutine.trim().isEmpty()) {
                List<String> listRoutineCompleta = new ArrayList<>(Arrays.asList(sMyRoutine.split("\\$")));

                if (!listRoutineCompleta.isEmpty()) {
                    // id^name~description~rest^exercise;duration!exercise;duration
                    for (String routineCompleta : listRoutineCompleta) {
                        Rutina rutina = new Rutina();
                        // Each imported routine gets a new random UUID on every call, and that
                        // UUID is what trainings below link to.
                        rutina.setUuid(UUID.randomUUID().toString());
                        // Same entry format as getRoutinesToSync,
                        // "id^name~description~rest^exercises"; the leading id part is not used.
                        List<String> routineSplit = new ArrayList<>(Arrays.asList(routineCompleta.split("\\^")));
                        if (!routineSplit.isEmpty()) {
                            // name~description~rest
                            List<String> routineSplitRutina = new ArrayList<>(Arrays.asList(routineSplit.get(1).split("~")));
                            if(!routineSplitRutina.isEmpty()) {
                                String name = routineSplitRutina.get(0);
                                String description = routineSplitRutina.get(1);
                                String strRest = routineSplitRutina.get(2);

                                int rest = 0;
                                // Rest stays in seconds here, unlike Routine.setDescanso elsewhere
                                // in this class, which receives milliseconds.
                                if (strRest.compareTo(" ") != 0) rest = Integer.valueOf(strRest);

                                rutina.setName(name);
                                rutina.setDescription(description);
                                rutina.setRest(rest);
                                // The stored date is today's date, as formatted by
                                // Utils.getYYYYMMDDFromDate.
                                rutina.setDate(Utils.getYYYYMMDDFromDate(context, Calendar.getInstance().getTime()));
                                rutina.setImg("card_mis_rutinas");
                                //exercises
                                List<String> strExercises = new ArrayList<>(Arrays.asList(routineSplit.get(2).split("!")));
                                ArrayList<ExerciseRutina> exerciseRutinas = new ArrayList<>();
                                if (!strExercises.isEmpty()) {
                                    for (String strExercise : strExercises) {
                                        // A pair that cannot be parsed, such as the " "
                                        // placeholder for no exercises, is skipped by the empty
                                        // catch, so the routine is still saved with fewer or no
                                        // exercises. Durations stay in seconds.
                                        try{
                                            String[] exerciseSplit = strExercise.split(";");

                                            ExerciseRutina exerciseRutina = new ExerciseRutina();
                                            exerciseRutina.setId(Integer.valueOf(exerciseSplit[0]));
                                            exerciseRutina.setDuration(Integer.valueOf(exerciseSplit[1]));

                                            exerciseRutinas.add(exerciseRutina);
                                        }catch(Exception e){
                                        }
                                    }
                                }

                                rutina.setExerciseRutinas(exerciseRutinas);

                                // Saved to the local database and to Firebase; listRutina keeps it
                                // so calendar trainings below can be linked by name.
                                DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(rutina);
                                FirebaseManager.saveRutinas(rutina);

                                listRutina.add(rutina);
                            }
                        }
                    }
                }
            }

            if (!sMyRoutineCalendar.trim().isEmpty()) {
                if (sMyRoutineCalendar != null && !sMyRoutineCalendar.isEmpty()) {
                    try {
                        // The calendar string is a JSON array of objects that CalendarItem reads;
                        // a JSONException stops the import at that item, keeping trainings already
                        // saved.
                        JSONArray jrutinas = new JSONArray(sMyRoutineCalendar);

                        for (int index = 0; index < jrutinas.length(); index++) {
                            CalendarItem item = new CalendarItem(jrutinas.getJSONObject(index));
                            Training training = new Training();
                            training.setUuid(UUID.randomUUID().toString());
                            // "/" in the date becomes "-".
                            training.setDate(item.getFecha().replace("/", "-"));
                            // Time is multiplied by 60 and calories are estimated at 15 per unit
                            // of time; an item time of 20 gives 1200 and 300.
                            training.setTime(item.getTime() * 60);
                            training.setCalories(item.getTime() * 15);

                            training.setOwnRoutine(item.getIsOwnRoutine());
                            training.setNameRoutine(item.getRoutineName());
                            // For an own routine the link is the UUID of the first imported
                            // routine with the same name; with no match the UUID stays unset.
                            if(item.getIsOwnRoutine() != 0) {
                                for (Rutina r : listRutina) {
                                    if (r.getName().equals(item.getRoutineName())) {
                                        training.setUuidRutina(r.getUuid());

                                        break;
                                    }
                                }
                            } else {
                                // Otherwise the routine name holds a number mapped to a built-in
                                // routine key; numbers outside the listed cases leave the UUID
                                // unset, and a non-number throws NumberFormatException, which the
                                // JSONException catch does not handle.
                                switch(Integer.parseInt(item.getRoutineName())){
                                    case 1: training.setUuidRutina("rutina_7_minutos");break;
                                    case 2: training.setUuidRutina("rutina_abdominales_5min");break;
                                    case 3: training.setUuidRutina("rutina_piernas_sexy");break;
                                    case 4: training.setUuidRutina("rutina_gluteos_5pasos");break;
                                    case 5: training.setUuidRutina("rutina_piernas_gluteos");break;
                                    case 6: training.setUuidRutina("rutina_circuito_piernas_pecho_core");break;
                                    case 7: training.setUuidRutina("rutina_lanister");break;
                                    case 8: training.setUuidRutina("rutina_batman");break;
                                    case 9: training.setUuidRutina("rutina_ironman");break;
                                    case -1: training.setUuidRutina("calentamiento_1");break;
                                    case -2: training.setUuidRutina("estiramiento_1");break;
                                }
                            }

                            // Saved locally and to Firebase whether or not a routine was linked.
                            DataBaseManagerLocal.getDataBaseLocal().addTraining(training);

                            FirebaseManager.saveTraining(training);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Soap
    /** Sends the routines of the device to the server in background
    * @param context, the context of the app
    */
    public void syncRoutines(Context context) {
        // Does nothing unless isAuthenticated is true; inside the task the context parameter,
        // which shadows the field, is the one used.
        if(sp.getBoolean("isAuthenticated", false)){
            new AsyncTask<Void, String, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    
                    // A fresh manager builds the routine string on the background thread, so it
                    // reflects preferences at the moment the task runs, including edits made after
                    // it was queued.
                    PreferenceExerciseManager _preferenceExerciseManager = new PreferenceExerciseManager(context);
        
                    SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean isAuthenticatedFB = _sharedPreferences.getBoolean("isAuthenticatedFB", false);
                    boolean isAuthenticatedGPlus = _sharedPreferences.getBoolean("isAuthenticatedGPlus", false);
                    String userId = _sharedPreferences.getString("userId", "");

                    PropertyInfo pi1 = new PropertyInfo();
                    pi1.setName("userId");
                    pi1.setValue(userId);
                    pi1.setType(String.class);

                    PropertyInfo pi2 = new PropertyInfo();
                    pi2.setName("userTypeId");
                    // userTypeId is "1" when isAuthenticatedFB is set, else "2" when
                    // isAuthenticatedGPlus is set, else "".
                    if(isAuthenticatedFB)pi2.setValue("1");
                    else if(isAuthenticatedGPlus) pi2.setValue("2");
                    else pi2.setValue("");

                    pi2.setType(String.class);
                    
                    PropertyInfo pi3 = new PropertyInfo();
                    pi3.setName("routines");
                    pi3.setValue(_preferenceExerciseManager.getRoutinesToSync());
                    pi3.setType(String.class);
                    
                    PropertyInfo pi4 = new PropertyInfo();
                    pi4.setName("appId");
                    pi4.setValue("1");
                    pi4.setType(String.class);
                    
                    PropertyInfo pi5 = new PropertyInfo();
                    pi5.setName("sParam");
                    pi5.setValue("SPARAM_PLACEHOLDER");
                    pi5.setType(String.class);
                    
                    PropertyInfo pi6 = new PropertyInfo();
                    pi6.setName("sVer");
                    pi6.setValue("1");
                    pi6.setType(String.class);
                        
                    // Sent as createUpdateRoutinesUserApp; the same userId, userTypeId, appId,
                    // sParam and sVer parameters appear in the other SOAP calls of this class.
                    return Utils.getWebServiceString(_urlWS, _namespaceWS, _soapActionWS, "createUpdateRoutinesUserApp", new PropertyInfo[]{pi1, pi2, pi3, pi4, pi5, pi6});    
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    // Runs on the main thread; a reply equal to the stored userId marks the data
                    // current, anything else sets OUTDATE to true.
                    if(result.compareTo(sp.getString("userId", "")) != 0){
                        sp.edit().putBoolean("OUTDATE", true).commit(); 
                    }else{
                        sp.edit().putBoolean("OUTDATE", false).commit(); 
                    }
                }
            }.execute();
        }
    }
        
    /** The function connects to the server and get the information    
    * @param context, the context of the app
    * @param method, method to request from the server
    * @return string with the information
    */
    public String getInformationFromServer(Context context, String method) {
        
        // Calls the named SOAP method with the user parameters and returns its reply on the
        // calling thread; unlike syncRoutines it starts no background task. The context argument
        // is used only for preferences, while the endpoint comes from the fields.
        SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isAuthenticatedFB = _sharedPreferences.getBoolean("isAuthenticatedFB", false);
        boolean isAuthenticatedGPlus = _sharedPreferences.getBoolean("isAuthenticatedGPlus", false);
        String userId = _sharedPreferences.getString("userId", "");

        PropertyInfo pi1 = new PropertyInfo();
        pi1.setName("userId");
        pi1.setValue(userId);
        pi1.setType(String.class);

        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("userTypeId");
        // Same userTypeId choice as in syncRoutines: "1", then "2", then "".
        if(isAuthenticatedFB)pi2.setValue("1");
        else if(isAuthenticatedGPlus) pi2.setValue("2");
        else pi2.setValue("");
        pi2.setType(String.class);

        PropertyInfo pi3 = new PropertyInfo();
        pi3.setName("appId");
        pi3.setValue("1");
        pi3.setType(String.class);

        PropertyInfo pi4 = new PropertyInfo();
        pi4.setName("sParam");
        pi4.setValue("SPARAM_PLACEHOLDER");
        pi4.setType(String.class);

        PropertyInfo pi5 = new PropertyInfo();
        pi5.setName("sVer");
        pi5.setValue("1");
        pi5.setType(String.class);

        return Utils.getWebServiceString(_urlWS, _namespaceWS, _soapActionWS, method, new PropertyInfo[]{pi1, pi2, pi3, pi4, pi5});
    }

    /** 
     * From the result function, the user decide which routines uses   
    * @param strRoutinesServer, the string with all the routines from the server.
    * @param activity, an activity that will be closed when the function ends.
    */
    public void getRoutinesFromServerResult(final String strRoutinesServer, final AppCompatActivity activity) {
        // A null or " " reply means the server has no routines, so local routines are uploaded
        // instead and the activity is closed.
        if (strRoutinesServer != null && strRoutinesServer.compareTo(" ") != 0) {
            
            SharedPreferences _sharePreff = PreferenceManager.getDefaultSharedPreferences(this.context);
            String mRoutine = _sharePreff.getString("MASTER_ROUTINE", "");
            
            // If the activity is already finishing, nothing is loaded, synced or closed.
            if(!activity.isFinishing()){
                // With local routines present the user chooses: the positive button replaces local
                // routines with the server's, the negative keeps local ones and uploads them;
                // either way the activity then closes.
                if(mRoutine != null && !mRoutine.isEmpty()) {

                    new AlertDialog.Builder(this.context)
                        .setTitle(this.context.getString(R.string.alertTitle))
                        .setMessage(this.context.getString(R.string.alertMessage))
                        .setPositiveButton(R.string.alertServer, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new PreferenceExerciseManager(context).loadRoutinesFromServer(strRoutinesServer);

                                setResultAndCloseActivity(activity); // Close this Activity
                            }
                        })
                        .setNegativeButton(R.string.alertDevice, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                syncRoutines(context);

                                setResultAndCloseActivity(activity); // Close this Activity
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                         .show();
                }else{
                    // Without local routines the server copy is loaded with no prompt.
                    new PreferenceExerciseManager(context).loadRoutinesFromServer(strRoutinesServer);

                    setResultAndCloseActivity(activity); // Close this Activity
                }
            }

        }else{
            syncRoutines(context);
            setResultAndCloseActivity(activity); // Close this Activity
        }
    }    
    
    /** The function get the time option selected for the routine    
    * @return int with the time
    */
    public int getWorkoutRest() {
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is stored as a string and parsed, with "10" when unset; a non-numeric stored
        // value throws NumberFormatException. getWarmUpRest and getCoolDownRest below work the
        // same way.
        return Integer.valueOf(_sp.getString("workoutsRest", "10"));
    }

    /** The function get the time option selected for the warm up     
    * @return int with the time
    */
    public int getWarmUpRest() {
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(_sp.getString("warmupRest", "10"));
    }
    
    /** The function get the time option selected for the cool down     
    * @return int with the time
    */
    public int getCoolDownRest() {
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(_sp.getString("coolDownRest", "10"));
    }

    /** The function verifyPremiumInServerAsync AsyncTask
    * @param context, context
    */
    public void verifyPremiumInServerAsync(final Context context) {

        // Queries on a background thread and hands the reply to verifyPremiumInServerResult on the
        // main thread, where it may write preferences and show a toast.
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return verifyPremiumInServer(context);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                verifyPremiumInServerResult(result);
            }
        }.execute();          
    }
    
    /** The function is to review speak with the server to know if a user is Premium
    * @param context, context
    */
    public String verifyPremiumInServer(Context context) {
        // Blocking SOAP call to verifyPremiumUserApp with the standard user parameters; its reply
        // is read by verifyPremiumInServerResult.
        SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);     
        boolean isAuthenticatedFB = _sharedPreferences.getBoolean("isAuthenticatedFB", false);
        boolean isAuthenticatedGPlus = _sharedPreferences.getBoolean("isAuthenticatedGPlus", false);
        String userId = _sharedPreferences.getString("userId", "");

        PropertyInfo pi1 = new PropertyInfo();
        pi1.setName("userId");
        pi1.setValue(userId);
        pi1.setType(String.class);

        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("userTypeId");
        if(isAuthenticatedFB)pi2.setValue("1");
        else if(isAuthenticatedGPlus) pi2.setValue("2");
        else pi2.setValue("");

        pi2.setType(String.class);

        PropertyInfo pi3 = new PropertyInfo();
        pi3.setName("appId");
        pi3.setValue("1");
        pi3.setType(String.class);

        PropertyInfo pi4 = new PropertyInfo();
        pi4.setName("sParam");
        pi4.setValue("SPARAM_PLACEHOLDER");
        pi4.setType(String.class);

        PropertyInfo pi5 = new PropertyInfo();
        pi5.setName("sVer");
        pi5.setValue("1");
        pi5.setType(String.class);

        return Utils.getWebServiceString(_urlWS, _namespaceWS, _soapActionWS, "verifyPremiumUserApp", new PropertyInfo[]{pi1, pi2, pi3, pi4, pi5});
    }
    
    /**
     * Decides premium state from the server reply: a date later than now enables noAdsYear, a past
     * or unparsable date clears it.
     */
    public void verifyPremiumInServerResult(String premiumStr){
        
        SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = _sharedPreferences.edit();

      // The server answers with the expiration date as yyyyMMdd
      if(!premiumStr.isEmpty() && premiumStr.compareTo(" ") != 0){
            // A non-empty reply of four characters or fewer clears noAdsYear without parsing.
            if(premiumStr.length() > 4){
                // If parsing fails the date stays at the epoch, which is before now, so noAdsYear
                // ends up cleared.
                Date purchaseDateSite = new Date(0);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                try {
                    purchaseDateSite = dateFormat.parse(premiumStr);
                } catch (ParseException e) {

                }

                    Date currentDate = new Date();

                    // Example: a reply of "20991231" parses to a date after today, so the premium
                    // branch runs.
                    if (purchaseDateSite.getTime() > currentDate.getTime()) {
                        // Only the first time: if noAdsYear is already true, the stored expiration
                        // is not refreshed and no toast is shown.
                        if (!_sharedPreferences.getBoolean("noAdsYear", false)) {
                            editor.putBoolean("noAdsYear", true);
                            // Expiration is kept in milliseconds; reviewNoAdsYear later compares
                            // it with the clock.
                            editor.putLong("expirationNoAdsYear", purchaseDateSite.getTime());
                            editor.apply();

                            Toast.makeText(this.context, this.context.getText(R.string.paymentFound), Toast.LENGTH_LONG).show();

                            ((FentazaBaseApp) this.context.getApplicationContext()).setShowPublicity(false);
                        }

                        // Get user premium data from the server
                        new AsyncTask<Void, String, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                // getPremiumUser blocks on the network, so it runs on the
                                // background thread.
                                return getPremiumUser(context);
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);

                                if (!result.isEmpty()) {
                                    try {
                                        // Expects a JSON object with a UserDataXa member holding
                                        // OrderId and PurchaseDate; any other shape only logs the
                                        // JSONException.
                                        JSONObject resultObject = new JSONObject(result);
                                        JSONObject userDataXaObject = resultObject.getJSONObject("UserDataXa");
                                        String orderId = userDataXaObject.getString("OrderId");
                                        String purchaseDate = userDataXaObject.getString("PurchaseDate");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.execute();

                    } else {
                        // An expired date clears the flag, committed synchronously.
                        editor.putBoolean("noAdsYear", false);
                        editor.commit();
                    }
                }else{
                    editor.putBoolean("noAdsYear", false);
                    editor.commit();
                }
            }else{
                getPurchaseValidated();
            }
    }

    /**
     * Get premium user data in server
     *
     * @param context A valid context
     * @return A JSON string with the info
     */
    public String getPremiumUser(Context context) {
        // Returns the response body, or "" on any status other than 200 and 201 and on any I/O
        // error.
        String resultString = "";
        SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAuthenticatedFB = _sharedPreferences.getBoolean("isAuthenticatedFB", false);
        boolean isAuthenticatedGPlus = _sharedPreferences.getBoolean("isAuthenticatedGPlus", false);
        String userId = _sharedPreferences.getString("userId", "");

        HttpURLConnection urlConnection = null;
        try {
            // userTypeId here is "1" only for isAuthenticatedFB and "2" in every other case,
            // unlike the SOAP calls; userId is concatenated without URL encoding.
            String urlString = context.getString(R.string.urlWS) + "/getPremiumUserData?userId=" + userId + "&userTypeId="
                    + (isAuthenticatedFB ? "1" : "2") + "&appId=1&sParam=REST_SPARAM_PLACEHOLDER&sVer=1";

            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-length", "0");
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            // Connecting and reading each time out after 10 seconds, so the call can block for up
            // to that long at each stage.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();

            int status = urlConnection.getResponseCode();

            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line gets "\n" back, so a non-empty body always ends with a
                        // newline.
                        sb.append(line + "\n");
                    }
                    br.close();

                    if (sb.toString() != null && !sb.toString().isEmpty()) {
                        resultString = sb.toString();
                    }
            }
        } catch (MalformedURLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } finally {
            // disconnect runs in finally, releasing the connection after success and after
            // failure.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        return resultString;
    }

    /**
     * Sets the result OK and closes the current activity
     * @param activity the Activity to close
     */
    public void setResultAndCloseActivity(Activity activity) {
        // RESULT_OK is set before finish so the launching activity receives it in its result
        // callback.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
        
    /**
     * Stored as epoch milliseconds under SYNC_DATE.
     */
    public void setDateSyncStatus(Date date) {

        long dateToSave = date.getTime();

        SharedPreferences _sharePreff = PreferenceManager.getDefaultSharedPreferences(context);
        
        SharedPreferences.Editor editor = _sharePreff.edit();
        editor.putLong("SYNC_DATE", dateToSave);
        editor.commit();
    }

    public Date getDateSyncStatus() {
        SharedPreferences _sharePreff = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Returns the epoch when no sync date was saved.
        long timeInMilliseconds = _sharePreff.getLong("SYNC_DATE", 0);
        
        return new Date(timeInMilliseconds);
    }

    /**
     * The same flag that gates syncRoutines.
     */
    public boolean isAuthenticated() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("isAuthenticated", false);
    }
    
    public boolean isAuthentucatedGPlus() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("isAuthenticatedGPlus", false);
    }
    
    public boolean isAuthentucatedFB() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("isAuthenticatedFB", false);
    }

    /**
     * Returns null when unset, while the network methods read "" as the default and
     * preferencesLogOut stores "".
     */
    public String getUserID() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("userId", null);
    }

    public String getFirebaseUID() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("firebaseUserId", null);
    }

    /**
     * Raw strings of the keys that getWorkoutRest and the next two methods parse, with the same
     * "10" default.
     */
    public String getTiempoRutinas() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("workoutsRest", "10");
    }
    
    public String getTiempoCalentamiento() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("warmupRest", "10");
    }
        
    public String getTiempoEstiramiento() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("coolDownRest", "10");
    }
    
    public String getName() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("name", null);
    }
    
    public String getEmail() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("email", null);
    }
    
    /**
     * -1 when unset; preferencesLogOut removes the key, returning it to -1.
     */
    public int getGender() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("gender", -1);   
    }
            
    /**
     * 0 when unset, as for weight and goal weight.
     */
    public float getHeight() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getFloat("height", (float) 0);
    }
    
    public float getWeight() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getFloat("weight", (float) 0);
    }

    public float getGoalWeight(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getFloat("goal_weight", (float) 0);
    }
    
    /**
     * Both unit flags default to true, so centimetres and kilograms are assumed until set.
     */
    public boolean isCM() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("isCm", true);
    }
    
    public boolean isKG() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("isKg", true);
    }
            
    /**
     * Clears sign-in flags, profile and premium data, resets workout defaults and calendar items,
     * then deletes every routine.
     */
    public void preferencesLogOut(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isAuthenticated", false);
        editor.putBoolean("isAuthenticatedFB", false);
        editor.putBoolean("isAuthenticatedGPlus", false);
        
        editor.putString("userId", "");
        editor.putString("name", "");
        editor.putString("email", "");
        editor.putString("imgUser", "");
        
        editor.remove("isKg");
        editor.remove("isCm");
        editor.remove("weight");
        editor.remove("height");
        editor.putBoolean("noAdsYear", false);
        
        editor.putBoolean("loadProfile", false);

        editor.putBoolean("isSync", true);
        editor.putString("babyName", "");
        editor.putBoolean("week_alert", true);
        editor.putBoolean("tick_routine", true);
        editor.putBoolean("tts_routine", true);
        editor.putString("dueDate", "");
        // These values match the defaults of getNumSeries, getNumRepetition, getNumTime and
        // getNumRepetitionTime.
        editor.putString("numSeries", "4");
        editor.putString("numRepetition", "12");
        editor.putString("numTime", "10");
        editor.putString("numRepetitionTime", "15");
        
        editor.remove("gender");

        editor.putString("calendarItems.json", "");
        // apply updates memory at once, so deleteAllRoutines below already sees the cleared values
        // while the disk write happens later.
        editor.apply();

        // Routines are removed locally only; each deleteRoutine call skips syncing.
        deleteAllRoutines();
    }
    
    /**
     * Clears noAdsYear once the stored expiration has passed; a missing expiration reads as 0, so
     * the flag is cleared straight away.
     */
    public void reviewNoAdsYear() {
        SharedPreferences _sharePreff = PreferenceManager.getDefaultSharedPreferences(context);
        if (_sharePreff.getBoolean("noAdsYear", false)) {
            Date dateSave = new Date(_sharePreff.getLong("expirationNoAdsYear", 0));
            Date currentDate = new Date(System.currentTimeMillis());
            
            if (currentDate.getTime() > dateSave.getTime()) {
                SharedPreferences.Editor editor = _sharePreff.edit();
                editor.putBoolean("noAdsYear", false);
                editor.apply();
            }
        }
    }
    
    /**
     * Uploads height, weight, unit flags and gender via createUpdateUserApp on a background
     * thread, whatever isAuthenticated says, and records success in syncProfile.
     */
    public void syncProfile(){
        
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                    
                SharedPreferences _sharePreff = PreferenceManager.getDefaultSharedPreferences(context);
                
                // This call uses its own endpoint values, not the fields read in the constructor.
                String _urlWS = "http://services.example/services.asmx";
                String _namespaceWS = "http://www.app.example/";
                String _soapActionWS = "http://www.app.example/";

                 boolean isAuthenticatedFB = _sharePreff.getBoolean("isAuthenticatedFB", false);
                 boolean isAuthenticatedGPlus = _sharePreff.getBoolean("isAuthenticatedGPlus", false);
                
                // appId comes from an integer resource named "appID" in the app's package; if it
                // is missing, getIdentifier returns 0 and getInteger throws
                // Resources.NotFoundException.
                int _idApp = context.getResources().getIdentifier("appID", "integer", context.getPackageName());
                Integer _appID = context.getResources().getInteger(_idApp);

               PropertyInfo[] ProfileParams = new PropertyInfo[10];
                
                //userId
                ProfileParams[0] = new PropertyInfo();
                ProfileParams[0].setName("userId");
                ProfileParams[0].setValue(_sharePreff.getString("userId", ""));
                ProfileParams[0].setType(String.class);
                
                ProfileParams[1] = new PropertyInfo();
                ProfileParams[1].setName("userTypeId");
                
                if(isAuthenticatedFB) {
                    ProfileParams[1].setValue("1");
                }
                else if(isAuthenticatedGPlus) {
                    ProfileParams[1].setValue("2");
                }
                else {
                   ProfileParams[1].setValue("");
                }
                ProfileParams[1].setType(String.class);
                
                //height
                ProfileParams[2] = new PropertyInfo();
                ProfileParams[2].setName("height");
                // Read through sp, which is the same default preferences file as _sharePreff.
                ProfileParams[2].setValue(String.valueOf(sp.getFloat("height", 0)));
                ProfileParams[2].setType(String.class);
                
                //heightInCm
                ProfileParams[3] = new PropertyInfo();
                ProfileParams[3].setName("heightInCm");
 
                // Unit flags are sent as "1" or "0", with "1" when unset.
                if(_sharePreff.getBoolean("isCm", true)) ProfileParams[3].setValue("1");
                else ProfileParams[3].setValue("0");
                
                ProfileParams[3].setType(String.class);
                
                //weight
                ProfileParams[4] = new PropertyInfo();
                ProfileParams[4].setName("weight");
                ProfileParams[4].setValue(String.valueOf(sp.getFloat("weight", 0)));
                ProfileParams[4].setType(String.class);
                
                //weightInGr
                ProfileParams[5] = new PropertyInfo();
                ProfileParams[5].setName("weightInGr");
 
                if(_sharePreff.getBoolean("isKg", true)) ProfileParams[5].setValue("1");
                else ProfileParams[5].setValue("0");
                
                ProfileParams[5].setType(String.class);
                
                //genderId
                ProfileParams[6] = new PropertyInfo();
                ProfileParams[6].setName("genderId");
                // Sent as "-1" when no gender is stored.
                ProfileParams[6].setValue(String.valueOf(_sharePreff.getInt("gender", -1)));
                ProfileParams[6].setType(String.class);
                
                //appId
                ProfileParams[7] = new PropertyInfo();
                ProfileParams[7].setName("appId");
                ProfileParams[7].setValue(String.valueOf(_appID));
                ProfileParams[7].setType(String.class);
                
                //sParam
                ProfileParams[8] = new PropertyInfo();
                ProfileParams[8].setName("sParam");
                ProfileParams[8].setValue("SPARAM_PLACEHOLDER");
                ProfileParams[8].setType(String.class);
                
                //sVer
                ProfileParams[9] = new PropertyInfo();
                ProfileParams[9].setName("sVer");
                ProfileParams[9].setValue("1");
                ProfileParams[9].setType(String.class);
                
                return Utils.getWebServiceString(_urlWS, _namespaceWS, _soapActionWS, "createUpdateUserApp", ProfileParams);
            }

             @Override
            protected void onPostExecute(String result){
                 
                SharedPreferences _sharePreff = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                
                 // The server answers with the userId when the profile was saved
                 if(result != null && result.compareTo(_sharePreff.getString("userId", "")) == 0){
                     editor.putBoolean("syncProfile", true);
                 }else{
                     editor.putBoolean("syncProfile", false);
                 }
                 
                 editor.commit();
            }
        }.execute();

    }
    
    /**
     * The profile setters commit synchronously so a following syncProfile reads the new value.
     */
    public void setGender(int gender) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("gender", gender);
        
        editor.commit();
    }
    
    public void setHeight(float height) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("height", height);
        
        editor.commit();
    }
    
    public void setIsCM(boolean isCM) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isCm", isCM);
        
        editor.commit();
    }
    
    public void setWeight(float weight) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("weight", weight);
        
        editor.commit();
    }

    public void setGoalWeight(float goalWeight){
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("goal_weight", goalWeight);

        editor.commit();
    }
    
    public void setIsKG(boolean isKG) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isKg", isKG);
        
        editor.commit();
    }

    /**
     * false removes the key instead of storing false; getPremium defaults to false, so both read
     * the same.
     */
    public void setPremium(boolean isPremium) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(isPremium){
            editor.putBoolean("noAdsYear", isPremium);
        }else{
            editor.remove("noAdsYear");
        }
        editor.apply();
    }

    public boolean getPremium(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sharedPreferences.getBoolean("noAdsYear", false);
    }
    
    /**
     * A separate flag from noAdsYear; nothing in this class links the two.
     */
    public void setPremiumFirebase(boolean isPremiumFirebase) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isPremiumFirebase", isPremiumFirebase);
        
        editor.commit();
    }
    public boolean getPremiumFirebase(){
        return sp.getBoolean("isPremiumFirebase", false);
    }
    
    public void setPurchaseValidated(boolean isPurchaseValidated) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("purchaseValidated", isPurchaseValidated);
        
        editor.commit();
    }
    public boolean getPurchaseValidated(){
        return sp.getBoolean("purchaseValidated", false);
    }
    
    /**
     * Same key that verifyPremiumInServerResult writes and reviewNoAdsYear reads, in epoch
     * milliseconds.
     */
    public void setExpirationDate(long expirationDate) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("expirationNoAdsYear", expirationDate);
        
        editor.commit();
    }
    public long getExpirationDate(){
        // Returns -1 when unset, while reviewNoAdsYear reads the same key with a default of 0.
        return sp.getLong("expirationNoAdsYear", -1);
    }
    
    /**
     * isSuscriptionCancel and isSuscriptionCanceled below are two distinct keys.
     */
    public void setSuscriptionCancel(boolean isSuscriptionCancel) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isSuscriptionCancel", isSuscriptionCancel);
        
        editor.commit();
    }

    public boolean getSuscriptionCancel(){
        return sp.getBoolean("isSuscriptionCancel", false);
    }

    public void setSuscriptionCanceled(boolean isSuscriptionCanceled) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isSuscriptionCanceled", isSuscriptionCanceled);

        editor.commit();
    }
    
    public boolean getSuscriptionCanceled(){
        return sp.getBoolean("isSuscriptionCanceled", false);
    }
    
       /**
     * Instance a new {@link Date} with the received date in format YYYYMMDD
     * @param context   The context
     * @param dateToBeConverted The received date
     * @return A date build with the new date
     */
    public static Date getDateFromYYYYMMDD(Context context, String dateToBeConverted) {
        // The pattern comes from the date_format_db_search_weight resource; Locale.US keeps
        // parsing independent of the device language. Returns null when the text does not parse.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_db_search_weight), Locale.US);
        Date weightDateWithoutTime = null;
        try {
            weightDateWithoutTime = simpleDateFormat.parse(dateToBeConverted);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return weightDateWithoutTime;
    }

    /**
     * Get the date in format: YYYYMMDD
     * @param context The context
     * @param dateToBeConverted The date to format
     * @return The formatted date
     */
    public static String getYYYYMMDDFromDate(Context context, Date dateToBeConverted) {
        // Same pattern as getDateFromYYYYMMDD, so its output parses back with that method.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_db_search_weight), Locale.US);
        return simpleDateFormat.format(dateToBeConverted);
    }

    public String getNumSeries() {
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults here and in the three getters below match the values preferencesLogOut
        // writes.
        return _sp.getString("numSeries", "4");
    }
    
    public String getNumRepetition() {
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(context);
        return _sp.getString("numRepetition", "12");
    }
    
    public String getNumTime() {
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(context);
        return _sp.getString("numTime", "10");
    }
    
    public String getNumRepetitionTime() {
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(context);
        return _sp.getString("numRepetitionTime", "15");
    }

    public String getUnitySystem(){
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(context);
        // "1" when unset.
        return _sp.getString("unitySystem", "1");
    }

    public void setUnitySystem(String unity){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("unitySystem", unity);

        editor.commit();
    }

    /**
     * Static, so it can be called without an instance; apply writes in the background.
     */
    public static void setLastPhotoTake(Context context, String date) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LastDateTakePhoto", date);

        editor.apply();
    }

    public static String getLastPhotoTake(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // null when no photo date was stored.
        return sp.getString("LastDateTakePhoto", null);
    }

    public void setBirthday(String bd){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("birthday", bd);

        editor.commit();
    }

    public String getBirthday(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("birthday", null);
    }

    public void setDemoIntro(boolean show){
        // Uses a separate "Intro" preferences file, so clearPreferences and preferencesLogOut
        // leave this flag alone.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Intro", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_demo_intro", show);

        editor.apply();
    }

    public boolean showDemoIntro(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Intro", Context.MODE_PRIVATE);
        // true when unset, so the intro shows until setDemoIntro(false) is called.
        return sharedPreferences.getBoolean("show_demo_intro", true);
    }

    public void setIsSyncProfileNamePhone(Boolean isSyncProfileNamePhone){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply, so the value is visible at once while the disk write happens later.
        editor.putBoolean("is_sync_profile_name", isSyncProfileNamePhone);

        editor.apply();
    }

    public boolean getIsSyncProfileNamePhone(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("is_sync_profile_name", false);
    }

    public void clearPreferences(){
        // Wipes every key in the default preferences, including routines, sign-in and premium
        // flags, but not the "Intro" file.
        sp.edit().clear().apply();
    }
}

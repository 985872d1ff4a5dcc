/*
 * Keeps the user's weight entries as a JSON array in the app-private file named by WEIGHT_FILE,
 * hands out item ids through a counter in the default shared preferences, and sends entries to a
 * SOAP web service. Every write replaces the whole file: callers read the list with
 * getWeightItems, change it, and write it back through updateWeightItem, addWeightItem or
 * updateWeightPreference. syncWeightItem sends one item on a background AsyncTask; back on the
 * main thread it re-reads the file and rewrites it with that item's sync flag set to the outcome.
 * checkItemToSync starts such a send for each unsynced entry.
 */
package com.fentaza.exercises.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fentaza.exercises.objects.WeightItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.serialization.PropertyInfo;

import util.Utils;

public class WeightPreference {
    private Context context;
    private SharedPreferences sharedPreferences;

    /**
     * Endpoint, namespace and SOAP action used by syncWeightItem; the constructor fills them from
     * app resources, not from the ExerciseConstants fields with the same names.
     */
    private String _urlWS;
    private String _namespaceWS;
    private String _soapActionWS;

    public WeightPreference(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // getIdentifier looks the string up by name in the host app's package, so each app
        // supplies its own values; a missing name gives id 0, getString then throws
        // Resources.NotFoundException, and construction fails.
        int id = context.getResources().getIdentifier("urlWS", "string",
                context.getPackageName());
        this._urlWS = context.getResources().getString(id);

        id = context.getResources().getIdentifier("namespaceWS", "string",
                context.getPackageName());
        this._namespaceWS = context.getResources().getString(id);

        id = context.getResources().getIdentifier("soapWS", "string",
                context.getPackageName());
        this._soapActionWS = context.getResources().getString(id);
    }

    public boolean isAuthenticated(){
        return this.sharedPreferences.getBoolean(ExerciseConstants.IS_AUTHENTICATED,false);
    }

    public void updateWeightPreference(String data){
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        int idWeightItem = 0;

        //Write json file
        FileOutputStream outputStream;

        // The file is written before the items are read back, so the maximum id below comes from
        // the new content; a write failure is only printed, and the counter is then taken from
        // whatever file remains.
        try {
            outputStream = this.context.openFileOutput(ExerciseConstants.WEIGHT_FILE,this.context.MODE_PRIVATE);
            outputStream.write(data.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<WeightItem> weightItems = this.getWeightItems();

        // The counter becomes the largest id present, or 0 for an empty or unparseable file; for
        // example, ids 3, 7 and 5 store 7, so the next getNextWeightIdItem call returns 8.
        for(WeightItem item : weightItems){
            if (item.getId() > idWeightItem) idWeightItem = item.getId();
        }

        editor.putInt(ExerciseConstants.ID_WEIGHT_ITEM, idWeightItem);

        // commit writes synchronously, so the counter is saved before the method returns.
        editor.commit();
    }

    public void addWeightItem(WeightItem weightItem){
        File mapFile = new File(this.context.getFilesDir().getPath() + "/"+ExerciseConstants.WEIGHT_FILE);
        String jsonWeightItems;

        // When the file is missing, the else branch writes a one-element array. When it exists but
        // reads as empty or invalid JSON, getWeightItems returns no items, and the new entry
        // becomes the only one, replacing the old content.
        if (mapFile.exists()){
            String dataJSON="";
            int i = 0;

            ArrayList<WeightItem> weightItems = this.getWeightItems();

            if (weightItems.size()>0){
                //Obtener la última fecha
                WeightItem previousWeightItem = weightItems.get(weightItems.size()-1);

                // Only the last element is checked: a second weight for that element's date
                // overwrites it, while a date match with any earlier element still appends.
                if (previousWeightItem.getFecha().compareTo(weightItem.getFecha())==0){
                    weightItems.remove(weightItems.size()-1);
                    weightItems.add(weightItem);
                }
                else{
                    weightItems.add(weightItem);
                }
            }else{
                weightItems.add(weightItem);
            }

            // Builds the array text by hand: the first item opens with "[" and each later one is
            // prefixed with a comma, so items A and B give "[A,B]". The list always has at least
            // one item here, so the opening bracket is always written.
            for (WeightItem _weightItem : weightItems) {
                if (i==0) {
                    dataJSON = "[" + _weightItem.toJson();
                } else {
                    dataJSON += "," + _weightItem.toJson();
                }
                i++;
            }
            dataJSON += "]";

            OutputStreamWriter outputStreamWriter = null;
            try {
                // MODE_PRIVATE opens the file to overwrite it, not to append, so the full list
                // must be written each time; errors are logged, not thrown.
                outputStreamWriter = new OutputStreamWriter(
                        this.context.openFileOutput(ExerciseConstants.WEIGHT_FILE,
                                this.context.MODE_PRIVATE));

                outputStreamWriter.write(dataJSON);
                outputStreamWriter.close();

            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        }else{
            jsonWeightItems = "[" + weightItem.toJson() + "]";

            //Write json file
            FileOutputStream outputStream;

            try {
                outputStream = this.context.openFileOutput(ExerciseConstants.WEIGHT_FILE,this.context.MODE_PRIVATE);
                outputStream.write(jsonWeightItems.getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the file with exactly the given list, in order, so any item removed from a list
     * taken from getWeightItems is also removed from the file.
     */
    public void updateWeightItem(ArrayList<WeightItem> weightItems){
        int i = 0;
        String dataJSON = "";

        for(WeightItem weightItem : weightItems){
            if (i==0) {
                dataJSON = "[" + weightItem.toJson();
            } else {
                dataJSON += "," + weightItem.toJson();
            }
            i++;
        }
        dataJSON += "]";

        //Write json file
        FileOutputStream outputStream;
        try {
            outputStream = this.context.openFileOutput( ExerciseConstants.WEIGHT_FILE,this.context.MODE_PRIVATE);
            outputStream.write(dataJSON.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Increments and saves the stored counter before returning it, so the first call on a fresh
     * install returns 1 and each later call returns one more; updateWeightPreference can reset the
     * base.
     */
    public int getNextWeightIdItem(){
        int idWeightItem = this.sharedPreferences.getInt(ExerciseConstants.ID_WEIGHT_ITEM, 0);
        idWeightItem++;

        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putInt(ExerciseConstants.ID_WEIGHT_ITEM,idWeightItem);
        editor.commit();

        return idWeightItem;
    }

    /**
     * Returns an empty list rather than null when the file is missing, cannot be read, or is not a
     * JSON array.
     */
    public ArrayList<WeightItem> getWeightItems(){
        ArrayList<WeightItem> weightItems = new ArrayList<>();
        InputStream inputStream = null;
        String dataJSON = "";

        try {
            inputStream = this.context.openFileInput(ExerciseConstants.WEIGHT_FILE);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line breaks, which JSON treats as whitespace, so joining the
                // lines keeps the array parseable.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                dataJSON = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        if (!dataJSON.isEmpty()){
            try {
                JSONArray jsonArray = new JSONArray(dataJSON);

                // Each element must be a JSON object; if one is not, getJSONObject throws, the
                // items parsed before it are kept and the rest are dropped.
                for (int i=0;i<jsonArray.length();i++){
                    weightItems.add(new WeightItem(jsonArray.getJSONObject(i)));
                }
            }catch(JSONException ex){
                ex.printStackTrace();
            }
        }
        return weightItems;
    }

    /**
     * Does nothing unless the user is logged in. With recursive set, a successful send then queues
     * every other unsynced item.
     */
    public void syncWeightItem(final Context context, final WeightItem weightItem, final boolean recursive){
        //Check if the user is authenticated
        if (this.sharedPreferences.getBoolean(ExerciseConstants.IS_AUTHENTICATED, false)) {
            AsyncTask<Void, String, String> syncWeight = new AsyncTask<Void, String, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    // Preferences are read again here on the worker thread, through the context
                    // passed in rather than the instance's own.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    //Login provider used by the user
                    boolean isAuthenticatedFB = sharedPreferences.getBoolean(ExerciseConstants.IS_AUTHENTICATED_FB, false);
                    boolean isAuthenticatedGP = sharedPreferences.getBoolean(ExerciseConstants.IS_AUTHENTICATED_GP, false);

                    int userTypeId = -1;

                    String userId = sharedPreferences.getString(ExerciseConstants.USER_ID,"");
                    String data2="";

                    int id = context.getResources().getIdentifier("appID", "integer",
                            context.getPackageName());
                    // appID is an integer resource of the host app; a missing name gives id 0, and
                    // getInteger then throws.
                    int appID = context.getResources().getInteger(id);

                    PropertyInfo[] propertyInfo = new PropertyInfo[6];

                    int i=0;

                    propertyInfo[i] = new PropertyInfo();
                    propertyInfo[i].setName("userId");
                    propertyInfo[i].setValue(userId);
                    propertyInfo[i].setType(String.class);

                    i++;

                    propertyInfo[i] = new PropertyInfo();
                    propertyInfo[i].setName("userTypeId");

                    // Facebook login maps to type 1 and Google login to 2, checked in that order,
                    // so 1 wins if both flags are set; with neither, an empty string is sent.
                    if(isAuthenticatedFB){
                        userTypeId = 1;
                        propertyInfo[i].setValue(String.valueOf(userTypeId));
                    }else if(isAuthenticatedGP){
                        userTypeId = 2;
                        propertyInfo[i].setValue(String.valueOf(userTypeId));
                    }else{
                        propertyInfo[i].setValue("");
                    }
                    propertyInfo[i].setType(String.class);
                    i++;

                    propertyInfo[i] = new PropertyInfo();
                    propertyInfo[i].setName("data2");

                    data2 = weightItem.toJson();

                    propertyInfo[i].setValue(data2);
                    propertyInfo[i].setType(String.class);
                    i++;

                    propertyInfo[i] = new PropertyInfo();
                    propertyInfo[i].setName("appId");
                    propertyInfo[i].setValue(String.valueOf(appID));
                    propertyInfo[i].setType(String.class);
                    i++;

                    propertyInfo[i] = new PropertyInfo();
                    propertyInfo[i].setName("sParam");
                    propertyInfo[i].setValue("S_PARAM_PLACEHOLDER");
                    propertyInfo[i].setType(String.class);
                    i++;

                    propertyInfo[i] = new PropertyInfo();
                    propertyInfo[i].setName("sVer");

                    propertyInfo[i].setValue("1");

                    propertyInfo[i].setType(String.class);

                    // Runs synchronously on the task's worker thread; its string result goes to
                    // onPostExecute, which counts a reply equal to the stored userId as success.
                    return Utils.getWebServiceString(_urlWS,
                            _namespaceWS,
                            _soapActionWS,
                            "createUpdateData2UserApp",
                            propertyInfo);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    String userId = sharedPreferences.getString(ExerciseConstants.USER_ID,"");

                    // The list is re-read on the main thread rather than reused from before the
                    // request, so writes made while the request ran, including those from other
                    // sync callbacks, are kept when the file is rewritten.
                    ArrayList<WeightItem> weightItems = WeightPreference.this.getWeightItems();

                    // On success, the current time is recorded as the last weight sync, and the
                    // item with the matching id is marked synced; ids are compared by value, and
                    // only the first match changes.
                    if (result.compareTo(userId)==0){
                        WeightPreference.this.setDateSyncWeight(new Date(System.currentTimeMillis()));

                        for(WeightItem _weightItem:weightItems){
                            if (weightItem.getId() == _weightItem.getId()){
                                _weightItem.setSync(true);
                                break;
                            }
                        }
                        WeightPreference.this.updateWeightItem(weightItems);

                        // The follow-up runs only for recursive calls, and checkItemToSync starts
                        // non-recursive sends, so the chain stops after one round.
                        if(recursive){
                            WeightPreference.this.checkItemToSync(context);
                        }
                    }
                    else{
                        // Any other reply marks the item unsynced, so a later checkItemToSync
                        // sends it again.
                        for(WeightItem _weightItem:weightItems){
                            if (weightItem.getId() == _weightItem.getId()){
                                _weightItem.setSync(false);
                                break;
                            }
                        }
                        WeightPreference.this.updateWeightItem(weightItems);
                    }
                }
            };
            syncWeight.execute();
        }
    }

    public void setDateSyncWeight(Date date){
        long dateSync = date.getTime();

        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putLong(ExerciseConstants.SYNC_DATE_WEIGHT, dateSync);
        editor.commit();
    }

    /**
     * With no stored value, the default 0 gives the epoch, so an install that has never synced
     * returns that date.
     */
    public Date getDateSyncWeight(){
        long dateSync = this.sharedPreferences.getLong(ExerciseConstants.SYNC_DATE_WEIGHT, 0);

        Date dateSyncWeight = new Date(dateSync);

        return dateSyncWeight;
    }

    /**
     * Starts a non-recursive syncWeightItem for each item whose flag is false; if the user is not
     * logged in, each call returns at once and nothing changes.
     */
    public void checkItemToSync(Context context){
        ArrayList<WeightItem> weightItems = this.getWeightItems();

        for(WeightItem weightItem : weightItems){
            if (!weightItem.isSync()){
                // The flag is set only on this in-memory copy, which syncWeightItem turns into the
                // payload; the file changes later, in each task's onPostExecute.
                weightItem.setSync(true);

                this.syncWeightItem(context,weightItem,false);
            }
        }
    }
}

/*
 * Keeps the app's local state in three forms: typed getters and setters over the default
 * SharedPreferences, per-exercise progress kept as JSON files in the app's private files
 * directory, and SOAP calls that push that progress and the user profile to a web service and read
 * premium status back. Progress enters through setLevelToExercise or setSessionToExercise, is
 * parsed by getJsonExerciseFromString and rewritten by the file writers, and syncChallenge then
 * uploads unsynced levels on a background thread. Each uploaded level carries a sync flag that is
 * set back to false when the server reply does not equal the stored userId. The userId preference
 * and the isAuthenticatedFB and isAuthenticatedGPlus flags feed every server request, and a
 * sign-in sync overwrites a local exercise file with server data through loadChallengesFromServer.
 * The remaining methods are plain values such as height, monthly weights, contraction timing and
 * cycle data.
 */
package com.norrelor.embarazosemanaasemana.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.fentaza.exercises.objects.ExerciseHome;
import com.fentaza.exercises.objects.HomeView;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.models.CurrentLevel;
import com.norrelor.embarazosemanaasemana.models.LevelSession;
import com.norrelor.embarazosemanaasemana.models.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class PreferenceEmbarazoManager {

    /**
     * Default SharedPreferences of the context; every getter and setter below reads or writes this
     * one store, as do the server methods that fetch it again by name.
     */
    private SharedPreferences preferences;
    private Context context;
    /**
     * Endpoint, namespace and SOAP action come from string resources. They are passed to every
     * util.Utils.getWebServiceString call except the one in syncProfile, which uses its own local
     * endpoint strings.
     */
    private String _urlWS;
    private String _namespaceWS;
    private String _soapActionWS;

    /**
     * The context is kept for file I/O, Toasts and resource lookups made later, and all three
     * string resources must exist or construction fails.
     */
    public PreferenceEmbarazoManager(Context context){
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        _urlWS = context.getResources().getString(R.string.urlWS);
        _namespaceWS = context.getResources().getString(R.string.namespaceWS);
        _soapActionWS = context.getResources().getString(R.string.soapWS);
    }

    /**
     * Stores the flag under idExercise exactly as given. isTestExercise reads the key "test_" +
     * id, so a caller that wants that lookup to match passes the already prefixed key, as
     * loadChallengesFromServer does.
     */
    public void setTestExercise(String idExercise, boolean test){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(idExercise, test);
        editor.apply();
    }

    /**
     * Returns "" when firebaseUserId was never stored.
     */
    public String getFirebaseUserID() {
        return preferences.getString("firebaseUserId", "");
    }

    /**
     * Reads the key "test_" + id, while isTestExerciseOld reads "test" + id with no underscore, so
     * the two are separate keys for the same exercise.
     */
    public boolean isTestExercise(String idExercise){
        return preferences.getBoolean("test_"+ idExercise , false);
    }

    public boolean isTestExerciseOld(String idExercise){
        return preferences.getBoolean("test"+ idExercise , false);
    }
    /**
     * Sets the exercise's current level to currentLevel with an empty session list and then passes
     * the result to syncChallenge with isSignIn false. The local file is nameExercise + ".json",
     * and idExercise is only sent to the server.
     */
    public void setLevelToExercise(String idExercise, String nameExercise,int currentLevel){
        File file = new File(context.getFilesDir().getPath()+"/"+nameExercise+".json");

        // An existing file is read, edited and rewritten; a missing one is seeded by
        // jsonInitExercise and read back, so both branches hand syncChallenge an object parsed
        // from disk.
        if(file.exists()) {
            JsonExercise jsonExercise = getJsonExerciseFromString(nameExercise+".json");
            // These calls need a parseable file, because getJsonExerciseFromString returns null
            // when the text is empty or its JSON fails to parse.
            jsonExercise.getCurrentLevel().setId(currentLevel);
            // Clearing sync marks the level for upload, since syncChallenge posts the current
            // level only when its sync flag is false.
            jsonExercise.getCurrentLevel().setSync(false);
            jsonExercise.getCurrentLevel().getSessions().clear();
            // The file is written before syncChallenge runs; syncChallenge with isSignIn false
            // writes it again after the upload so the resulting sync flags persist.
            updateExercisePrefToJson(nameExercise+".json", jsonExercise.toJson());
            syncChallenge(false, context,jsonExercise,nameExercise,idExercise);
        } else {
            String jsonString = new JsonExercise().jsonInitExercise(currentLevel);
            //now write to file
            try {
                // MODE_PRIVATE replaces any earlier content. A write failure is only printed, so
                // the read below may find no file and yield null.
                FileOutputStream fos =context.openFileOutput(nameExercise+".json",
                        Context.MODE_PRIVATE);
                fos.write(jsonString.getBytes());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            JsonExercise jsonExercise = getJsonExerciseFromString(nameExercise+".json");
            syncChallenge(false, context,jsonExercise,nameExercise,idExercise);
        }
    }

    /**
     * Reads a file from the private files directory and joins its lines with no separator, so line
     * breaks are dropped; whitespace between JSON tokens is not needed by the parser. Returns ""
     * when the file is missing or cannot be read, and never null.
     */
    public String openFile(String nameFile){

        File file = new File(context.getFilesDir().getPath()+"/"+nameFile);
        if(file.exists()) {
            try {
                InputStream inputStream = context.openFileInput(nameFile);

                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }

                    inputStream.close();
                    return stringBuilder.toString();
                }
            } catch (FileNotFoundException e) {
                Log.e("login activity", "File not found: " + e.toString());
            } catch (IOException e) {
                Log.e("login activity", "Can not read file: " + e.toString());
            }
        }

        return "";
    }

    /**
     * Unlike setLevelToExercise, nameExercise here must already end in .json because it is used
     * directly as the file name. Adds the session to the current level and, when isFinished,
     * archives that level; nothing is uploaded here, so the change waits for a later
     * syncChallenge.
     */
    public void setSessionToExercise(String nameExercise,Session session,
                                                            boolean isFinished, int idLevel){
        JsonExercise jsonExercise = getJsonExerciseFromString(nameExercise);

        jsonExercise.getCurrentLevel().getSessions().add(session);
        jsonExercise.getCurrentLevel().setSync(false);
        // A finished level is moved to the level sessions and the next level starts empty
        if(isFinished){
            // The copy gives the archived entry its own list, separate from the one cleared below.
            // Example: level 3 holding sessions a and b plus a finished session c yields an
            // archived entry 3 with a, b and c, and a current level 4 with no sessions.
            ArrayList<Session> sessions = new ArrayList<>(jsonExercise.getCurrentLevel().getSessions());
            jsonExercise.getLevelSessions().add(new LevelSession(jsonExercise.getCurrentLevel().getId(),sessions, false));
            jsonExercise.getCurrentLevel().setId(jsonExercise.getCurrentLevel().getId() + 1);
            jsonExercise.getCurrentLevel().getSessions().clear();
            jsonExercise.getCurrentLevel().setSync(false);
        }
        //now write to file
        try {
            // The whole JSON is written at once, replacing the file; a write failure is logged and
            // the in-memory change is lost.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(nameExercise,Context.MODE_PRIVATE));
            outputStreamWriter.write(jsonExercise.toJson());
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Both branches overwrite the file with MODE_PRIVATE. They differ only in writing raw
     * getBytes() versus using an OutputStreamWriter, and in how a failure is logged.
     */
    public void updateExercisePrefToJson(String nameExercise,String jsonExercise){

        File file = new File(context.getFilesDir().getPath()+
                "/"+nameExercise);

        // the json file is not created yet
        if(!file.exists()){
            try {
                FileOutputStream fos = context.openFileOutput(nameExercise,
                        Context.MODE_PRIVATE);
                fos.write(jsonExercise.getBytes());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try  {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(nameExercise,Context.MODE_PRIVATE));
                outputStreamWriter.write(jsonExercise);
                outputStreamWriter.close();
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        }
    }

    /**
     * Turns the stored file into a JsonExercise. Expected shape: currentLevel with id, optional
     * sync and a sessions array of objects holding date, value and idDia, plus an optional
     * levelSessions array whose entries hold levelID, optional sync and sessions. Returns null
     * when the file is missing or empty or when any required key is absent or of the wrong type.
     */
    public JsonExercise getJsonExerciseFromString(String nameExercise) {
        String jsonStr = openFile(nameExercise);
        JsonExercise jsonExercise = null;

        if (jsonStr != null && !jsonStr.isEmpty()) {

            try {

                // sessions and levelSessions
                ArrayList<LevelSession> allLevelSessions = new ArrayList<>();
                ArrayList<Session> sessions;
                int levelId;
                CurrentLevel currentLevel;
                Session session;
                boolean isSync = false;

                JSONObject rootResultObj = new JSONObject(jsonStr);
                JSONObject currentLevelObj = rootResultObj.getJSONObject("currentLevel");
                // Current level
                levelId = currentLevelObj.getInt("id");
                // optBoolean gives false when sync is missing, so files without the key count as
                // unsynced and are uploaded on the next sync.
                isSync = currentLevelObj.optBoolean("sync");

                JSONArray sessionsJson = currentLevelObj.getJSONArray("sessions");
                sessions = new ArrayList<>();
                for (int i = 0; i < sessionsJson.length(); i++) {
                    JSONObject sessionObj = sessionsJson.getJSONObject(i);

                    String date = sessionObj
                            .getString("date");
                    int value = sessionObj
                            .getInt("value");
                    int idDia = sessionObj
                            .getInt("idDia");

                    // Each session is given the id of the level it was read under, not a value
                    // stored in the session object.
                    session = new Session(levelId,date,value,idDia);
                    sessions.add(session);
                }

                currentLevel = new CurrentLevel(levelId,sessions);
                currentLevel.setSync(isSync);


                // Finished levels
                JSONArray levelsJson = rootResultObj.optJSONArray("levelSessions");
                if(levelsJson != null ) {
                    for (int i = 0; i < levelsJson.length(); i++) {
                        JSONObject levelObj = levelsJson.getJSONObject(i);

                        ArrayList<Session> levelSessions = new ArrayList<>();

                        // Archived levels use the key levelID, while the current level uses id.
                        levelId = levelObj.getInt("levelID");
                        // isSync is reassigned for every archived level, so no flag carries over
                        // from the current level or from the previous entry.
                        isSync = levelObj.optBoolean("sync");

                        sessionsJson = levelObj.getJSONArray("sessions");
                        for (int i2 = 0; i2 < sessionsJson.length(); i2++) {
                            JSONObject sessionObj = sessionsJson.getJSONObject(i2);

                            String date = sessionObj
                                    .getString("date");
                            int value = sessionObj
                                    .getInt("value");
                            int idDia = sessionObj
                                    .getInt("idDia");

                            session = new Session(levelId, date, value, idDia);
                            levelSessions.add(session);
                        }

                        // Archived levels keep the order of the JSON array.
                        allLevelSessions.add(new LevelSession(levelId, levelSessions, isSync));
                    }
                }

                jsonExercise = new JsonExercise();
                jsonExercise.setCurrentLevel(currentLevel);
                jsonExercise.setLevelSessions(allLevelSessions);

            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error the partly built lists are dropped and null is returned.
                Log.i("JSON",e.getMessage());
            }
        }
        return jsonExercise;
    }

    /**
     * Uploads unsynced progress for one exercise on an AsyncTask, and only when isAuthenticated is
     * true; otherwise nothing runs and OUTDATE keeps its old value. The current level goes to
     * createUptadeData3UserAppById and each unsynced archived level to
     * createAppendData1UserAppById, and a call counts as successful only when its reply equals the
     * stored userId. jsonExercise is changed on the background thread, so callers should not reuse
     * it while the task runs.
     */
    public void syncChallenge(final boolean isSignIn,
                              final Context context,
                              final JsonExercise jsonExercise,
                              final String strNameExercise,
                              final String strIdExercise){
        if (preferences.getBoolean("isAuthenticated",false)) {
            new AsyncTask<Void, String, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String SOAP_RESULT;
                    // SOAP_SYNC ends as OK only if the current-level step succeeded or was
                    // skipped, no archived-level upload failed, and for a sign-in the server
                    // reload succeeded.
                    String SOAP_SYNC = "NA";

                    String sharedIdU = preferences.getString("userId","");

                    // Seven parameters. Slot 3 carries data3 for the current level and is replaced
                    // with data1 for each archived level, while the other slots are shared by both
                    // methods.
                    PropertyInfo[] infos = new PropertyInfo[7];
                    // First 'update' or 'create' the current level
                        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        boolean isAuthenticatedFB = defaultPreferences.getBoolean("isAuthenticatedFB",false);
                        boolean isAuthenticatedGPlus = defaultPreferences.getBoolean("isAuthenticatedGPlus",false);

                        infos[0] = new PropertyInfo();
                        infos[0].setName("userId");
                        infos[0].setValue(sharedIdU);
                        infos[0].setType(String.class);

                        infos[1] = new PropertyInfo();
                        infos[1].setName("userTypeId");
                        // userTypeId is "1" when isAuthenticatedFB is set, otherwise "2" when
                        // isAuthenticatedGPlus is set, otherwise empty; the FB flag wins if both
                        // are true.
                        if(isAuthenticatedFB) infos[1].setValue("1");
                        else if(isAuthenticatedGPlus) infos[1].setValue("2");
                        else infos[1].setValue("");
                        infos[1].setType(String.class);

                        infos[2] = new PropertyInfo();
                        infos[2].setName("id");
                        infos[2].setValue(strIdExercise);
                        infos[2].setType(String.class);

                        infos[3] = new PropertyInfo();
                        infos[3].setName("data3");
                        infos[3].setValue(jsonExercise.getCurrentLevelJsonString());
                        infos[3].setType(String.class);

                        infos[4] = new PropertyInfo();
                        infos[4].setName("appId");
                        infos[4].setValue("2");
                        infos[4].setType(String.class);

                        infos[5] = new PropertyInfo();
                        infos[5].setName("sParam");
                        infos[5].setValue("YOUR_SERVICE_PARAM");
                        infos[5].setType(String.class);

                        infos[6] = new PropertyInfo();
                        infos[6].setName("sVer");
                        infos[6].setValue("1");
                        infos[6].setType(String.class);

                    // The flag is set before the call and reset to false on a failed reply, so the
                    // file written at the end records whether this upload succeeded.
                    if(!jsonExercise.getCurrentLevel().isSync()) {
                        jsonExercise.getCurrentLevel().setSync(true);
                        // Update the current level (data3)
                        SOAP_RESULT = util.Utils.getWebServiceString(_urlWS,
                                _namespaceWS,
                                _soapActionWS,
                                "createUptadeData3UserAppById",
                                infos);

                        // Success needs the reply text to equal sharedIdU exactly: with userId
                        // "42", a reply of "42" gives OK and any other reply gives NA.
                        if (SOAP_RESULT.compareTo(sharedIdU) == 0) SOAP_SYNC = "OK";
                        else {
                            SOAP_SYNC = "NA";
                            jsonExercise.getCurrentLevel().setSync(false);
                        }
                    }else{
                        // An already synced current level is not sent again and counts as OK.
                        SOAP_SYNC = "OK";
                    }

                    // Method 'createAppendData1UserAppById'
                    // secondly 'update' or 'create' LevelSession(s)
                    ArrayList<LevelSession> allLevelSessions = jsonExercise.getLevelSessions();
                    // Each unsynced archived level is sent once per run. A failure resets its flag
                    // so a later syncChallenge retries it, and the loop goes on with the next
                    // level.
                    for (int i = 0; i < allLevelSessions.size(); i++) {
                        if(!allLevelSessions.get(i).isSync()){
                            allLevelSessions.get(i).setSync(true);
                            // A fresh PropertyInfo replaces slot 3 each time rather than changing
                            // the object already handed to an earlier call.
                            infos[3] = new PropertyInfo();
                            infos[3].setName("data1");
                            infos[3].setValue(allLevelSessions.get(i).getLevelSessionStringJson());
                            infos[3].setType(String.class);

                            SOAP_RESULT = util.Utils.getWebServiceString(_urlWS,
                                    _namespaceWS,
                                    _soapActionWS,
                                    "createAppendData1UserAppById",
                                    infos);

                            if (SOAP_RESULT.compareTo(sharedIdU) != 0) {
                                SOAP_SYNC = "NA";
                                allLevelSessions.get(i).setSync(false);
                            }
                        }
                    }

                    // After a sign in the data is loaded again from the server,
                    // otherwise the local json file is updated.
                    if(isSignIn){
                        SOAP_RESULT = getInformationFromServer(context,
                                "getExerciseChallengeInitialDataById", strIdExercise);

                        if(!loadChallengesFromServer(SOAP_RESULT)) SOAP_SYNC = "NA";
                    }else{
                        // Without a sign-in, the updated sync flags are saved to nameExercise +
                        // ".json", so failed levels stay false on disk and are retried later.
                        updateExercisePrefToJson(strNameExercise+".json",
                                jsonExercise.toJson());
                    }

                    return SOAP_SYNC;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // OUTDATE becomes false for OK and true for anything else. commit writes
                    // synchronously on the main thread.
                    if(s.compareTo("OK")!=0)
                        preferences.edit().putBoolean("OUTDATE", true).commit();
                    else
                        preferences.edit().putBoolean("OUTDATE", false).commit();
                }
            }.execute();
        }
    }

    /**
     * Runs verifyPremiumInServer on a background thread, then applies its reply through
     * verifyPremiumInServerResult on the main thread, where the Toast it may show is allowed.
     */
    public void verifyPremiumInServerAsync(final Context context){
        new AsyncTask<Void,String,String>(){

            @Override
            protected String doInBackground(Void... params) {
                return verifyPremiumInServer(context);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                verifyPremiumInServerResult(s);
            }
        }.execute();
    }

    /**
     * Reads the reply as a yyyyMMdd expiration date. A reply of four characters or fewer clears
     * noAdsYear. A longer reply that fails to parse leaves expirationDate at the epoch, which is
     * in the past, so noAdsYear is cleared too. A reply dated after now stores the flag and its
     * expiry only when the flag was still false.
     */
    public void verifyPremiumInServerResult(String SOAP_RESULT){
        SharedPreferences defaultSharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        if(SOAP_RESULT.length()> 4){
            Date expirationDate = new Date(0);
            DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            try {
                expirationDate = sdf.parse(SOAP_RESULT);
            } catch (ParseException e) {

            }
            Date now = new Date();
            if(expirationDate.getTime() >  now.getTime()){
                // only store and notify if it is not already saved in shared preference
                if(!defaultSharedPreferences.getBoolean("noAdsYear",false)){
                    editor.putBoolean("noAdsYear", true);
                    // The expiry is kept as epoch millis; reviewNoAdsYear compares it with the
                    // current time.
                    editor.putLong("expirationNoAdsYear",expirationDate.getTime());
                    editor.apply();
                    Toast.makeText(context,context.getText(R.string.paymentFound), Toast.LENGTH_LONG).show();
                    ((FentazaBaseApp)context.getApplicationContext()).setShowPublicity(false);
                }
            }else{
                editor.putBoolean("noAdsYear",false);
                editor.apply();
            }
        }else{
            editor.putBoolean("noAdsYear", false);
            editor.apply();
        }
    }

    /**
     * Sends userId, userTypeId, appId "2", sParam and sVer to verifyPremiumUserApp and returns the
     * raw reply. The helper's result is returned directly, so the work runs on the calling thread;
     * verifyPremiumInServerAsync calls it from a background thread.
     */
    public String verifyPremiumInServer(Context context){
        String sharedIdU;
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedIdU = defaultPreferences.getString("userId","");
        boolean isAuthenticatedFB = defaultPreferences.getBoolean("isAuthenticatedFB",false);
        boolean isAuthenticatedGPlus = defaultPreferences.getBoolean("isAuthenticatedGPlus",false);

        PropertyInfo[] infos = new PropertyInfo[5];

        infos[0] = new PropertyInfo();
        infos[0].setName("userId");
        infos[0].setValue(sharedIdU);
        infos[0].setType(String.class);

        infos[1] = new PropertyInfo();
        infos[1].setName("userTypeId");
        if(isAuthenticatedFB) infos[1].setValue("1");
        else if(isAuthenticatedGPlus) infos[1].setValue("2");
        else infos[1].setValue("");
        infos[1].setType(String.class);

        infos[2] = new PropertyInfo();
        infos[2].setName("appId");
        infos[2].setValue("2");
        infos[2].setType(String.class);

        infos[3] = new PropertyInfo();
        infos[3].setName("sParam");
        infos[3].setValue("YOUR_SERVICE_PARAM");
        infos[3].setType(String.class);

        infos[4] = new PropertyInfo();
        infos[4].setName("sVer");
        infos[4].setValue("1");
        infos[4].setType(String.class);

        return  util.Utils.getWebServiceString(_urlWS,
                _namespaceWS,
                _soapActionWS,
                "verifyPremiumUserApp",infos);
    }

    /**
     * Same five parameters as verifyPremiumInServer, but the SOAP method name is chosen by the
     * caller and the reply is returned unparsed.
     */
    public String getInformationFromServer(Context context,String method){

        String sharedIdU;
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedIdU = defaultPreferences.getString("userId","");
        boolean isAuthenticatedFB = defaultPreferences.getBoolean("isAuthenticatedFB",false);
        boolean isAuthenticatedGPlus = defaultPreferences.getBoolean("isAuthenticatedGPlus",false);

        PropertyInfo[] infos = new PropertyInfo[5];

        infos[0] = new PropertyInfo();
        infos[0].setName("userId");
        infos[0].setValue(sharedIdU);
        infos[0].setType(String.class);

        infos[1] = new PropertyInfo();
        infos[1].setName("userTypeId");
        if(isAuthenticatedFB) infos[1].setValue("1");
        else if(isAuthenticatedGPlus) infos[1].setValue("2");
        else infos[1].setValue("");
        infos[1].setType(String.class);

        infos[2] = new PropertyInfo();
        infos[2].setName("appId");
        infos[2].setValue("2");
        infos[2].setType(String.class);

        infos[3] = new PropertyInfo();
        infos[3].setName("sParam");
        infos[3].setValue("YOUR_SERVICE_PARAM");
        infos[3].setType(String.class);

        infos[4] = new PropertyInfo();
        infos[4].setName("sVer");
        infos[4].setValue("1");
        infos[4].setType(String.class);

        return  util.Utils.getWebServiceString(_urlWS,
                _namespaceWS,
                _soapActionWS,
                method,infos);
    }

    /**
     * Overload that puts the exercise id in slot 2 as id, moving appId, sParam and sVer to slots 3
     * to 5. syncChallenge calls it with getExerciseChallengeInitialDataById.
     */
    public String getInformationFromServer(Context context, String method, String idExercise){

        String sharedIdU;
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedIdU = defaultPreferences.getString("userId","");
        boolean isAuthenticatedFB = defaultPreferences.getBoolean("isAuthenticatedFB",false);
        boolean isAuthenticatedGPlus = defaultPreferences.getBoolean("isAuthenticatedGPlus",false);

        PropertyInfo[] infos = new PropertyInfo[6];

        infos[0] = new PropertyInfo();
        infos[0].setName("userId");
        infos[0].setValue(sharedIdU);
        infos[0].setType(String.class);

        infos[1] = new PropertyInfo();
        infos[1].setName("userTypeId");
        if(isAuthenticatedFB) infos[1].setValue("1");
        else if(isAuthenticatedGPlus) infos[1].setValue("2");
        else infos[1].setValue("");
        infos[1].setType(String.class);

        infos[2] = new PropertyInfo();
        infos[2].setName("id");
        infos[2].setValue(idExercise);
        infos[2].setType(String.class);

        infos[3] = new PropertyInfo();
        infos[3].setName("appId");
        infos[3].setValue("2");
        infos[3].setType(String.class);

        infos[4] = new PropertyInfo();
        infos[4].setName("sParam");
        infos[4].setValue("YOUR_SERVICE_PARAM");
        infos[4].setType(String.class);

        infos[5] = new PropertyInfo();
        infos[5].setName("sVer");
        infos[5].setValue("1");
        infos[5].setType(String.class);

        return  util.Utils.getWebServiceString(_urlWS,
                _namespaceWS,
                _soapActionWS,
                method,infos);
    }

    /**
     * Parses a reply holding id and data, finds the exercise with that id in the bundled home.json
     * asset, and writes data as that exercise's title + ".json" file with its test_ flag set.
     * Returns false on a JSON or asset-reading error or a failed file write. An empty data object
     * writes nothing and still returns true.
     */
    public boolean loadChallengesFromServer(String SOAP_RESULT) {
        try {
            boolean initChallenges = true;

            SharedPreferences.Editor editor = preferences.edit();

            com.fentaza.exercises.objects.HomeView view = com.fentaza.exercises.objects.Utils.
                    getHomeView(com.fentaza.exercises.objects.Utils.assetJSONFile("home.json", context));

            // First get the id and data
            JSONObject rootResultObj = new JSONObject(SOAP_RESULT);
            // optInt gives 0 when id is missing, and that 0 is then looked up in home.json.
            int id = rootResultObj.optInt("id");
            // getJSONObject throws if data is absent or not an object, which ends in the
            // JSONException branch with false.
            JSONObject data = rootResultObj.getJSONObject("data");
            if (data.length() != 0) {
                String strData = data.toString();

                // Second search for the involved exercise
                ExerciseHome associateExercise = null;

                // Third save the json into the exercise file
                associateExercise = view.getExerciseHome(id);
                // setTestExercise uses its argument as the key, so this sets "test_" + title, the
                // key isTestExercise reads for that title; the editor call below sets the same key
                // again.
                setTestExercise("test_" + associateExercise.getTitle(), true);

                //now write to file
                try {
                    // The file name comes from the exercise title in home.json, and its content is
                    // replaced by the data object's text.
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(associateExercise.getTitle() + ".json", Context.MODE_PRIVATE));
                    outputStreamWriter.write(strData);
                    outputStreamWriter.close();
                } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
                    initChallenges = false;
                }

                editor.putBoolean("test_" + associateExercise.getTitle(), true).apply();
            }

            return initChallenges;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finishes the activity with RESULT_OK, which is the code the activity that started it for a
     * result receives.
     */
    public void setResultAndCloseActivity(Activity activity){
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Stored as epoch millis under SYNC_DATE.
     */
    public void setDateSyncStatus(Date date){
        long dateValue = date.getTime();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("SYNC_DATE",dateValue);
        edit.apply();
    }

    /**
     * Clears the three auth flags, the name, email and imgUser strings, and noAdsYear. userId,
     * firebaseUserId, expirationNoAdsYear and the exercise files are kept.
     */
    public void preferencesLogOut(){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isAuthenticated", false);
        edit.putBoolean("isAuthenticatedFB", false);
        edit.putBoolean("isAuthenticatedGPlus", false);
        edit.putString("name", "");
        edit.putString("email", "");
        edit.putString("imgUser", "");
        edit.putBoolean("noAdsYear", false);
        edit.apply();
    }

    /**
     * Returns new Date(0), the epoch, when no sync date was saved.
     */
    public Date getDateSyncStatus(){
        long val = preferences.getLong("SYNC_DATE",0);
        return new Date(val);
    }

    public boolean isAuthenticated(){
        return preferences.getBoolean("isAuthenticated", false);
    }

    public boolean isAuthentucatedGPlus(){
        return preferences.getBoolean("isAuthenticatedGPlus", false);
    }

    public boolean isAuthentucatedFB(){
        return preferences.getBoolean("isAuthenticatedFB", false);
    }

    /**
     * Switches noAdsYear off once the stored expirationNoAdsYear has passed. With no saved
     * expiration, the default 0 counts as passed.
     */
    public void reviewNoAdsYear(){
        if(preferences.getBoolean("noAdsYear",false)){
            Date date = new Date(preferences.getLong("expirationNoAdsYear",0));
            Date now = new Date(System.currentTimeMillis());
            if(now.getTime() > date.getTime()){
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("noAdsYear",false);
                edit.apply();
            }

        }
    }

    /**
     * Sends the profile values kept by the setters below to createUpdateUserApp on its own
     * endpoint. The syncProfile preference becomes true only when the reply equals the stored
     * userId.
     */
    public void syncProfile(){
        new AsyncTask<Void,Void,String>(){
            @Override
            protected String doInBackground(Void... params) {
                SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isAuthenticatedFB = defaultPreferences.getBoolean("isAuthenticatedFB",false);
                boolean isAuthenticatedGPlus = defaultPreferences.getBoolean("isAuthenticatedGPlus",false);

                // appID is looked up by name at runtime; if no integer resource has that name,
                // getIdentifier returns 0 and getInteger throws.
                int resId = context.getResources().
                        getIdentifier("appID", "integer", context.getPackageName());
                int appId = context.getResources().
                        getInteger(resId);

                PropertyInfo[] infos = new PropertyInfo[10];

                infos[0] = new PropertyInfo();
                infos[0].setName("userId");
                infos[0].setValue(defaultPreferences.getString("userId",""));
                infos[0].setType(String.class);

                infos[1] = new PropertyInfo();
                infos[1].setName("userTypeId");
                if(isAuthenticatedFB) infos[1].setValue("1");
                else if(isAuthenticatedGPlus) infos[1].setValue("2");
                else infos[1].setValue("");
                infos[1].setType(String.class);

                infos[2] = new PropertyInfo();
                infos[2].setName("height");
                // Floats are sent as String.valueOf text, for example 165.0 for 165f. Unset height
                // and weight go out as 0.0 and an unset gender as -1.
                infos[2].setValue(String.valueOf(defaultPreferences.getFloat("height", 0)));
                infos[2].setType(String.class);

                infos[3] = new PropertyInfo();
                infos[3].setName("heightInCm");
                // The unit flags default to true, matching isCM and isKG, so an unset preference
                // sends "1".
                if(defaultPreferences.getBoolean("isCm",true))infos[3].setValue("1");
                else infos[3].setValue("0");
                infos[3].setType(String.class);

                infos[4] = new PropertyInfo();
                infos[4].setName("weight");
                infos[4].setValue(String.valueOf(defaultPreferences.getFloat("weight", 0)));
                infos[4].setType(String.class);

                infos[5] = new PropertyInfo();
                infos[5].setName("weightInGr");
                if(defaultPreferences.getBoolean("isKg",true))infos[5].setValue("1");
                else infos[5].setValue("0");
                infos[5].setType(String.class);

                infos[6] = new PropertyInfo();
                infos[6].setName("genderId");
                infos[6].setValue(String.valueOf(defaultPreferences.getInt("gender", -1)));
                infos[6].setType(String.class);

                infos[7] = new PropertyInfo();
                infos[7].setName("appId");
                infos[7].setValue(String.valueOf(appId));
                infos[7].setType(String.class);

                infos[8] = new PropertyInfo();
                infos[8].setName("sParam");
                infos[8].setValue("YOUR_SERVICE_PARAM");
                infos[8].setType(String.class);

                infos[9] = new PropertyInfo();
                infos[9].setName("sVer");
                infos[9].setValue("1");
                infos[9].setType(String.class);

                String urlWSFentaZa = "http://services.example/services.asmx";
                String namespaceWSFentaZa = "http://namespace.example/";

                return  util.Utils.getWebServiceString(urlWSFentaZa,
                        namespaceWSFentaZa,
                        namespaceWSFentaZa,
                        "createUpdateUserApp",infos);
            }

            @Override
            protected void onPostExecute(String s) {
                SharedPreferences.Editor edit = preferences.edit();
                // A null reply counts as failure, as does any reply that is not exactly userId.
                if (s != null && s.compareTo(preferences.getString("userId", "")) == 0) {
                    edit.putBoolean("syncProfile", true);
                } else {
                    edit.putBoolean("syncProfile", false);
                }
                edit.apply();
            }
        }.execute();
    }

    /*
     * Shared Preference of Pregnancy
     */


    public void setGender(int gender){
        // gender has no getter here; syncProfile reads it as genderId with -1 when unset.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("gender",gender);
        edit.apply();
    }

    public void setHeight(float height){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("height",height);
        edit.apply();
    }

    /**
     * 0 means no height has been stored.
     */
    public float getHeight(){
        return preferences.getFloat("height",0);
    }

    public void setHeightType(boolean isCm){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isCm",isCm);
        edit.apply();
    }

    /**
     * Defaults to true, the same default syncProfile uses.
     */
    public boolean isCM(){
        return  preferences.getBoolean("isCm",true);
    }

    public void setWeight(float weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("weight",weight);
        edit.apply();
    }

    public float getWeight(){
        return preferences.getFloat("weight",0);
    }

    /**
     * getLastWeight falls back to this value while no lastWeight is stored.
     */
    public void setWeightInitial(float weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("initialWeight",weight);
        edit.apply();
    }

    public float getWeightInitial(){
        return preferences.getFloat("initialWeight",0);
    }

    public void setCounterContraction(boolean isContraction)
    {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isContraction", isContraction);
        edit.apply();
    }

    public Boolean isCounterContraction()
    {
        return preferences.getBoolean("isContraction", false);
    }

    public void setTimeContractionStart(long time)
    {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("timeStartContraction", time);
        edit.apply();
    }

    public long getTimeContractionStart()
    {
        // With nothing stored, the default is the current elapsedRealtime, so an elapsed time
        // computed from it starts near zero.
        return preferences.getLong("timeStartContraction", SystemClock.elapsedRealtime());
    }

    public void setStateContractionStart(int time)
    {
        SharedPreferences.Editor edit = preferences.edit();
        // The int is stored with putLong, so it must be read back with getLong as
        // getStateContractionStart does; getInt on this key would throw ClassCastException.
        edit.putLong("StateContraction", time);
        edit.apply();
    }

    public long getStateContractionStart()
    {
        // Defaults to 1 when no state was stored.
        return preferences.getLong("StateContraction", 1);
    }

    public void setTimeContractionDuration(long time)
    {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("timeDutarionContraction", time);
        edit.apply();
    }

    public long getTimeContractionDuration()
    {
        // Like the start time, an unset duration defaults to the current elapsedRealtime.
        return preferences.getLong("timeDutarionContraction", SystemClock.elapsedRealtime());
    }

    public void setWeightType(boolean isKg){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isKg",isKg);
        edit.apply();
    }

    public boolean isKG(){
        return  preferences.getBoolean("isKg",true);
    }

    public void setDateContadorPatadas(String date){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("contador_date",date);
        edit.apply();
    }

    public String getDateContadorPatadas(){
        // These date strings default to null, not "", when never set.
        return  preferences.getString("contador_date",null);
    }

    public void setDateStartContadorPatadas(String date){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("contador_date_start",date);
        edit.apply();
    }

    public String getDateStartContadorPatadas(){
        return  preferences.getString("contador_date_start",null);
    }

    public void setDateEndContadorPatadas(String date){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("contador_date_end",date);
        edit.apply();
    }

    public String getDateEndContadorPatadas(){
        return  preferences.getString("contador_date_end",null);
    }

    public void setNumPatadas(int value){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("contador_patadas",value);
        edit.apply();
    }

    public int getNumPatadas(){
        // The default count is 1, not 0.
        return  preferences.getInt("contador_patadas",1);
    }

    /**
     * The nine keys weight_month_1 to weight_month_9 each default to 0 when unset, so 0 reads as
     * no entry for that month.
     */
    public void setWeightMonth1(float weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("weight_month_1",weight);
        edit.apply();
    }

    public float getWeightMonth1(){
        return preferences.getFloat("weight_month_1",0);
    }

    public void setWeightMonth2(float weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("weight_month_2",weight);
        edit.apply();
    }

    public float getWeightMonth2(){
        return preferences.getFloat("weight_month_2",0);
    }

    public void setWeightMonth3(float weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("weight_month_3",weight);
        edit.apply();
    }

    public float getWeightMonth3(){
        return preferences.getFloat("weight_month_3",0);
    }

    public void setWeightMonth4(float weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("weight_month_4",weight);
        edit.apply();
    }

    public float getWeightMonth4(){
        return preferences.getFloat("weight_month_4",0);
    }

    public void setWeightMonth5(float weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("weight_month_5",weight);
        edit.apply();
    }

    public float getWeightMonth5(){
        return preferences.getFloat("weight_month_5",0);
    }

    public void setWeightMonth6(float weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("weight_month_6",weight);
        edit.apply();
    }

    public float getWeightMonth6(){
        return preferences.getFloat("weight_month_6",0);
    }

    public void setWeightMonth7(float weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("weight_month_7",weight);
        edit.apply();
    }

    public float getWeightMonth7(){
        return preferences.getFloat("weight_month_7",0);
    }

    public void setWeightMonth8(float weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("weight_month_8",weight);
        edit.apply();
    }

    public float getWeightMonth8(){
        return preferences.getFloat("weight_month_8",0);
    }

    public void setWeightMonth9(float weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("weight_month_9",weight);
        edit.apply();
    }

    public float getWeightMonth9(){
        return preferences.getFloat("weight_month_9",0);
    }

    /**
     * Stored under imcLevel; 0 means no value has been saved.
     */
    public void setIMC(int weight){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("imcLevel",weight);
        edit.apply();
    }

    public int getIMC(){
        return preferences.getInt("imcLevel",0);
    }

    public void setPesoDialog(Boolean value)
    {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("dialogPeso", value);
        edit.apply();
    }

    public boolean getPesoDialog()
    {
        return preferences.getBoolean("dialogPeso", false);
    }

    public void setCycleTime(int value)
    {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("cycleTime", value);
        edit.apply();
    }

    public int getCycleTime()
    {
        // 0 means no cycle time has been saved.
        return preferences.getInt("cycleTime", 0);
    }

    public void setLastCycle(String date)
    {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("cycleDate", date);
        edit.apply();
    }

    public String getLastCycl()
    {
        // Returns null when no cycleDate was saved.
        return preferences.getString("cycleDate", null);
    }

    public void setLastWeight(Float weight)
    {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat("lastWeight", weight);
        edit.apply();
    }

    public Float getLastWeight()
    {
        // The default is read on each call, so an unset lastWeight follows the current
        // initialWeight, and with both unset the result is 0.
        return preferences.getFloat("lastWeight",this.getWeightInitial());
    }

    public void setMultiplePregnancy(Boolean option)
    {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("MultiplePregnancy", option);
        edit.apply();
    }

    public boolean isMultiplePregnancy()
    {
        // Defaults to false when the option was never set.
        return preferences.getBoolean("MultiplePregnancy", false);
    }

}

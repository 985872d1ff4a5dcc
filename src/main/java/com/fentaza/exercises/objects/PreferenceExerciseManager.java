/*
 * Stores and reads a user's profile, body measurements, rest timers, unit choices, premium state
 * and sync flags as key/value pairs in the app's default SharedPreferences, and keeps four
 * tap-target flags in a separate private preference file named "Pregnant". Most methods touch one
 * key and return a fixed default when it is absent. It also runs network work in AsyncTasks:
 * syncProfile sends the stored profile to a SOAP web service and records whether the reply matched
 * the stored userId. Premium checking runs in a fixed order: verifyPremiumInServerAsync calls
 * verifyPremiumInServer off the main thread, then verifyPremiumInServerResult on the main thread,
 * which may start getPremiumUser in the background and pass its JSON to FirebaseManager.
 */
package com.fentaza.exercises.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.fentaza_exercises_lib.R;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Wraps one Context and the default preference file resolved from it; setters mix commit, which
 * writes to disk before returning, and apply, which updates memory at once and writes to disk
 * later.
 */
public class PreferenceExerciseManager {

  /**
   * Default preference file for the constructor's context; the setShowTap and isShowTap methods
   * use the "Pregnant" file instead.
   */
  private SharedPreferences sp;
  private Context context;
  /**
   * Sent as the appId parameter by verifyPremiumInServer; syncProfile resolves its own value from
   * an integer resource instead of reading this field.
   */
  private int appID;

  public PreferenceExerciseManager(Context context) {
    this.context = context;
    this.sp = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public boolean isAuthenticated() {
    return sp.getBoolean("isAuthenticated", false);
  }

  /**
   * Same key that makes syncProfile and verifyPremiumInServer send userTypeId "2", but only when
   * the Facebook flag is false.
   */
  public boolean isAuthentucatedGPlus() {
    return sp.getBoolean("isAuthenticatedGPlus", false);
  }

  public boolean isAuthentucatedFB() {
    return sp.getBoolean("isAuthenticatedFB", false);
  }

  /**
   * The result is set before finish so RESULT_OK is the code delivered to the activity that
   * started this one.
   */
  public void setResultAndCloseActivity(Activity activity) {
    activity.setResult(Activity.RESULT_OK);
    activity.finish();
  }

  /**
   * Returns null until setFirebaseUserId has stored a value; preferencesLogOut does not clear this
   * key.
   */
  public String getFirebaseUserId() {
    return sp.getString("firebaseUserId", null);
  }

  public void setFirebaseUserId(String firebaseUserId) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("firebaseUserId", firebaseUserId);
    editor.apply();
  }

  /**
   * Stored as text in seconds; the matching Millis getter parses it with Integer.parseInt, so a
   * non-integer string makes that getter throw NumberFormatException.
   */
  public void setTiempoRutinas(String tiempo) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("workoutsRest", tiempo);
    editor.commit();
  }

  public void setTiempoCalentamiento(String tiempo) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("warmupRest", tiempo);
    editor.commit();
  }

  public void setTiempoEstiramiento(String tiempo) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("coolDownRest", tiempo);
    editor.commit();
  }


  public String getTiempoRutinas() {
    return sp.getString("workoutsRest", "10");
  }

  /**
   * Converts the stored seconds to milliseconds: the default "10" gives 10 * 1000 = 10000. Values
   * above 2147483 seconds overflow int.
   */
  public int getTiempoRutinasMillis() {
    return Integer.parseInt(sp.getString("workoutsRest", "10")) * 1000;
  }

  public String getTiempoCalentamiento() {
    return sp.getString("warmupRest", "10");
  }

  public int getTiempoCalentamientoMillis() {
    return Integer.parseInt(sp.getString("warmupRest", "10")) * 1000;
  }

  public String getTiempoEstiramiento() {
    return sp.getString("coolDownRest", "10");
  }

  public int getTiempoEstiramientoMillis() {
    return Integer.parseInt(sp.getString("coolDownRest", "10")) * 1000;
  }

  public void setName(String name) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("name", name);
    editor.commit();
  }

  public void setEmail(String email) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("email", email);
    editor.commit();
  }

  public String getName() {
    return sp.getString("name", null);
  }

  public String getEmail() {
    return sp.getString("email", null);
  }

  /**
   * Returns -1 when unset; preferencesLogOut removes the key, so after logout this reads -1 again
   * and syncProfile would send genderId "-1".
   */
  public int getGender() {
    return sp.getInt("gender", -1);
  }

  public float getHeight() {
    return sp.getFloat("height", 0);
  }

  public float getWeight() {
    return sp.getFloat("weight", 0);
  }

  public void setGoalWeight(float weight){
    SharedPreferences.Editor editor = sp.edit();
    editor.putFloat("goal_weight", weight);
    editor.commit();
  }
  public float getGoalWeight() {
    return sp.getFloat("goal_weight", 0);
  }

  /**
   * Defaults to true when unset; setHeightType is the only method here that writes the "isCm" key.
   */
  public boolean isCM() {
    return sp.getBoolean("isCm", true);
  }

  /**
   * Writes the same "isKg" key as setWeightType and setIsKG, so any of the three changes what isKG
   * returns.
   */
  public void setKg(boolean isKG) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("isKg", isKG);
    editor.commit();
  }

  public boolean isKG() {
    return sp.getBoolean("isKg", true);
  }

  public void setBirthday(String bday) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("birthday", bday);
    editor.commit();
  }

  public String getBirthday() {
    return sp.getString("birthday", null);
  }

  /**
   * Resets the account: auth flags go false, identity strings become empty, and unit, weight,
   * height and gender keys are removed so their getters fall back to true, true, 0, 0 and -1.
   * Routine settings are rewritten to fixed values such as numSeries "4" and numRepetition "12".
   * Keys such as birthday, goal_weight, firebaseUserId and expirationNoAdsYear are left untouched.
   * apply means the method returns before the disk write finishes.
   */
  public void preferencesLogOut() {
    SharedPreferences.Editor editor = this.sp.edit();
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
    editor.putString("numSeries", "4");
    editor.putString("numRepetition", "12");
    editor.putString("numTime", "10");
    editor.putString("numRepetitionTime", "15");
    editor.putString("unitySystem", "1");
    editor.remove("gender");
    //remove activities from calendar
    editor.putString("calendarItems.json", "");


    editor.apply();
  }

  /**
   * Clears noAdsYear once the current time is later than the stored expirationNoAdsYear in epoch
   * milliseconds. If no expiration is stored, it reads as 0, so a set noAdsYear flag is cleared at
   * the first call. A time exactly equal to the expiration keeps the flag.
   */
  public void reviewNoAdsYear() {
    boolean noAdsYear = this.sp.getBoolean("noAdsYear", false);
    if (noAdsYear) {
      Date dateExpiration = new Date(this.sp.getLong("expirationNoAdsYear", 0));
      Date dateNow = new Date(System.currentTimeMillis());

      if (dateNow.getTime() > dateExpiration.getTime()) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putBoolean("noAdsYear", false);
        editor.apply();
      }
    }
  }


  /**
   * doInBackground builds ten String-typed properties from stored preferences and calls the
   * createUpdateUserApp operation; onPostExecute then runs on the main thread and sets
   * "syncProfile" from the reply.
   */
  public void syncProfile() {
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        String result = null;
        // Re-reads the default preference file through context, which is the same file as the
        // outer sp field.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAuthenticatedFB = sp.getBoolean("isAuthenticatedFB", false);
        boolean isAuthenticatedGoogle = sp.getBoolean("isAuthenticatedGPlus", false);
        // Looks up the integer resource named appID at runtime. If no such resource exists,
        // getIdentifier returns 0 and getInteger throws Resources.NotFoundException inside the
        // background task.
        int appIDTmp = context.getResources().getIdentifier("appID", "integer",
                context.getPackageName());
        int appID = context.getResources().getInteger(appIDTmp);
        PropertyInfo[] properties = new PropertyInfo[10];
        properties[0] = new PropertyInfo();
        properties[0].setName("userId");
        properties[0].setValue(sp.getString("userId", ""));
        properties[0].setType(String.class);
        properties[1] = new PropertyInfo();
        properties[1].setName("userTypeId");
        // Facebook takes precedence if both auth flags are set; when neither is set the service
        // receives an empty userTypeId.
        if (isAuthenticatedFB) {
          properties[1].setValue("1");
        } else if (isAuthenticatedGoogle) {
          properties[1].setValue("2");
        } else {
          properties[1].setValue("");
        }
        properties[1].setType(String.class);
        properties[2] = new PropertyInfo();
        properties[2].setName("height");
        // Floats are sent via String.valueOf, so a stored 170f is sent as "170.0" and an unset
        // height as "0.0".
        properties[2].setValue(String.valueOf(sp.getFloat("height", 0)));
        properties[2].setType(String.class);
        properties[3] = new PropertyInfo();
        properties[3].setName("heightInCm");
        // Sent as "1" or "0"; an unset isCm counts as true and sends "1".
        if (sp.getBoolean("isCm", true)) {
          properties[3].setValue("1");
        } else {
          properties[3].setValue("0");
        }
        properties[3].setType(String.class);
        properties[4] = new PropertyInfo();
        properties[4].setName("weight");
        properties[4].setValue(String.valueOf(sp.getFloat("weight", 0)));
        properties[4].setType(String.class);
        properties[5] = new PropertyInfo();
        properties[5].setName("weightInGr");
        // Derived from the "isKg" flag, also defaulting to true and therefore "1".
        if (sp.getBoolean("isKg", true)) {
          properties[5].setValue("1");
        } else {
          properties[5].setValue("0");
        }
        properties[5].setType(String.class);
        //El genero es un entero
        properties[6] = new PropertyInfo();
        properties[6].setName("genderId");
        properties[6].setValue(String.valueOf(sp.getInt("gender", -1)));
        properties[6].setType(String.class);
        properties[7] = new PropertyInfo();
        properties[7].setName("appId");
        properties[7].setValue(String.valueOf(appID));
        properties[7].setType(String.class);
        properties[8] = new PropertyInfo();
        properties[8].setName("sParam");
        properties[8].setValue("YOUR_SYNC_PARAM");
        properties[8].setType(String.class);
        properties[9] = new PropertyInfo();
        properties[9].setName("sVer");
        properties[9].setValue("1");
        properties[9].setType(String.class);
        result = util.Utils.getWebServiceString("http://exerciseservices.fitness-host.example/services.asmx",
                "http://www.fitness-host.example/", "http://www.fitness-host.example/", "createUpdateUserApp", properties);

        return result;
      }

      @Override
      protected void onPostExecute(String result) {
        // Uses the outer field sp, the same default file that doInBackground read.
        SharedPreferences.Editor editor = sp.edit();
        // Success requires the reply to equal the stored userId exactly: with userId "abc" a reply
        // of "abc" stores true, while null, "" or any other text stores false.
        if (result == null) {
          editor.putBoolean("syncProfile", false);
        } else if (result.compareTo(sp.getString("userId", "")) == 0) {
          editor.putBoolean("syncProfile", true);
        } else {
          editor.putBoolean("syncProfile", false);
        }
        editor.commit();
      }

    }.execute();
  }

  public void setGender(int gender) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putInt("gender", gender);
    editor.commit();
  }

  public void setHeight(float height) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putFloat("height", height);
    editor.commit();
  }

  public void setHeightType(boolean cmUnit) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("isCm", cmUnit);
    editor.commit();
  }

  public void setWeight(float weight) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putFloat("weight", weight);
    editor.commit();
  }

  public void setWeightType(boolean weightKG) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("isKg", weightKG);
    editor.commit();
  }

  /**
   * Passing false removes "noAdsYear" rather than storing false; getPremium reads both cases as
   * false.
   */
  public void setPremium(boolean premium) {
    SharedPreferences.Editor editor = this.sp.edit();

    if(premium==true) {
      editor.putBoolean("noAdsYear", premium);
    }else{
      editor.remove("noAdsYear");
    }
      editor.apply();
  }

  /**
   * Reads "noAdsYear", not the "isPremium" key that verifyPremiumInServerResult writes, so the two
   * can differ.
   */
  public boolean getPremium(){
    boolean noadsyear=sp.getBoolean("noAdsYear", false);
    return noadsyear;
  }

  public boolean getPremiumFirebase(){
    boolean premium= sp.getBoolean("isPremiumFirebase",false);
    return premium;
  }

  public void setBabyName(String name) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putString("babyName", name);
    editor.commit();
  }

  public String getBabyName() {
    return this.sp.getString("babyName", "");
  }

  public void setIMC(int imcLevel) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putInt("imcLevel", imcLevel);
    editor.commit();
  }

  /**
   * Returns 0 when setIMC has never been called.
   */
  public int getIMC() {
    return sp.getInt("imcLevel", 0);
  }

  public void setDueDate(String dueDate) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putString("dueDate", dueDate);
    editor.commit();
  }

  public String getDueDate() {
    return this.sp.getString("dueDate", "");
  }

  public void setDatabaseVersion(int databaseVersion){
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putInt("databaseVersion", databaseVersion);
    editor.apply();
  }
  /**
   * The value is stored with putInt and must be read with getInt, because getLong on an int entry
   * throws ClassCastException; the int is then widened to long.
   */
  public long getDatabaseVersion(){
    return sp.getInt("databaseVersion", 0);
  }


  /**
   * Each of the nine monthly weights has its own key ("weight_month_1" to "weight_month_9") and
   * reads 0 until set; preferencesLogOut clears none of them.
   */
  public float getWeightMonth1() {
    return this.sp.getFloat("weight_month_1", 0);
  }

  public void setWeightMonth1(float weight1) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putFloat("weight_month_1", weight1);
    editor.commit();
  }

  public float getWeightMonth2() {
    return this.sp.getFloat("weight_month_2", 0);
  }

  public void setWeightMonth2(float weight2) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putFloat("weight_month_2", weight2);
    editor.commit();
  }

  public float getWeightMonth3() {
    return this.sp.getFloat("weight_month_3", 0);
  }

  public void setWeightMonth3(float weight3) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putFloat("weight_month_3", weight3);
    editor.commit();
  }

  public float getWeightMonth4() {
    return this.sp.getFloat("weight_month_4", 0);
  }

  public void setWeightMonth4(float weight4) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putFloat("weight_month_4", weight4);
    editor.commit();
  }

  public float getWeightMonth5() {
    return this.sp.getFloat("weight_month_5", 0);
  }

  public void setWeightMonth5(float weight5) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putFloat("weight_month_5", weight5);
    editor.commit();
  }

  public float getWeightMonth6() {
    return this.sp.getFloat("weight_month_6", 0);
  }

  public void setWeightMonth6(float weight6) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putFloat("weight_month_6", weight6);
    editor.commit();
  }

  public float getWeightMonth7() {
    return this.sp.getFloat("weight_month_7", 0);
  }

  public void setWeightMonth7(float weight7) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putFloat("weight_month_7", weight7);
    editor.commit();
  }

  public float getWeightMonth8() {
    return this.sp.getFloat("weight_month_8", 0);
  }

  public void setWeightMonth8(float weight8) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putFloat("weight_month_8", weight8);
    editor.commit();
  }

  public float getWeightMonth9() {
    return this.sp.getFloat("weight_month_9", 0);
  }

  public void setWeightMonth9(float weight9) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putFloat("weight_month_9", weight9);
    editor.commit();
  }


  /**
   * Writes to the private "Pregnant" file, not sp. Passing false removes the key, and
   * isShowTapHome reads a missing key as false, so both paths read back the same. The other three
   * tap-target pairs below follow the same pattern in that file.
   */
  public void setShowTapHome(boolean state) {
    SharedPreferences sPref = this.context.getSharedPreferences("Pregnant", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sPref.edit();

    if(state==true) {
      editor.putBoolean("tap_target_home", state);
    }else{
      editor.remove("tap_target_home");
    }
    editor.apply();
  }

  public boolean isShowTapHome() {
    SharedPreferences sPref = this.context.getSharedPreferences("Pregnant", Context.MODE_PRIVATE);
    return sPref.getBoolean("tap_target_home", false);
  }

  public void setShowTapContadorPatadas(boolean state) {
    SharedPreferences sPref = this.context.getSharedPreferences("Pregnant", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sPref.edit();

    if(state==true) {
      editor.putBoolean("tap_target_contador_patadas", state);
    }else{
      editor.remove("tap_target_contador_patadas");
    }
    editor.apply();
  }

  public boolean isShowTapContadorPatadas() {
    SharedPreferences sPref = this.context.getSharedPreferences("Pregnant", Context.MODE_PRIVATE);
    return sPref.getBoolean("tap_target_contador_patadas", false);
  }

  public void setShowTapControlPeso(boolean state) {
    SharedPreferences sPref = this.context.getSharedPreferences("Pregnant", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sPref.edit();

    if(state==true) {
      editor.putBoolean("tap_target_control_peso", state);
    }else{
      editor.remove("tap_target_control_peso");
    }
    editor.apply();
  }

  public boolean isShowTapControlPeso() {
    SharedPreferences sPref = this.context.getSharedPreferences("Pregnant", Context.MODE_PRIVATE);
    return sPref.getBoolean("tap_target_control_peso", false);
  }

  public void setShowTapGaleria(boolean state) {
    SharedPreferences sPref = this.context.getSharedPreferences("Pregnant", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sPref.edit();

    if(state==true) {
      editor.putBoolean("tap_target_galeria", state);
    }else{
      editor.remove("tap_target_galeria");
    }
    editor.apply();
  }

  public boolean isShowTapGaleria() {
    SharedPreferences sPref = this.context.getSharedPreferences("Pregnant", Context.MODE_PRIVATE);
    return sPref.getBoolean("tap_target_galeria", false);
  }

  /**
   * commit makes the flag durable before returning; getPremiumFirebase reads it and
   * clearPremiumPreferences removes it.
   */
  public void setPremiumFirebase(boolean premium) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("isPremiumFirebase", premium);    editor.commit();
  }

  public void setPurchaseValidated(boolean purchaseValidated){
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("purchaseValidated", purchaseValidated);
    editor.apply();
  }

  /**
   * Takes epoch milliseconds, the unit reviewNoAdsYear compares against. The value -1 removes the
   * key, after which reviewNoAdsYear treats the expiration as 0.
   */
  public void setExpirationDate(long expirationDate){
    SharedPreferences.Editor editor = this.sp.edit();
    if(expirationDate != -1)
      editor.putLong("expirationNoAdsYear", expirationDate);
    else
      editor.remove("expirationNoAdsYear");
    editor.apply();
  }

  /**
   * A third writer of "isKg", with the same effect as setKg and setWeightType.
   */
  public void setIsKG(boolean isKG){
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("isKg", isKG);
    editor.commit();
  }

  /**
   * Removes the premium-related keys but not "noAdsYear", so getPremium's result is unchanged by
   * this call.
   */
  public void clearPremiumPreferences(){
    SharedPreferences.Editor editor = this.sp.edit();
    editor.remove("isPremiumByHours");
    editor.remove("isPremium");
    editor.remove("isPremiumFirebase");
    editor.remove("expirationNoAdsYear");
    editor.remove("purchaseValidated");
    editor.apply();
  }

  /**
   * The request uses the context argument, but verifyPremiumInServerResult, which runs in
   * onPostExecute on the main thread, uses the field context for its Toast and preferences.
   */
  public void verifyPremiumInServerAsync(final Context context){
    new AsyncTask<Void, String, String>() {
      @Override
      protected String doInBackground(Void... params) {
        String userPremium="";

        userPremium = verifyPremiumInServer(context);

        return userPremium;
      }

      @Override
      protected void onPostExecute(String s) {
        super.onPostExecute(s);
        verifyPremiumInServerResult(s);
      }

    }.execute();
  }

  /**
   * Returns the raw reply of the verifyPremiumUserApp operation. verifyPremiumInServerResult reads
   * that reply as an optional yyyyMMdd date. The call runs on the caller's thread, and inside this
   * class it is invoked only from doInBackground.
   */
  public String verifyPremiumInServer(final Context context){
    String premiumServerDate = "";
    SharedPreferences sp =
        PreferenceManager.getDefaultSharedPreferences(context);
    boolean isAuthenticatedFB = sp.getBoolean("isAuthenticatedFB", false);
    boolean isAuthenticatedGoogle = sp.getBoolean("isAuthenticatedGPlus", false);
    String userId = sp.getString("userId", "");
    // Five properties, all typed String; userTypeId follows the same Facebook-then-Google rule as
    // syncProfile.
    PropertyInfo[] properties = new PropertyInfo[5];
    properties[0] = new PropertyInfo();
    properties[0].setName("userId");
    properties[0].setValue(userId);
    properties[0].setType(String.class);
    properties[1] = new PropertyInfo();
    properties[1].setName("userTypeId");
    if (isAuthenticatedFB) {
      properties[1].setValue("1");
    } else if (isAuthenticatedGoogle) {
      properties[1].setValue("2");
    } else {
      properties[1].setValue("");
    }
    properties[1].setType(String.class);
    properties[2] = new PropertyInfo();
    properties[2].setName("appId");
    properties[2].setValue(String.valueOf(appID));
    properties[2].setType(String.class);
    properties[3] = new PropertyInfo();
    properties[3].setName("sParam");
    properties[3].setValue("YOUR_PREMIUM_PARAM");
    properties[3].setType(String.class);
    properties[4] = new PropertyInfo();
    properties[4].setName("sVer");
    properties[4].setValue("1");
    properties[4].setType(String.class);
    premiumServerDate = util.Utils.getWebServiceString("http://exerciseservices.fitness-host.example/services.asmx",
        "http://www.fitness-host.example/", "http://www.fitness-host.example/", "verifyPremiumUserApp", properties);

    return premiumServerDate;
  }

  /**
   * Performs a plain HTTP GET and returns the body. It returns an empty string on any status other
   * than 200 or 201, on an empty body, or when a MalformedURLException or IOException is caught
   * and logged.
   */
  public String getPremiumUser(final Context context){
    SharedPreferences sp =
        PreferenceManager.getDefaultSharedPreferences(context);
    boolean isAuthenticatedFB = sp.getBoolean("isAuthenticatedFB", false);
    boolean isAuthenticatedGoogle = sp.getBoolean("isAuthenticatedGPlus", false);
    String userId = sp.getString("userId", "");

    HttpURLConnection urlConnection = null;
    String response = "";

    try {
      URL url = null;
      String urlAddress = null;



      // Unlike the SOAP calls, this request has no empty case: every user who is not a Facebook
      // user is sent as type "2".
      String authUserTypeId = "";
      if (isAuthenticatedFB) {
        authUserTypeId = "1";
      } else {
        authUserTypeId = "2";
      }
      urlAddress = "http://premiumservices.fitness-host.example/services.asmx/getPremiumUserData?userId=" + userId
          + "&userTypeId=" + authUserTypeId + "&appId=1&sParam=YOUR_PREMIUM_PARAM&sVer=1";
      url = new URL(urlAddress);

      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestMethod("GET");

      // Accept-Encoding identity asks for an uncompressed body, so the stream can be read straight
      // as text.
      urlConnection.setRequestProperty("Content-length", "0");
      urlConnection.setRequestProperty("Accept-Encoding", "identity");
      urlConnection.setUseCaches(false);
      urlConnection.setAllowUserInteraction(false);
      // Connect and read each time out after 10 seconds, which surfaces as an IOException and
      // yields an empty response.
      urlConnection.setConnectTimeout(10000);
      urlConnection.setReadTimeout(10000);

      urlConnection.connect();

      int responseCode = urlConnection.getResponseCode();

      if (responseCode == HttpURLConnection.HTTP_OK
          || responseCode == HttpURLConnection.HTTP_CREATED) {
        BufferedReader in = new BufferedReader(new InputStreamReader(
            urlConnection.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line = "";

        // readLine strips line endings, and the loop adds "\n" back, so the lines "a" and "b"
        // become "a\nb\n".
        while ((line = in.readLine()) != null) {
          sb.append(line + "\n");
        }

        in.close();

        if (sb.toString() != null && !sb.toString().isEmpty()) {
          response = sb.toString();
        }
      }
    } catch (MalformedURLException ex) {
      java.util.logging.Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      java.util.logging.Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    } finally {
      // Runs on both success and failure so the connection is always released; an exception from
      // disconnect is logged and swallowed.
      if (urlConnection != null) {
        try {
          urlConnection.disconnect();
        } catch (Exception ex) {
          java.util.logging.Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
      }
    }
    return response;
  }

  /**
   * Handles three cases by content. An empty or single-space reply only calls
   * FirebaseManager.verifyPremium. A reply of four characters or fewer removes "isPremium" before
   * that call. A longer reply is parsed as a date to decide whether the user is premium.
   */
  public void verifyPremiumInServerResult(String xmlPremiumServerDate){
    SharedPreferences host = PreferenceManager.getDefaultSharedPreferences(context);
    final SharedPreferences.Editor editor = host.edit();

    if (!xmlPremiumServerDate.isEmpty() && xmlPremiumServerDate.compareTo(" ") != 0) {
      if(xmlPremiumServerDate.length() > 4){
        // Starts at epoch 0, so an unparseable reply falls into the expired branch below.
        Date todayDate = new Date(0);
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date dateObject = null;
        try {
          // SimpleDateFormat.parse reads from the start and ignores trailing text, so "20301231"
          // followed by a newline parses as 31 December 2030 at local midnight.
          dateObject = formatter.parse(xmlPremiumServerDate);
          todayDate = dateObject;
        } catch (ParseException e) {
        }

        // The date must be strictly later than now, compared in milliseconds.
        if (todayDate.getTime() > (new Date()).getTime()) {
          // The flag, the expiration and the Toast are written only when "isPremium" flips from
          // unset to true, so a later server date does not refresh "expirationNoAdsYear" while the
          // flag stays set.
          if(!host.getBoolean("isPremium", false)){
            editor.putBoolean("isPremium", true);
            editor.putLong("expirationNoAdsYear",todayDate.getTime());
            editor.apply();

            Toast.makeText(context, context.getText(R.string.paymentFound), Toast.LENGTH_LONG).show();
            ((FentazaBaseApp) context.getApplicationContext()).setShowPublicity(false);
          }
          // Starts every time the server date is in the future, whether or not "isPremium" was
          // already set.
          new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {

              String userPremium="";
              userPremium = getPremiumUser(context);

              return userPremium;
            }

            @Override
            protected void onPostExecute(String s) {
              super.onPostExecute(s);
              // Expects a JSON object whose "UserDataXa" member holds "OrderId" and
              // "PurchaseDate". A missing key or malformed JSON throws JSONException, which is
              // printed and ignored, so nothing is saved.
              if(!s.isEmpty()){
                try {
                  JSONObject jsonPremiumUser=new JSONObject(s);
                  jsonPremiumUser = jsonPremiumUser.getJSONObject("UserDataXa");

                  FirebaseManager.saveOldPurchase(jsonPremiumUser.getString("OrderId"), jsonPremiumUser.getString("PurchaseDate"));

                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }

          }.execute();
        } else {
          // An expired date removes "isPremium" with a synchronous commit before
          // FirebaseManager.verifyPremium is called.
          editor.remove("isPremium");
          editor.commit();
          FirebaseManager.verifyPremium(true, null);
        }
      } else {
        editor.remove("isPremium");
        editor.commit();
        FirebaseManager.verifyPremium(true, null);
      }
    } else {
      FirebaseManager.verifyPremium(true, null);
    }
  }

  public void setWeightInitial(float weight) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putFloat("initialWeight", weight);
    editor.apply();
  }

  /**
   * Returns 0 when setWeightInitial has never run.
   */
  public float getWeightInitial() {
    return this.sp.getFloat("initialWeight",0);
  }

  /* Start Sync */
  public void setIsMigratedClientProfileData(Boolean isMigrated) {
    // All sync flags default to false. Because each setter takes a boxed Boolean, passing null
    // throws NullPointerException when it is unboxed for putBoolean.
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("isMigratedProfileData", isMigrated);
    editor.apply();
  }

  public boolean getIsMigratedClientProfileData() {
    return this.sp.getBoolean("isMigratedProfileData",false);
  }

  public void setIsSyncProfileData(Boolean isSync) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("isSyncProfileData", isSync);
    editor.apply();
  }

  public boolean getIsSyncProfileData() {
    return this.sp.getBoolean("isSyncProfileData",false);
  }

  public void setIsSyncKicks(Boolean isSyncKicks) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("isSyncKicks", isSyncKicks);
    editor.apply();
  }

  public boolean getIsSyncKicks() {
    return this.sp.getBoolean("isSyncKicks",false);
  }

  public void setIsSyncPhotos(Boolean isSyncPhotos) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("isSyncPhotos", isSyncPhotos);
    editor.apply();
  }

  public boolean getIsSyncPhotos() {
    return this.sp.getBoolean("isSyncPhotos",false);
  }

  public void setIsSyncAlarms(Boolean isSyncAlarms) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("isSyncAlarms", isSyncAlarms);
    editor.apply();
  }

  public boolean getIsSyncAlarms() {
    return this.sp.getBoolean("isSyncAlarms",false);
  }

  public void setIsSyncProfileEmail(Boolean isSyncProfileEmail) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("isSyncProfileEmail", isSyncProfileEmail);
    editor.apply();
  }

  public boolean getIsSyncProfileEmail() {
    return this.sp.getBoolean("isSyncProfileEmail",false);
  }

  public void setIsSyncProfileToken(Boolean isSyncProfileToken) {
    SharedPreferences.Editor editor = this.sp.edit();
    // The stored key is "isSyncProfileTokenAndroid", not the method name, so other readers must
    // use this exact string.
    editor.putBoolean("isSyncProfileTokenAndroid", isSyncProfileToken);
    editor.apply();
  }

  public boolean getIsSyncProfileToken() {
    return this.sp.getBoolean("isSyncProfileTokenAndroid",false);
  }

  public void setIsSyncHistory(Boolean isSyncHistory) {
    SharedPreferences.Editor editor = this.sp.edit();
    // Stored under "isSyncProfileHistory"; the routine flag below likewise uses
    // "isSyncProfileRoutine".
    editor.putBoolean("isSyncProfileHistory", isSyncHistory);
    editor.apply();
  }

  public boolean getIsSyncHistory() {
    return this.sp.getBoolean("isSyncProfileHistory",false);
  }

  public void setIsSyncRoutine(Boolean isSyncRoutine) {
    SharedPreferences.Editor editor = this.sp.edit();
    editor.putBoolean("isSyncProfileRoutine", isSyncRoutine);
    editor.apply();
  }

  public boolean getIsSyncRoutine() {
    return this.sp.getBoolean("isSyncProfileRoutine",false);
  }
}

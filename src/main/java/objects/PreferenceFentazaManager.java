/*
 * Wraps the app's default SharedPreferences so screens read and write session data under fixed
 * keys: weight and unit, sync date, first-open and favorites flags, user identity, sign-in
 * provider flags, a token and a cached profile image. Getters pass a fallback when a key is
 * absent, so callers get false, true, an empty string, null or the epoch instead of an error. Some
 * setters use commit and others apply. preferencesLogOut resets the identity and sign-in keys in
 * one batch.
 */
package objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreferenceFentazaManager {
    /**
     * The one preference store that every getter and setter here reads or writes.
     */
    private SharedPreferences sp;
    /**
     * Kept so getImageUser can fetch the same default preferences again from it.
     */
    private Context context;

    public PreferenceFentazaManager(Context context){
        this.context = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null when no weight was ever stored, so callers must check before using it.
     */
    public String getWeight(){
        return sp.getString("weight",null);
    }

    /**
     * Defaults to true, so kilograms are assumed until false is written under "isKg".
     */
    public boolean isKG(){
        return sp.getBoolean("isKg", true);
    }

    public void setDateSyncStatus(Date date){
        // Grabamos los datos en las preferencias
        SharedPreferences.Editor editor = sp.edit();
        // Same pattern and locale as the parser in getDateSyncStatus; changing one without the
        // other makes stored dates unparseable, and those then fall back to the epoch. Locale.US
        // keeps the digits and separators the same whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        editor.putString("syncDate", format.format(date));
        // commit blocks until the value is written, unlike the apply used by setName and setToken.
        editor.commit();
    }

    public boolean isFavoritesFirebase(){
        return sp.getBoolean("isFavoritesFirebase", false);
    }

    public void setFavoritesFirebase(boolean favoritesFirebase){
        // Grabamos los datos en las preferencias
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFavoritesFirebase", favoritesFirebase);
        editor.commit();
    }

    public boolean isFirstOpen(){
        // Defaults to true, so a fresh install reports a first open until setFirstOpen(false) is
        // stored.
        return sp.getBoolean("firstOpen", true);
    }

    public void setFirstOpen(boolean firstOpen){
        // Grabamos los datos en las preferencias
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("firstOpen", firstOpen);
        editor.commit();
    }

    /**
     * Returns Date(0) when no sync date is stored or it fails to parse, so the result is never
     * null and any real sync date compares later than it.
     */
    public Date getDateSyncStatus(){
        Date fechaSincro = new Date(0);
        String fecha = sp.getString("syncDate","");
        if (!fecha.isEmpty()){
            SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                fechaSincro = formateador.parse(fecha);
            } catch (Exception e) {
                // A parse failure is only logged; fechaSincro keeps its epoch value.
                e.printStackTrace();
            }
        }
        return  fechaSincro;
    }

    public String getUserId(){
        return sp.getString("userId", "");
    }

    public String getFirebaseUserID(){
        return sp.getString("firebaseUserId", "");
    }

    public void setName(String name){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", name);
        // apply updates the in-memory value at once, so getName sees the new name immediately
        // while the disk write happens in the background.
        editor.apply();
    }

    public String getName(){
        return sp.getString("name", "");
    }

    public String getEmail(){
        return  sp.getString("email", "");
    }

    public boolean isAuthenticated(){
        // All four sign-in flags default to false, and preferencesLogOut sets each of them back to
        // false.
        return sp.getBoolean("isAuthenticated",false);
    }

    public boolean isAuthentucatedGPlus(){
        return sp.getBoolean("isAuthenticatedGPlus",false);
    }

    public boolean isAuthentucatedFB(){
        return sp.getBoolean("isAuthenticatedFB",false);
    }

    public boolean isAuthentucatedAnonymous() {
        return sp.getBoolean("isAuthenticatedAnonymous",false);
    }

    public void setToken(String token){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token_firebase_android",token);
        editor.apply();
    }

    public String getToken(){
        // Unlike the other string getters here, this one yields null rather than an empty string
        // when nothing is stored.
        return sp.getString("token_firebase_android",null);
    }

    public boolean isSyncToken(){
        return sp.getBoolean("syncToken", false);
    }

    public void setSyncToken(boolean syncTokenFirebase){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("syncToken", syncTokenFirebase);
        editor.commit();
    }

    /**
     * All resets go through one editor and one commit, so they are written together. Strings are
     * set to empty rather than removed, so getName and getEmail return "" either way and
     * getImageUser treats the image as absent; only "favorites_station" is removed outright.
     */
    public void preferencesLogOut(){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isAuthenticated", false);
        editor.putBoolean("isAuthenticatedFB",false);
        editor.putBoolean("isAuthenticatedGPlus",false);
        editor.putBoolean("isAuthenticatedAnonymous",false);
        editor.putString("name","");
        editor.putString("email","");
        editor.putString("phone", "");
        editor.putString("imgUser", "");
        editor.putBoolean("terms",false);
        editor.putBoolean("isPremium", false);
        editor.putBoolean("validatingEmail",false);
        editor.putBoolean("emailValidated",false);
        editor.remove("favorites_station");
        editor.commit();
    }

    /**
     * Decodes the Base64 "imgUser" string, which the profile screen writes, back into a Bitmap. It
     * returns null when the value is empty, and BitmapFactory also yields null for bytes it cannot
     * decode.
     */
    public Bitmap getImageUser() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String previouslyEncodedImage = prefs.getString("imgUser", "");
        Bitmap bitmap = null;
        // An empty string marks "no image", which is the value preferencesLogOut writes.
        if (!previouslyEncodedImage.equalsIgnoreCase("")) {
            byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return bitmap;
    }

}

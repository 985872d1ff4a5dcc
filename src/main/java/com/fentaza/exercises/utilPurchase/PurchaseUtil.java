/*
 * Drives the server side of an in-app purchase. consumeProduct sends the purchase order ID, the
 * stored user ID and the user type to a SOAP web service on a background thread while a progress
 * dialog shows. Only when the reply is not blank does it ask the billing helper to consume the
 * purchase. The consume callback then records the purchase, stores a one-year no-ads flag and its
 * expiry in default shared preferences, turns publicity off in the application object and returns
 * to the home activity. On each failure path the calling activity is finished unless the flow
 * started from the splash screen.
 */
package com.fentaza.exercises.utilPurchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.objects.UserData;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;

import util.Utils;

public class PurchaseUtil {

    /**
     * Used for preferences and toasts, and cast to FentazaBaseApp on success, so it must be the
     * application object.
     */
    Context appContext;

    /**
     * Hosts the progress dialog and starts the home activity; it is cast to Activity to finish it
     * when fromSplash is false.
     */
    Context activityContext;

    /**
     * Activity opened after a successful consume; null skips that step.
     */
    private Class<?> homeClass;

    int appID;

    /**
     * Billing helper; the consume callback treats a null value as disposed and quits.
     */
    IabHelper mHelper;

    String msgValidatingPayment;

    String msgValidatedPayment;

    String msgError;

    /**
     * When true, failure paths leave the current screen open instead of finishing it.
     */
    boolean fromSplash;

    public PurchaseUtil(Context appContext, Context activityContext, Class<?> homeClass, int appID,
                        IabHelper mHelper,
                        String msgValidatingPayment, String msgError, String msgValidatedPayment, boolean fromSplash) {
        this.appContext = appContext;
        this.activityContext = activityContext;
        this.homeClass = homeClass;
        this.appID = appID;
        this.mHelper = mHelper;
        this.msgValidatingPayment = msgValidatingPayment;
        this.msgValidatedPayment = msgValidatedPayment;
        this.msgError = msgError;
        this.fromSplash = fromSplash;
    }


    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Runs after consumeAsync completes. On success, c.add(Calendar.YEAR, 1) keeps the month,
        // day and time, so the stored expiry is the same moment one year later, in epoch
        // milliseconds.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null){
                if(!fromSplash) {
                    ((Activity) activityContext).finish();
                }
                return;
            }

            if (result.isSuccess()) {
                FirebaseManager.savePurchase(purchase);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor edPref = settings.edit();
                edPref.putBoolean("noAdsYear", true);
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.YEAR, 1);
                edPref.putLong("expirationNoAdsYear", c.getTimeInMillis());
                // commit writes synchronously, so both flags are stored before the toast and the
                // navigation run.
                edPref.commit();
                ((FentazaBaseApp) appContext).setShowPublicity(false);
                Toast.makeText(appContext, msgValidatedPayment, Toast.LENGTH_LONG).show();
                // Go to main activity
                if(homeClass != null) {
                    Intent intent = new Intent(activityContext, homeClass);
                    // CLEAR_TOP removes any activities above an existing home instance, so Back
                    // does not lead into the purchase screens again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activityContext.startActivity(intent);
                    Log.d(TAG, "End consumption flow.");
                }
            }
            else {
                Log.d(TAG, "Error while consuming: " + result);
                if(!fromSplash) {
                    ((Activity) activityContext).finish();
                }
            }
        }
    };

    private static final String TAG = "PurchaseUtil";



    /**
     * The user type is "2" when isAuthenticatedGPlus is set and "1" otherwise. If no userId is
     * stored, the empty default skips the task, and no dialog, server call or consume happens.
     */
    public void consumeProduct(final Purchase purchase, final String _urlWS, final String _namespaceWS, final String _soapActionWS){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        String UserTypeId = settings.getBoolean("isAuthenticatedGPlus", false) == true ? "2" : "1";
        final UserData userData = new UserData( settings.getString("userId", ""), UserTypeId );

        AsyncTask<UserData, Void, String> getStringData = new AsyncTask<UserData, Void, String>(){
            private ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(activityContext);
                dialog.setCancelable(true);
                dialog.setMessage(msgValidatingPayment);
                dialog.show();
            }

            @Override
            protected String doInBackground(UserData... users) {
                UserData user = users[0];
                PropertyInfo pUserId =new PropertyInfo();
                pUserId.setName("userId");
                pUserId.setValue(user.UserId);
                pUserId.setType(String.class);

                PropertyInfo pUserTypeId =new PropertyInfo();
                pUserTypeId.setName("userTypeId");
                pUserTypeId.setValue(user.UserTypeId);
                pUserTypeId.setType(String.class);

                PropertyInfo pOrderId =new PropertyInfo();
                pOrderId.setName("extraData");
                pOrderId.setValue(purchase.getOrderId());
                pOrderId.setType(String.class);

                PropertyInfo pAppID =new PropertyInfo();
                pAppID.setName("appId");
                pAppID.setValue(appID);
                pAppID.setType(String.class);


                PropertyInfo pVerifyCode=new PropertyInfo();
                pVerifyCode.setName("sParam");
                pVerifyCode.setValue("VERIFY_CODE_PLACEHOLDER");
                pVerifyCode.setType(String.class);

                PropertyInfo pAdsVersion=new PropertyInfo();
                pAdsVersion.setName("sVer");
                pAdsVersion.setValue("1");
                pAdsVersion.setType(String.class);

                // Calls createPremiumUserExtraApp with six named string parameters; the order ID
                // is sent under the name extraData. The returned text is what onPostExecute
                // checks.
                return Utils.getWebServiceString(_urlWS, _namespaceWS, _soapActionWS, "createPremiumUserExtraApp", new PropertyInfo[]{pUserId, pUserTypeId, pOrderId, pAppID, pVerifyCode, pAdsVersion });
            }

            @Override
            protected void onPostExecute(String result) {
                // The outer catch turns any exception in this block, such as one from a null
                // reply, into the error toast and the usual finish.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            // dismiss can throw if the dialog's window is already gone; ignoring
                            // that lets the reply still be handled.
                            dialog.dismiss();
                        }
                        catch (Exception ex) {

                        }
                    }
                    // An empty reply or one of a single space counts as a rejection; any other
                    // text lets consumption go ahead.
                    if (result.isEmpty() || result.equals(" ")) {
                        Toast.makeText(appContext, msgError, Toast.LENGTH_LONG).show();
                        if(!fromSplash) {
                            ((Activity) activityContext).finish();
                        }
                    }
                    else {
                        // consume the product
                        try {
                            // The purchase is consumed only after the server accepted it, so when
                            // the server rejects it the purchase stays unconsumed.
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.d(TAG, "Error consuming product. Another async operation in progress.");
                            if(!fromSplash) {
                                ((Activity) activityContext).finish();
                            }
                            return;
                        }
                    }
                }
                catch(Exception ex) {
                    Toast.makeText(appContext, msgError, Toast.LENGTH_LONG).show();
                    if(!fromSplash) {
                        ((Activity) activityContext).finish();
                    }
                }
            }
        };

        // execute runs doInBackground off the UI thread, while onPreExecute and onPostExecute run
        // on the UI thread.
        if(!userData.UserId.isEmpty()) {
            getStringData.execute(userData);
        }
    }



    /**
     * Only clears the app-wide publicity flag if it is set. Unlike the consume path, it writes
     * nothing to preferences here.
     */
    public static void savePurchaseByVideoAds(Context context){

        FentazaBaseApp fentazaBaseApp = (FentazaBaseApp)context.getApplicationContext();
        if( fentazaBaseApp.getShowPublicity()){
            fentazaBaseApp.setShowPublicity(false);
        }
    }



    /**
     * Verifies the developer payload of a purchase.
     */
    public static boolean verifyDeveloperPayload(Purchase p, Context context) {
        // Accepts the purchase only when its payload equals the stored userId; with no stored
        // user, the payload is compared with "NO_USER".
        String payload = p.getDeveloperPayload();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = settings.getString("userId", "NO_USER");
        if(payload.equals(userId)){
            return true;
        }
        else
            return false;
    }



}

/*
 * Bundles helpers for an Android app that need a Context or only static data. An instance is built
 * from a Context. At construction it records once whether an active, validated network exists,
 * then uses the context to build banner ad views, a random promo image with a click action, and
 * self-dismissing messages. isFullyConnected skips its HTTP probe whenever that recorded flag is
 * false. Static methods cover default SharedPreferences keys ("isRate", "flag", "ingreso",
 * "login_email"), a chained rating dialog, SOAP calls, feedback email intents, and dp and list
 * measurements.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.fentaza.leositesbase_lib.R;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Utils {

    static Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * Used to create every view built by the instance methods. obtainAdMobAd casts it to Activity,
     * so that method needs an Activity here.
     */
    private final Context mActivity;
    /**
     * Set only by the constructor and never refreshed, so it describes the network at construction
     * time.
     */
    public Boolean bNetwork = false;


    /**
     * Reads the versionCode of the app's own package. Returns 0 if the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Sets bNetwork to true only when the active network reports connected. On API 23 and above it
     * must also report both the INTERNET and VALIDATED capabilities; below 23, being connected is
     * enough. Any exception, such as a null service, leaves the flag false.
     */
    public Utils(Context mActivity) {
        this.mActivity = mActivity;
        try {
            ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isConnected()){
                // getActiveNetwork and getNetworkCapabilities exist only from API 23, so older
                // devices take the simpler branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                    bNetwork = capabilities != null &&
                            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }else{
                    bNetwork = true;
                }
            }
        } catch (Exception e) {
            bNetwork = false;
        }
    }


    /**
     * Builds a fixed BANNER-size view for the given unit, full width and centered. No ad request
     * is made here, so the caller must load it. The LinearLayout params assume a LinearLayout
     * parent.
     */
    public PublisherAdView obtainAd(String adUnit) {
        PublisherAdView mPublisherAdView = new PublisherAdView(mActivity);
        mPublisherAdView.setAdUnitId(adUnit);
        mPublisherAdView.setAdSizes(AdSize.BANNER);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mPublisherAdView.setLayoutParams(lp);

        return mPublisherAdView;
    }

    /**
     * Uses the anchored adaptive size for the current screen width. A non-Activity context makes
     * the cast throw ClassCastException.
     */
    public AdView obtainAdMobAd(String adUnit) {
        AdView adView = new AdView(mActivity);
        adView.setAdUnitId(adUnit);
        adView.setAdSize(getAdSize((Activity)mActivity));

        LinearLayout.LayoutParams lp;
        // Units containing this digit run get the fixed height from the ad_banner_height
        // dimension. All others wrap their content.
        if (adUnit.contains("8725276799")) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActivity.getResources().getDimensionPixelSize(R.dimen.ad_banner_height));
        }else{
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        adView.setLayoutParams(lp);

        return adView;
    }

    /**
     * Converts the full display width from pixels to dp and truncates. For example, 1080 px at
     * density 2.75 gives 392.7, which becomes 392 dp. The width is the screen's, not the parent
     * container's.
     */
    private AdSize getAdSize(Activity mcontext) {
        Display display = ((WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;
        float widthPixels = metrics.widthPixels;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mcontext, adWidth);
    }

    /**
     * x and y are passed to AdSize as width and height in dp.
     */
    public AdView obtainAdMobAdNativeSize(String adUnit,int x,int y) {
        AdView adView = new AdView(mActivity);
        AdSize normalSize = new AdSize(x, y);
        adView.setAdSize(normalSize);
        adView.setAdUnitId(adUnit);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        adView.setLayoutParams(lp);

        return adView;
    }

    /**
     * Returns a 320x50 dp image stretched with FIT_XY. It picks one entry from the app's parallel
     * drawable and target arrays, which must be index-aligned, and sets a click action from the
     * chosen target. If the drawable array is null, the view has no image and no listener.
     */
    public ImageView obtainImg(final FentazaBaseApp context) {
        ImageView mImageView = new ImageView(mActivity);

        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                convertDpToPixels((float)320.0,context),convertDpToPixels((float)50.0,context));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mImageView.setLayoutParams(lp);

        final Integer[] resImgViewAdArray = context.getResImgViewAdArray();
        final String[] mUrlAddArray = context.getUrlAddArray();
        if (resImgViewAdArray != null) {
            String mUrlAdd = "";
            final int randomTimesEnd = resImgViewAdArray.length;
            Random rand;
            // With six entries, r ≤ 0.2 picks index 4 and r ≤ 0.4 picks index 5; otherwise
            // nextInt(5) picks 0 to 4, so index 4 can come up again. Overall odds are index 4
            // 0.32, index 5 0.20, and each of 0 to 3 0.12.
            if (randomTimesEnd == 6) {
                rand = new Random();
                final float r = rand.nextFloat();
                if(r<=0.2){ //0-0.2
                    mImageView.setImageResource(resImgViewAdArray[4]);
                    mUrlAdd = mUrlAddArray[4];
                } else if (r<=0.4) { //0.2-0.4
                    mImageView.setImageResource(resImgViewAdArray[5]);
                    mUrlAdd = mUrlAddArray[5];
                } else { //0.4-1.0
                    int rdm = rand.nextInt(randomTimesEnd-1);
                    mImageView.setImageResource(resImgViewAdArray[rdm]);
                    mUrlAdd = mUrlAddArray[rdm];
                }
            } else if (randomTimesEnd == 5) {
                rand = new Random();
                final float r = rand.nextFloat();
                if(r<=0.20){ //0-20
                    mImageView.setImageResource(resImgViewAdArray[4]);
                    mUrlAdd = mUrlAddArray[4];
                } else { // 20%-100%
                    int rdm = rand.nextInt(randomTimesEnd-1);
                    mImageView.setImageResource(resImgViewAdArray[rdm]);
                    mUrlAdd = mUrlAddArray[rdm];
                }
            } else {
                rand = new Random();
                int rdm = rand.nextInt(randomTimesEnd);
                mImageView.setImageResource(resImgViewAdArray[rdm]);
                mUrlAdd = mUrlAddArray[rdm];
            }


            // The chosen target is treated as a package id and opened in the store app. If
            // starting that intent throws, the same id is opened on the store's web page instead.
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context.
            if (mUrlAdd.contains("com.ixrivik.pedidoexpress")) {
                final String finalmUrlAdd = mUrlAdd;
                mImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent tint = new Intent(Intent.ACTION_VIEW);
                        try {
                            tint.setData(Uri.parse("market://details?id=" + finalmUrlAdd));
                            tint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(tint);
                        } catch (Exception o) {
                            tint.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + finalmUrlAdd));
                            tint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(tint);
                        }
                    }
                });
            } else if (mUrlAdd.contains("zonawifi")) {
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Class<?> aClass = Class.forName(context.getPackageName() + "." + "ActivityFragment");
                            Intent tint = new Intent(context, aClass);
                            tint.putExtra("TYPE", 5);
                            tint.putExtra("POSITION", 7);
                            tint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(tint);
                        } catch (ClassNotFoundException e) {
                        }
                    }
                });
            } else {
                // Every remaining target follows the same store-then-web path as the package-id
                // branch above.
                final String finalmUrlAdd = mUrlAdd;
                mImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent tint = new Intent(Intent.ACTION_VIEW);
                        try {
                            tint.setData(Uri.parse("market://details?id=" + finalmUrlAdd));
                            tint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(tint);
                        } catch (Exception o) {
                            tint.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + finalmUrlAdd));
                            tint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(tint);
                        }
                    }
                });
            }
        }
        return mImageView;
    }

    /**
     * Shows a progress dialog with an empty title and the given text, then dismisses it 2000 ms
     * later.
     */
    public void ShowMessage(Context mContext, String message) {
        ProgressDialog show = ProgressDialog.show(mContext, "", message, false);
        timerDelayRemoveDialog(2000, show); // 2 seconds
    }

    private void timerDelayRemoveDialog(long time, final Dialog d) {
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                d.dismiss();
            }
        }, time);
    }

    /**
     * Returns true only if bNetwork is set and a GET to the fixed ping URL answers status 200. The
     * call blocks, so it belongs off the main thread. There, Android would throw, the exception
     * would be caught, and the result would be false. The connection is closed in finally on every
     * path.
     */
    public boolean isFullyConnected() {
        int responseCode;
        if (!bNetwork)
            return false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://ping-host.example/ping.htm").openConnection();
            responseCode = connection.getResponseCode();
            return (responseCode == 200);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return false;
    }

    /**
     * Measures every adapter row at most at the list's current width with unbounded height, sums
     * the heights, adds one divider between each pair of rows, and sets the list's height to the
     * total. For example, 3 rows of 100 px with a 2 px divider give 304. Call it after layout so
     * getWidth is known; with no adapter nothing changes.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Sends a SOAP 1.1 request named name in nameSpace, with the properties in array order, and
     * returns the response primitive as text. Any failure, including a non-primitive response that
     * fails the cast, returns "" after logging at info level. Callers therefore cannot tell an
     * empty answer from an error. The call blocks.
     */
    public static String getWebServiceString(
            String URL,
            String nameSpace,
            String soapAction,
            String name,
            PropertyInfo[] pi
    ) {
        String returnVal;
        SoapObject soapRequest;
        soapRequest = new SoapObject(nameSpace, name);
        if (pi != null) {
            for (PropertyInfo p : pi) {
                soapRequest.addProperty(p);
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 encode the request in the form .NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapRequest);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            // The action is a plain concatenation, so soapAction must already end with whatever
            // separator the service expects before the method name.
            androidHttpTransport.call(soapAction + name, envelope);
            SoapPrimitive primitive = (SoapPrimitive) envelope.getResponse();
            returnVal = primitive.toString();
        } catch (Exception e) {
            returnVal = "";
            Log.i(Utils.class.toString(), e.toString());
        }
        return returnVal;
    }

    /**
     * Multiplies dp by the display density and truncates toward zero. For example, 50 dp at
     * density 2.625 is 131.25, which becomes 131 px.
     */
    public static int convertDpToPixels(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return (int)px;
    }

    /**
     * Hides the soft keyboard using the window token of the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Prefixes the upper-cased manufacturer unless the model already starts with it, which is a
     * case-sensitive check. For example, "acme" and "X1" give "ACME X1", while the model "acme X1"
     * is returned unchanged.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    /**
     * Uses a full-string match against EMAIL_ADDRESS_PATTERN. A null argument throws from matcher.
     */
    public static boolean isValidEmail(String email) {
        boolean isValid = false;

        if(EMAIL_ADDRESS_PATTERN.matcher(email).matches())
            isValid = true;

        return isValid;
    }

    /**
     * Builds a mailto SENDTO intent. The recipient comes from the string resource named
     * send_email_account, looked up by name; if it is missing, getIdentifier gives 0 and getString
     * throws. For example, app "Foo", version "1.2", device "ACME X1", SDK 30 and an empty
     * msgAppend give the subject "Foo (1.2) ACME X1 Api 30 ". An "XXX" inside the app name would
     * be replaced as well.
     */
    public static Intent sendEmail(Context context, String msgAppend) {
        Intent msg = new Intent(Intent.ACTION_SENDTO);
        msg.setData(Uri.parse("mailto:")); // only email apps should handle this
        msg.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(context.getResources().getIdentifier("send_email_account", "string", context.getPackageName()))});
        // This value is kept when the package lookup fails.
        String resultSdk = "0.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            resultSdk = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        int version = Build.VERSION.SDK_INT;
        msg.putExtra(Intent.EXTRA_SUBJECT, (context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName())) + " XXX").replace("XXX", "(" + resultSdk + ") ") + getDeviceName() + " Api " + String.valueOf(version) + " " + msgAppend);
        return msg;
    }

    public static String getYYYYMMDDFromDate(Context context, Date d) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return newDateFormat.format(d);
    }

    public static boolean isRate(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setRate has stored a value.
        return mPrefs.getBoolean("isRate", false);
    }
    /**
     * Increments the stored entry counter and returns its new value: the first call returns 1 and
     * the next returns 2. The "flag" key, which defaults to true, seeds "ingreso" with "0" once.
     * Without that seed, parseInt("") would throw NumberFormatException.
     */
    public static int getcountEntry(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (Boolean.valueOf(mPrefs.getBoolean("flag", true))) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("ingreso", "0");
            editor.putBoolean("flag",false);
            editor.apply();
        }
        // This read sees the seed because apply() updates the in-memory preferences at once, even
        // though it writes to disk later.
        int count = Integer.parseInt(mPrefs.getString("ingreso", ""))+1;
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("ingreso", String.valueOf(count));
        editor.apply();

        return count;
    }

    public static void setRate(Context context, boolean isRate) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("isRate", isRate);
        editor.apply();
    }

    /**
     * Shows a dialog with the given image and text resources, and its buttons depend on step. In
     * step 1, either answer marks isRate and opens step 2 (yes) or step 3 (no), whose resources
     * are looked up by name. Step 2 opens rateLink, falling back to rateLinkWeb if no app can
     * handle it. Step 3 opens a chooser for the feedback email. Any other step shows no buttons.
     * rateListener is called only from step 2 or 3 button presses, not when the dialog is
     * dismissed another way.
     */
    public static void showRate(final Context context, final int step, final int titleReference, final int imgReference, final String rateLink, final String rateLinkWeb, final Utils.RateListener rateListener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View customLayout = inflater.inflate(R.layout.custom_dialog_rate, null);
        ImageView mContentImage = (ImageView) customLayout.findViewById(R.id.img);
        TextView mContentText = (TextView) customLayout.findViewById(R.id.contentText);
        mContentImage.setImageResource(imgReference);
        mContentText.setText(titleReference);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(customLayout);

        switch (step) {
            case 1:
                builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // isRate is stored before the follow-up dialog, so the prompt counts as
                        // answered even if the user then leaves.
                        Utils.setRate(context, true);
                        dialog.dismiss();
                        Utils.showRate(context, 2, context.getResources().getIdentifier("rate.title.2", "string", context.getPackageName()), context.getResources().getIdentifier("calificacion_2", "drawable", context.getPackageName()), rateLink, rateLinkWeb, rateListener);
                    }
                });
                builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.setRate(context, true);
                        dialog.dismiss();
                        Utils.showRate(context, 3, context.getResources().getIdentifier("rate.title.3", "string", context.getPackageName()), context.getResources().getIdentifier("calificacion_3", "drawable", context.getPackageName()), rateLink, rateLinkWeb, rateListener);
                    }
                });
                break;
            case 2:
                builder.setPositiveButton(R.string.button_course, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(rateLink));
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException appNotFound) {
                            // This fallback has no handler of its own, so it throws if no app can
                            // open the web link either.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateLinkWeb)));
                        }
                        if (rateListener != null)
                            rateListener.finish();
                    }
                });
                builder.setNegativeButton(R.string.button_no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (rateListener != null)
                            rateListener.finish();
                    }
                });
                break;
            case 3:
                builder.setPositiveButton(R.string.button_course, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The subject carries no extra text here because msgAppend is empty.
                        context.startActivity(Intent.createChooser(Utils.sendEmail(context, ""), context.getString(R.string.send_email_using)));
                        if (rateListener != null)
                            rateListener.finish();
                    }
                });
                builder.setNegativeButton(R.string.button_no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (rateListener != null)
                            rateListener.finish();
                    }
                });
                break;
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void setLoginEmail(Context context, String email) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("login_email", email);
        editor.apply();
    }

    public static String getLoginEmail(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no login email has been stored.
        return mPrefs.getString("login_email", null);
    }

    /**
     * Sets RESULT_OK before finishing, so the caller's result callback receives success.
     */
    public static void setResultAndCloseActivity(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * True only for an Activity that is not finishing. A null context or any non-Activity context,
     * such as an Application, returns false.
     */
    public static boolean isContextValid(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            return !activity.isFinishing();
        } else {
            return false;
        }
    }

    /**
     * Callback run after the user taps either button in step 2 or step 3 of the rating flow.
     */
    public interface RateListener {
        void finish();
    }
}

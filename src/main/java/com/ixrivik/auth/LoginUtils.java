/*
 * Static helpers for the login flow: a connectivity check, an email format check, keyboard hiding
 * and a profile-image pipeline. loadProfileImage downloads an image and passes the decoded Bitmap
 * to compressImageProfile, which shrinks it to fit 100 pixels and returns Base64 JPEG text. Both
 * return an empty string when a step fails.
 */
package com.ixrivik.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Pattern;

public class LoginUtils {

    static Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );


    /**
     * Returns false on any exception. Below API 23, a connected active network is enough. From API
     * 23, the active network must also report both INTERNET and VALIDATED, so a connected network
     * without confirmed access returns false.
     */
    public static boolean isInternetConnection(Context context) {
        boolean isInternet = false;
        try {

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if(connectivityManager.getActiveNetworkInfo()!=null){

                if(connectivityManager.getActiveNetworkInfo().isConnected()){
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        isInternet =  true;
                    }else{
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                        if(networkCapabilities!=null){
                            if(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)){
                                if(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)){
                                    isInternet = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        return isInternet;
    }

    /**
     * Returns the Base64 text from compressImageProfile, or an empty string when the connection,
     * download or decode fails, including for a response BitmapFactory cannot decode. The stream
     * is closed in finally on every path.
     */
    static String loadProfileImage(String p_url)
    {
        InputStream in = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = new URL(p_url).openConnection().getInputStream();
            Bitmap bm = BitmapFactory.decodeStream(in);
            return compressImageProfile(bm);

        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }  finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return "";
    }

    static String compressImageProfile(Bitmap image) {
        Bitmap scaledImage = image;

        final int profileImageSize = 100;
        int width = image.getWidth();
        int height = image.getHeight();
        // Only images over 100 pixels on a side are scaled: the longer side becomes 100 and the
        // other keeps the ratio, truncated by integer division. For 400x200, height = 100*200/400
        // = 50 and width = 100. For 150x300, width = 50 and height = 100. A 300x300 square takes
        // the else branch and becomes 100x100.
        if (width > profileImageSize || height > profileImageSize) {
            if (width > height) {
                height = profileImageSize * height / width;
                width = profileImageSize;
            } else {
                width = profileImageSize * width / height;
                height = profileImageSize;
            }
            scaledImage = Bitmap.createScaledBitmap(image, width, height, true);
        }

        String resultImage = "";
        if (scaledImage != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // JPEG at quality 80; Base64.DEFAULT inserts line breaks into the encoded text.
                scaledImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] byteArrayImage = baos.toByteArray();

                resultImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                return resultImage;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultImage;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view =  activity.getCurrentFocus();
        // With no focused view, a new View is created so getWindowToken has an object to be called
        // on.
        if (view==null)  view = new View(activity);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }
}

/*
 * Base splash activity. Subclasses set the main class, text, image and background color through
 * the setters before onCreate inflates the layout. After a three-second Timer, the main activity
 * starts with any launch extras and the splash finishes. Three specific package names stay on the
 * splash instead. onDestroy cancels the timer so a pending launch does not fire after the activity
 * is gone.
 */
package com.fentaza.leositesbase_lib.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivityAdMob;

import com.fentaza.leositesbase_lib.R;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFentazaSplash extends BaseActivityAdMob {

    /**
     * Delay in milliseconds before the main activity opens.
     */
    private static final long SPLASH_SCREEN_DELAY = 3000;
    public Class<?> _mainClass;
    private static final String TAG = "BaseFentazaSplash";
    private Timer timer;

    public String _setTextSplash;
    public Drawable _setImgSplash;
    public int _setBackgroundSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen applies only if _mainClass is already set here, so a subclass must call
        // setMainClass before super.onCreate for it to take effect.
        if(_mainClass != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView txtView = (TextView) findViewById(R.id.txtSplash);
        txtView.setText(_setTextSplash);

        ((ImageView) findViewById(R.id.imgSplash)).setImageDrawable(_setImgSplash);


        RelativeLayout relativeView = (RelativeLayout) findViewById(R.id.relativeView1);
        relativeView.setBackgroundColor(_setBackgroundSplash);

        // These apps don't move on from the splash to the main class
        if(getPackageName().equals("com.ixrivik.pedidoexpress") ||
                getPackageName().equals("com.ixrivik.pedidoexpressnegocio") ||
                getPackageName().equals("com.resultadodelaloteria.resultadoloteriascolombia")) {
            return;
        }

        // The task runs on the Timer's own thread. The isFinishing check skips the launch if the
        // splash is already closing.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Start the next activity
                if(!isFinishing()){
                    try {
                        Intent mainIntent = new Intent().setClass(
                                BaseFentazaSplash.this, _mainClass);

                        // Verify if there is extras data in the intent to open the app
                        if(getIntent().getExtras() != null) {
                            // Extras are copied only when present and non-empty, so data the
                            // splash was opened with reaches the main activity.
                            if(getIntent().getExtras().size()>0) {
                                Bundle extras = getIntent().getExtras();
                                mainIntent.putExtras(extras);
                            }
                        }

                        startActivity(mainIntent);

                        // Close the activity so the user can't go back.
                        finish();
                    }
                    catch(NullPointerException ex){
                        // Logs a NullPointerException instead of letting it end the timer thread,
                        // for example when _mainClass is null.
                        Log.e(TAG,"SplashScreen called in MainActivity now!");
                    }
                }
            }
        };

        // Open the main class after the splash delay.
        timer = new Timer();
        timer.schedule(task, SPLASH_SCREEN_DELAY);
    }

    @Override
    public void onDestroy() {
        // Cancelling drops the pending launch task so it cannot start the main activity after
        // destruction.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }


    public void setMainClass(Class<?> mClass){
        this._mainClass = mClass;
    }

    public void setText(String text){
        this._setTextSplash = text;
    }

    public void setImgSplash(Drawable imageDrawable){
        this._setImgSplash = imageDrawable;
    }

    public void setBackgroundSplash(int backgroundColor){
        this._setBackgroundSplash = backgroundColor;
    }
}

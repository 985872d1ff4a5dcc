/*
 * Full-screen promotional activity. The launching intent must carry COLOR, TITLE_AD, MESSAGE_AD,
 * URL_1 and URL_2 strings and a non-zero IMAGE_ID_AD drawable resource; otherwise the activity
 * closes at once. init binds the views and initInterstitial fills them. The action button opens
 * URL_1, falls back to URL_2, and then closes. Rotation recreates the activity so the layout is
 * inflated again.
 */
package com.fentaza.leositesbase_lib.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentaza.leositesbase_lib.R;

public class BaseInterstitialAd extends AppCompatActivity {

    ImageView imgView, imgGoogle;
    TextView txtTitle, txtMessage;
    Button btnInstall;
    LinearLayout layoutTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_interstitial);

        // IMAGE_ID_AD uses 0 as its default, so a missing image ID counts as missing like the null
        // strings.
        if(getIntent().getStringExtra("COLOR") != null && getIntent().getStringExtra("TITLE_AD") != null &&
                getIntent().getStringExtra("MESSAGE_AD") != null && getIntent().getIntExtra("IMAGE_ID_AD",0) != 0 &&
                getIntent().getStringExtra("URL_1") != null && getIntent().getStringExtra("URL_2") != null){

            init();
            initInterstitial(
                    getIntent().getStringExtra("COLOR"),
                    getIntent().getStringExtra("TITLE_AD"),
                    getIntent().getStringExtra("MESSAGE_AD"),
                    getResources().getDrawable(getIntent().getIntExtra("IMAGE_ID_AD", 0)),
                    getIntent().getStringExtra("URL_1"),
                    getIntent().getStringExtra("URL_2"));
        }else{
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // recreate reruns onCreate with the same intent, reloading the layout for the new
        // orientation. The system calls this method only for changes the activity declares it
        // handles.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recreate();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            recreate();
        }
    }

    /**
     * Public with a View parameter, so it can be bound as an XML onClick handler.
     */
    public void clickClose(View view) {
        finish();
    }

    void init(){
        imgView = (ImageView) findViewById(R.id.imgInstertitial);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        btnInstall = (Button) findViewById(R.id.btnAction);
        layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
        imgGoogle = (ImageView) findViewById(R.id.imgViewGoogle);

        // Looks up a drawable named google_play in the running app's package at runtime, so each
        // app using this activity must supply one.
        imgGoogle.setImageResource(getResources().getIdentifier("google_play", "drawable",
                getPackageName()));
    }

    void initInterstitial(String color,String titleAd, String ms, Drawable imgId, final String url1, final String url2){
        // Color.parseColor throws IllegalArgumentException for text it cannot parse; a value like
        // "#FF0000" is accepted.
        layoutTop.setBackgroundColor(Color.parseColor(color));
        txtTitle.setText(titleAd);
        txtMessage.setText(ms);
        imgView.setImageDrawable(imgId);
        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentGoogleP = new Intent(Intent.ACTION_VIEW);
                // If no activity can handle url1, startActivity throws and the same intent is
                // retried with url2.
                try {
                    intentGoogleP.setData(Uri.parse(url1));
                    startActivity(intentGoogleP);
                }
                catch (Exception e) {
                    intentGoogleP.setData(Uri.parse(url2));
                    startActivity(intentGoogleP);
                }
                // Closes the ad after either launch attempt.
                finish();
            }
        });
    }

}

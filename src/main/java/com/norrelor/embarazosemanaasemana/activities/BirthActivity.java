/*
 * Lists the entries from db.getPartos() in a RecyclerView under a header image and toolbar that
 * slide away and back through HidingScrollListener callbacks. onCreate binds the views and calls
 * init, which wires data, header spacing, ads and the scroll listener. Leaving the screen, by the
 * back key or the home arrow, may first show a rating prompt or an interstitial ad.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.leositesejercicioscaseros_lib.activity.objects.VerticalSpaceItemDecoration;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.models.InfoEmbarazo;
import com.fentaza.exercises.objects.HidingScrollListener;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.adapters.TitlesAdapter;

import java.util.ArrayList;
import java.util.List;

import util.Utils;

public class BirthActivity extends BaseActivity {

    public static final String TAG = "BirthActivity";

    RecyclerView mRecyclerView;

    Toolbar mToolbar;

    View mShadowView;

    private ImageView header;
    private int mToolbarHeight;
    private List<InfoEmbarazo> births = new ArrayList<>();
    private DatabaseHelperExcel db;

    /**
     * Stays 0 until a back press while online reads the entry count. It is kept on the instance,
     * so a later offline back press reuses the last value.
     */
    private int calificacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate runs first so BaseActivity's application setup happens before any view or
        // ad call here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_titles);
        SetAdUnitId(getString(R.string.admob_interstitial));

        db = new DatabaseHelperExcel(this, Utils.getVersionCode(this));
        header = (ImageView) findViewById(R.id.imgHeader);
        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mShadowView = findViewById(R.id.shadowView);

        // init dereferences the views found above, so it must come after them.
        init();
    }

    private void init() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        header.setImageResource(R.drawable.birth);

        births = db.getPartos();

        // calculate height to hide the toolbar view (for scroll listener)
        mToolbarHeight = com.fentaza.exercises.objects.Utils.getToolbarHeight(this);

        // calculate height to hide the header view (for scroll listener)
        header.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
            @Override
            public boolean onPreDraw() {
                // Removing the listener first means the decoration is added once. Left in place,
                // every pre-draw pass would add another one and stack the spacing.
                header.getViewTreeObserver().removeOnPreDrawListener(this);
                int finalHeight = header.getMeasuredHeight();
                int finalWidth = header.getMeasuredWidth();
                // The header's measured height, known only once layout has run, is passed to the
                // decoration.
                mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(finalHeight));
                return true;
            }
        });

        // using fixed size because we don't want to our list change its size
        mRecyclerView.setHasFixedSize(true);

        // linear layout manager could be HORIZONTAL or VERTICAL
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        TitlesAdapter adapter = new TitlesAdapter(this, births.toArray(), 1);

        // data adapter
        mRecyclerView.setAdapter(adapter);

        // Banner ads
        loadAd((LinearLayout) findViewById(R.id.lytFrgMain));

        // Uses the ad unit set by SetAdUnitId in onCreate.
        loadAdInterstitial(this);

        // RecyclerView Scroll listener to hide/show header and tool bar views
        mRecyclerView.addOnScrollListener(new HidingScrollListener(this) {
            @Override
            public void onMoved(int distance) {
                // Each view is offset by the same distance, so toolbar, header and shadow move
                // together.
                if (mToolbar != null) mToolbar.setTranslationY(-distance);
                if (header != null) header.setTranslationY(-distance);
                if (mShadowView != null) mShadowView.setTranslationY(-distance);
            }

            @Override
            public void onShow() {
                if (mToolbar != null) mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                if (header != null) header.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                if (mShadowView != null) mShadowView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void onHide() {
                // Hiding moves all three views up by the toolbar height only, including the
                // header, whose own height is not used here.
                if (mToolbar != null) mToolbar.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                if (header != null) header.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                if (mShadowView != null) mShadowView.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so it gets the same rating and ad handling as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when an active network exists and reports connected. Unlike
     * LoginUtils.isInternetConnection, it does not require a validated connection.
     */
    public boolean isOnline(BirthActivity context) {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    @Override
    public void onBackPressed() {
        if(!isOnline(this)) {
            Log.e("BirthActivity", "Sin conexion");
        } else {
            calificacion = Utils.getcountEntry(this);
        }

        // Only an exact count of 5 leads to the rating path. A count of 4 or 6, or 0 when never
        // read, goes to the ad path.
        if(calificacion == 5) {
            if(!Utils.isRate(this)) {
                // The lambda calls super.onBackPressed, so leaving the screen here depends on
                // showRate running that callback. All resource ids are looked up by name.
                Utils.showRate(this, 1, getResources().getIdentifier("rate.title.1", "string", getPackageName()), getResources().getIdentifier("calificacion_1", "drawable", getPackageName()),
                        getString(getResources().getIdentifier("store_page", "string", getPackageName())),
                        getString(getResources().getIdentifier("store_page_in", "string", getPackageName())),
                        () -> super.onBackPressed());
            } else {
                super.onBackPressed();
            }
        } else {
            if (isInterstitialLoaded()) {
                // On API 26 the interstitial is skipped and the screen closes directly.
                if (Build.VERSION.SDK_INT != 26) {
                    // Exit is handed to showInterstitialAndFinishApp instead of
                    // super.onBackPressed.
                    showInterstitialAndFinishApp(null);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }
}

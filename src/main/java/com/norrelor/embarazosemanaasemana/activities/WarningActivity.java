/*
 * Lists pregnancy warnings read from the local database under a header image, with a toolbar,
 * header and shadow that follow the list's scrolling, plus banner and interstitial ads. onCreate
 * builds the database helper and finds the views before calling init, which loads the warnings,
 * sizes the list to the header, and adds the scroll behaviour. The up button and the back key both
 * go through onBackPressed. Depending on a stored count and on whether an ad has loaded, it then
 * shows a rating dialog, an interstitial, or returns normally.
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

public class WarningActivity extends BaseActivity {
    public static final String TAG = "WarningActivity";
    View mShadowView;
    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    private ImageView header;
    private int mToolbarHeight;
    /**
     * Filled by Utils.getcountEntry only on online back presses; offline presses keep the last
     * value, starting from 0, and 5 is the only value that opens the rating dialog.
     */
    private int calificacion;
    private DatabaseHelperExcel db;

    /**
     * Overwritten by db.getPrecauciones() in init; the initial empty list is never shown.
     */
    private List<InfoEmbarazo> warnings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_titles);
        SetAdUnitId(getString(R.string.admob_interstitial));
        // Needs to exist before init, whose first database call reads the warnings.
        db = new DatabaseHelperExcel(this, Utils.getVersionCode(this));
        mToolbar = findViewById(R.id.toolbarLollipop);
        mShadowView = findViewById(R.id.shadowView);
        mRecyclerView = findViewById(R.id.recyclerView);
        header = findViewById(R.id.imgHeader);
        // Called after all findViewById calls because init dereferences these fields.
        init();
    }

    private void init() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        warnings = db.getPrecauciones();
        header.setImageResource(R.drawable.warning_advice);
        // Hide distance for onHide, shared by all three moving views.
        mToolbarHeight = com.fentaza.exercises.objects.Utils.getToolbarHeight(this);
        ViewTreeObserver vto = header.getViewTreeObserver();
        // Measured sizes are 0 during onCreate; waiting for the first pre-draw pass gives the
        // laid-out header height.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Unregistering right away keeps the decoration from being added again on later
                // frames.
                WarningActivity.this.header.getViewTreeObserver().removeOnPreDrawListener(this);
                int imageHeight = WarningActivity.this.header.getMeasuredHeight();
                int imageWidth = WarningActivity.this.header.getMeasuredWidth();
                // Hands the header's measured pixel height to the list's item decoration.
                mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(imageHeight));

                return true;
            }
        });


        // Content changes do not change the RecyclerView's own size, which lets it avoid
        // requesting layout from its parent.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        TitlesAdapter mAdapter = new TitlesAdapter(this, warnings.toArray(), 4);
        mRecyclerView.setAdapter(mAdapter);

        loadAd((LinearLayout) findViewById(R.id.lytFrgMain));
        loadAdInterstitial(this);

        mRecyclerView.addOnScrollListener(new HidingScrollListener(this) {
            @Override
            public void onMoved(int distance) {
                if (mToolbar != null) {
                    // Each scroll step shifts all three views by the same amount; a distance of 25
                    // gives translationY -25 for each.
                    mToolbar.setTranslationY(-distance);
                }
                if (header != null) {
                    header.setTranslationY(-distance);
                }
                if (mShadowView != null) {
                    mShadowView.setTranslationY(-distance);
                }

            }

            @Override
            public void onShow() {
                if (mToolbar != null) {
                    // Brings the view back to its resting place, easing out with factor 2.
                    mToolbar.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                }
                if (header != null) {
                    header.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                }
                if (mShadowView != null) {
                    mShadowView.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                }
            }

            @Override
            public void onHide() {
                if (mToolbar != null) {
                    // Moves up by one toolbar height, e.g. -56 pixels if getToolbarHeight returns
                    // 56, speeding up as it goes.
                    mToolbar.animate()
                            .translationY(-mToolbarHeight)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                }
                if (header != null) {
                    header.animate()
                            .translationY(-mToolbarHeight)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                }
                if (mShadowView != null) {
                    mShadowView.animate()
                            .translationY(-mToolbarHeight)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar's up arrow through the custom back handling, then still defers to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public boolean isOnline(WarningActivity warningActivity) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means no active network and is treated as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    public void onBackPressed() {
        // Offline presses only log, so the decision below uses whatever count was stored earlier.
        if (!isOnline(this)) {
            Log.e(TAG, "Sin conexion");
        } else {
            calificacion = Utils.getcountEntry(this);
        }
        // At a count of 5 the user who has not rated yet sees the rating dialog; otherwise the ad
        // branch decides.
        if (calificacion == 5) {
            if (!Utils.isRate(this)) {
                // Every resource here is resolved by its name, so renaming "rate.title.1",
                // "calificacion_1", "store_page" or "store_page_in" breaks this call.
                Utils.showRate(this, 1, getResources().getIdentifier("rate.title." + 1, "string", getPackageName()),
                        getResources().getIdentifier("calificacion_" + 1, "drawable", getPackageName()),
                        getString(getResources().getIdentifier("store_page", "string", getPackageName())),
                        getString(getResources().getIdentifier("store_page_in", "string", getPackageName())),
                        () -> {
                            // Runs the deferred back navigation when showRate calls this callback.
                            super.onBackPressed();
                        });
            } else {
                super.onBackPressed();
            }
        } else {
            if (isInterstitialLoaded()) {
                // On API 26 back navigation runs directly and the interstitial is not shown.
                if (Build.VERSION.SDK_INT != 26) {
                    showInterstitialAndFinishApp(null);
                } else {
                    super.onBackPressed();
                }
            } else {
                // Without a loaded interstitial the screen simply closes through the superclass.
                super.onBackPressed();
            }
        }

    }
}

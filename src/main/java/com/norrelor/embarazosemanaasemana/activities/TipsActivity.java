/*
 * Shows a scrolling list of tips loaded from the local database, with a header image, toolbar and
 * shadow that move out of the way as the list scrolls, and shows ads. onCreate creates the
 * database helper and looks up the views, then hands off to init, which fills the list and wires
 * the header sizing and the scroll motion. Back and the toolbar's up button share onBackPressed,
 * which picks one of three exits: a rating prompt, an interstitial ad, or plain back navigation.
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

public class TipsActivity extends BaseActivity {
    /**
     * Set from Utils.getcountEntry only when a back press happens while online; until then it
     * stays 0, and only the value 5 leads to the rating prompt.
     */
    private int calificacion;
    private ImageView header;
    View mShadowView;
    private int mToolbarHeight;
    Toolbar mToolbar;
    public static final String TAG = "TipsActivity";
    RecyclerView mRecyclerView;
    private DatabaseHelperExcel db;
    /**
     * Replaced in init by the database result, so the empty list only exists before init runs.
     */
    private List<InfoEmbarazo> tips = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_titles);
        SetAdUnitId(getString(R.string.admob_interstitial));
        // Created before init because init reads the tips from it straight away.
        db = new DatabaseHelperExcel(this, Utils.getVersionCode(this));
        mToolbar = findViewById(R.id.toolbarLollipop);
        mRecyclerView = findViewById(R.id.recyclerView);
        mShadowView = findViewById(R.id.shadowView);
        header = findViewById(R.id.imgHeader);
        // Runs last because init uses every view field looked up above.
        init();
    }

    private void init() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tips = db.getConsejos();

        header.setImageResource(R.drawable.tips);
        // Used as the distance that onHide slides the toolbar, header and shadow upward.
        mToolbarHeight = com.fentaza.exercises.objects.Utils.getToolbarHeight(this);
        ViewTreeObserver vto = header.getViewTreeObserver();
        // The header is not laid out yet inside onCreate, so its measured height would be 0; a
        // pre-draw listener reads it once layout is done.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so this runs once; otherwise each redraw would add another item
                // decoration.
                TipsActivity.this.header.getViewTreeObserver().removeOnPreDrawListener(this);
                int imageHeight = TipsActivity.this.header.getMeasuredHeight();
                int imageWidth = TipsActivity.this.header.getMeasuredWidth();
                // The decoration receives the header's real height in pixels, taken after
                // measurement.
                mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(imageHeight));

                return true;
            }
        });


        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip a relayout of the parent.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        TitlesAdapter mAdapter = new TitlesAdapter(this, tips.toArray(), 3);
        // The adapter gets the tips as an Object array with the code 3; WarningActivity passes 4
        // for its list.
        mRecyclerView.setAdapter(mAdapter);

        loadAd((LinearLayout) findViewById(R.id.lytFrgMain));
        loadAdInterstitial(this);

        mRecyclerView.addOnScrollListener(new HidingScrollListener(this) {
            @Override
            public void onMoved(int distance) {
                if (mToolbar != null) {
                    // Toolbar, header and shadow move together, e.g. a distance of 40 puts all
                    // three at translationY -40.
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
                    // Animates back to translationY 0 with a decelerating curve, so the bars
                    // settle gently.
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
                    // Slides up by exactly one toolbar height, accelerating as it leaves.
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
        // The up arrow goes through the same rating and ad flow as the hardware back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public boolean isOnline(TipsActivity tipsActivity) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    public void onBackPressed() {
        if (!isOnline(this)) {
            Log.e(TAG, "Sin conexion");
        } else {
            calificacion = Utils.getcountEntry(this);
        }
        // With a stored count of 5, the rating prompt is shown once; after the user has rated,
        // back works normally.
        if (calificacion == 5) {
            if (!Utils.isRate(this)) {
                // Resources are looked up by name at runtime, so the string "rate.title.1", the
                // drawable "calificacion_1" and the strings "store_page" and "store_page_in" must
                // exist in the app.
                Utils.showRate(this, 1, getResources().getIdentifier("rate.title." + 1, "string", getPackageName()),
                        getResources().getIdentifier("calificacion_" + 1, "drawable", getPackageName()),
                        getString(getResources().getIdentifier("store_page", "string", getPackageName())),
                        getString(getResources().getIdentifier("store_page_in", "string", getPackageName())),
                        () -> {
                            // Back navigation finishes only when showRate invokes this callback.
                            super.onBackPressed();
                        });
            } else {
                super.onBackPressed();
            }
        } else {
            if (isInterstitialLoaded()) {
                // On API level 26 the interstitial is skipped and plain back navigation runs
                // instead.
                if (Build.VERSION.SDK_INT != 26) {
                    showInterstitialAndFinishApp(null);
                } else {
                    super.onBackPressed();
                }
            } else {
                // No interstitial is ready, so back works normally.
                super.onBackPressed();
            }
        }

    }
}

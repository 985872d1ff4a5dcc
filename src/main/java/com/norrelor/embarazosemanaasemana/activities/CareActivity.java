/*
 * Shows a scrolling list of pregnancy care entries read through DatabaseHelperExcel, under a
 * header image and a toolbar that slide away as the list scrolls. onCreate binds the views and
 * opens the database, then init loads the entries into a TitlesAdapter. Once the header has been
 * measured, init also pads the list below it, and it wires a scroll listener that moves the
 * toolbar, header and shadow together. Leaving the screen goes through onBackPressed, which may
 * first offer a rating dialog or an interstitial ad before the activity closes.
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

public class CareActivity extends BaseActivity {

    public static final String TAG = "CareActivity";

    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    View mShadowView;
    // Header
    private ImageView header;

    // Datos para mostrar RecyclerView
    private List<InfoEmbarazo> cares = new ArrayList<>();


    /**
     * Distance that onHide slides the toolbar, header and shadow up; it is read once in init.
     */
    private int mToolbarHeight;

    /**
     * Entry count read in onBackPressed only when online. When offline it keeps its previous
     * value, 0 before any read, so the rating branch is then taken only if an earlier read left it
     * at 5.
     */
    private int calificacion;

    private DatabaseHelperExcel db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_titles);

        SetAdUnitId(getString(R.string.admob_interstitial));

        // The app's version code is passed to the helper. This must run before init, which reads
        // the care entries from db.
        db = new DatabaseHelperExcel(this, Utils.getVersionCode(this));

        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mShadowView = findViewById(R.id.shadowView);
        header = (ImageView) findViewById(R.id.imgHeader);

        // init needs the toolbar, list, header and shadow views found above, so it runs last.
        init();
    }

    private void init() {

        setSupportActionBar(mToolbar);

        // Needs setSupportActionBar first so there is an action bar to configure; the up arrow it
        // shows is handled as back in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Replaces the initial empty list. The adapter below is built from an array made from this
        // list, so the entries must be loaded before the adapter is created.
        cares = db.getCuidados();

        // Añadimos la imagen en el header del Recyclerview, no el fondo
        header.setImageResource(R.drawable.care);
        // Altura de la Toolbar
        mToolbarHeight = com.fentaza.exercises.objects.Utils.getToolbarHeight(this);
        // Calculamos el alto y ancho del header despues de cargar el layout
        header.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            // Runs before the first draw, when the header has its measured size. Removing the
            // listener first keeps the spacing decoration from being added again on later frames,
            // and returning true lets this frame draw.
            @Override
            public boolean onPreDraw() {

                // Eliminamos el Listener
                header.getViewTreeObserver().removeOnPreDrawListener(this);
                // Alto de la imagen
                int heightImg = header.getMeasuredHeight();
                // Ancho de la imagen
                int widthImg = header.getMeasuredWidth();
                // Margen para que el label del RecyclerViewItem no pueda ir debajo de la imagen
                mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(heightImg));

                return true;
            }
        });

        // RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // Usamos un LinearLayout
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Creamos un adapter para el recycler
        TitlesAdapter adapter = new TitlesAdapter(this, cares.toArray(), 2);
        mRecyclerView.setAdapter(adapter);

        LinearLayout layout = (LinearLayout) findViewById(R.id.lytFrgMain);
        loadAd(layout);

        loadAdInterstitial(this);


        // All three views move by the same amount from the listener's callbacks, so the header
        // stays lined up with the toolbar and its shadow.
        mRecyclerView.addOnScrollListener(new HidingScrollListener(this) {

            @Override
            public void onMoved(int distance) {
                // Follows the scroll directly: a distance of 40 moves each non-null view 40 up.
                if (mToolbar != null) {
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

                // Animates each view back to its resting place, slowing down as it arrives.
                if (mToolbar != null) {
                    mToolbar.animate().translationY(0).setInterpolator(
                            new DecelerateInterpolator(2)).start();
                }

                if (header != null) {
                    header.animate().translationY(0).setInterpolator(
                            new DecelerateInterpolator(2)).start();
                }

                if (mShadowView != null) {
                    mShadowView.animate().translationY(0).setInterpolator(
                            new DecelerateInterpolator(2)).start();
                }

            }

            @Override
            public void onHide() {


                // Slides every view up by the toolbar height, so the header also moves by that
                // amount rather than by its own height.
                if (mToolbar != null) {
                    mToolbar.animate().translationY(-mToolbarHeight).setInterpolator(
                            new AccelerateInterpolator(2)).start();

                }

                if (header != null) {
                    header.animate().translationY(-mToolbarHeight).setInterpolator(
                            new AccelerateInterpolator(2)).start();
                }

                if (mShadowView != null) {
                    mShadowView.animate().translationY(-mToolbarHeight).setInterpolator(
                            new AccelerateInterpolator(2)).start();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            // After onBackPressed, control still falls through to super.onOptionsItemSelected at
            // the end of the method.
            case android.R.id.home:

                onBackPressed();

                break;
            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when there is an active network that reports itself connected; a null
     * NetworkInfo counts as offline.
     */
    public boolean isOnline(CareActivity mainActivity) {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!isOnline(this)) {
            Log.e(TAG, "Sin conexion");
        } else {
            calificacion = Utils.getcountEntry(this);
        }

        // The rating dialog is offered only when the count is exactly 5. When it is shown, the back
        // navigation only happens through the dialog's callback.
        if( calificacion == 5 ){
            if (!Utils.isRate(this)) {

                Utils.showRate(this, 1,
                        getResources().getIdentifier("rate.title.1", "string", getPackageName()),
                        getResources().getIdentifier("calificacion_1", "drawable", getPackageName()),
                        getString(getResources().getIdentifier("store_page", "string", getPackageName())),
                        getString(getResources().getIdentifier("store_page_in", "string", getPackageName())),
                        () -> super.onBackPressed());
            } else {
                super.onBackPressed();
            }
        }else if (isInterstitialLoaded()) {
            // On API level 26 the interstitial is skipped and the activity closes normally.
            if (Build.VERSION.SDK_INT != 26)
                showInterstitialAndFinishApp(null);
            else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}

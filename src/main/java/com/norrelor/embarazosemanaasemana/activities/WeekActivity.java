/*
 * Shows one pregnancy week at a time. A strip of 40 numbered tabs is linked to a pager, and each
 * selection loads that week's record from the database list. The recycler is then rebuilt with a
 * single header item for the baby, mom or recommendations section. The fields mWeek and
 * positionSelected are shared by the tab, page and section-button handlers, so switching section
 * keeps the current week. The toolbar, header and shadow slide with recycler scrolling, and
 * showToolbar restores them. Pressing back may first show a rating prompt or an interstitial ad.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltarel.leositesejercicioscaseros_lib.activity.objects.VerticalSpaceItemDecoration;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.models.SemanaEmbarazo;
import com.fentaza.exercises.objects.HidingScrollListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.adapters.PagerDateAdapter;
import com.norrelor.embarazosemanaasemana.adapters.WeekContentAdapter;
import com.norrelor.embarazosemanaasemana.helpers.WrapContentViewPager;
import com.norrelor.embarazosemanaasemana.models.weeks.Baby;
import com.norrelor.embarazosemanaasemana.models.weeks.Header;
import com.norrelor.embarazosemanaasemana.models.weeks.Mom;
import com.norrelor.embarazosemanaasemana.models.weeks.Recommendation;

import java.util.ArrayList;
import java.util.List;

import util.Utils;

/**
 * Activity screen whose whole setup happens in init, called from onCreate after the layout is set,
 * so every findViewById lookup resolves against activity_week.
 */
public class WeekActivity extends BaseActivity {

    public static final String TAG = "WeekActivity";

    /**
     * Measured once in init; used both as extra top spacing for the recycler and as the distance
     * the views slide up in onHide.
     */
    private int mToolbarHeight;

    Toolbar mToolbar;
    private TextView titleWeek;
    private View wrapperHeader;
    View mShadowView;
    private ImageButton babyButton;
    private ImageButton alertButton;
    private ImageButton momButton;
    private WeekContentAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Only refreshed in onBackPressed when a network is available; offline it keeps its previous
     * value, which starts at 0.
     */
    private int calificacion;

    private SmartTabLayout weekTab;
    private SemanaEmbarazo mWeek;
    /**
     * Zero-based pager index, so the displayed week number is positionSelected + 1, e.g. index 11
     * is week 12.
     */
    private int positionSelected;
    private int currentWeek = 1;
    /**
     * Set by showToolbar so that the next onMoved callback is ignored once, keeping that scroll
     * offset from immediately overriding the show animation.
     */
    private boolean fromClick = false;
    /**
     * Indexed directly by pager position, so it must hold at least 40 entries; positions 0 to 39
     * are read with get.
     */
    List<SemanaEmbarazo> mWeeks;
    private SharedPreferences mSettings;

    private DatabaseHelperExcel db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_week);
        SetAdUnitId(getString(R.string.admob_interstitial));

        init();
    }

    /**
     * Clears all three section buttons; every caller then selects one, leaving exactly one
     * highlighted after each switch.
     */
    public void initButton(){
        babyButton.setSelected(false);
        momButton.setSelected(false);
        alertButton.setSelected(false);
    }

    private void init() {

        // The helper is opened with the app's version code as its second argument.
        db = new DatabaseHelperExcel(this, Utils.getVersionCode(this));
        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mToolbar = findViewById(R.id.toolbarLollipop);
        mShadowView = findViewById(R.id.shadowView);
        weekTab = findViewById(R.id.weekTab);

        titleWeek = findViewById(R.id.titleWeek);

        babyButton = findViewById(R.id.babyButton);
        babyButton.setContentDescription(getString(R.string.talkback_button_baby));
        wrapperHeader = findViewById(R.id.wrapperHeader);
        // Section buttons reuse mWeek and positionSelected instead of reading the pager, so they
        // always show the week last selected by tab, page or startup.
        babyButton.setOnClickListener(v -> {
                titleWeek.setText(mWeek.getTituloBebe());
                showToolbar();
                setDataBaby(mWeek, positionSelected);
                initButton();
                babyButton.setSelected(true);
        });
        momButton = findViewById(R.id.momButton);
        momButton.setContentDescription(getString(R.string.talkback_button_mom));

        momButton.setOnClickListener(v -> {
                titleWeek.setText(mWeek.getTituloMama());
                showToolbar();
                setDataMom(mWeek, positionSelected);
                initButton();
                momButton.setSelected(true);
        });
        alertButton = findViewById(R.id.alertButton);
        alertButton.setContentDescription(getString(R.string.talkback_button_adverting));

        alertButton.setOnClickListener(v -> {
                titleWeek.setText(getString(R.string.week_recommendations));
                showToolbar();
                setDataWarning(mWeek, positionSelected);
                initButton();
                alertButton.setSelected(true);
        });



        // The recycler only ever receives a one-item list from the setData methods, and its
        // adapter is swapped rather than updated.
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // Labels "1" to "40" line up with pager positions 0 to 39 and with mWeeks indices.
        List<String> weeks = new ArrayList<>();
        for (int i = 1; i <= 40; i++) {
            weeks.add(i + "");
        }
        WrapContentViewPager viewPager = findViewById(R.id.viewpagerWeek);
        viewPager.setAdapter(new PagerDateAdapter(this, weeks));
        // Link the week tabs to the pager
        weekTab.setViewPager(viewPager);


        // A tab tap sets the week state and baby section itself. Unlike onPageSelected, it does
        // not call showToolbar or post an accessibility announcement.
        weekTab.setOnTabClickListener(index -> {
                positionSelected = index;
                mWeek = mWeeks.get(index);
                titleWeek.setText(mWeek.getTituloBebe());
                setDataBaby(mWeek, index);
                mToolbar.setTitle(String.format(getString(R.string.week_title), mWeek.getId()));
                initButton();
                babyButton.setSelected(true);
        });

        // Must be loaded before the setCurrentItem call below, because the page listener
        // registered next reads mWeeks on selection.
        mWeeks = db.getSemanas();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                positionSelected = position;
                mWeek = mWeeks.get(position);
                titleWeek.setText(mWeek.getTituloBebe());
                showToolbar();
                // Spoken text is the home_week string, the page title, a comma and the baby title,
                // e.g. the prefix then "12,", then that week's baby title.
                viewPager.announceForAccessibility(getString(R.string.home_week)+
                        viewPager.getAdapter().getPageTitle(position)+","+
                        mWeek.getTituloBebe());
                setDataBaby(mWeek, position);
                mToolbar.setTitle(String.format(getString(R.string.week_title), mWeek.getId()));
                initButton();
                babyButton.setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

          // The due date is read from preferences with "" as the fallback. Any result outside 1 to
          // 40 becomes week 1, so a returned 0 or 41 both open position 0.
          currentWeek = com.norrelor.embarazosemanaasemana.helpers.Utils.getWeeksDueDate(mSettings.getString("dueDate","") );
          currentWeek = (currentWeek > 0 && currentWeek <= 40) ? currentWeek : 1;
          viewPager.setCurrentItem(positionSelected = (currentWeek - 1));
          mWeek = mWeeks.get(positionSelected);

          titleWeek.setText(mWeek.getTituloBebe());
          setDataBaby(mWeek, positionSelected);
          initButton();
          babyButton.setSelected(true);
          // This uses currentWeek, while the listeners format the title with mWeek.getId().
          mToolbar.setTitle(String.format(getString(R.string.week_title), currentWeek));

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbarHeight = com.fentaza.exercises.objects.Utils.getToolbarHeight(this);
        // The listener removes itself on first call, so it runs once after wrapperHeader has been
        // measured. It then pads the recycler's top by header height plus toolbar height, so the
        // first item starts below both.
        wrapperHeader.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                wrapperHeader.getViewTreeObserver().removeOnPreDrawListener(this);

                int height = wrapperHeader.getMeasuredHeight();
                int width = wrapperHeader.getMeasuredWidth();
                recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(height + mToolbarHeight));

                return true;
            }
        });
        recyclerView.addOnScrollListener(new HidingScrollListener(this) {
            @Override
            public void onMoved(int distance) {
                // Consumes the single skip requested by showToolbar, then clears it so later
                // scroll moves apply again.
                if (fromClick) {
                    fromClick = false;
                } else {
                    // Move the Toolbar with the recycler
                    if (mToolbar != null)
                        mToolbar.setTranslationY(-distance);

                    // Move the header with the recycler
                    if (wrapperHeader != null)
                        wrapperHeader.setTranslationY(-distance);
                    // Move the Shadow Line with the recycler
                    if (mShadowView != null)
                        mShadowView.setTranslationY(-distance);
                }
            }

            @Override
            public void onShow() {


                // Slides each view back to its resting position, decelerating.
                if (mToolbar != null)
                    mToolbar .animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.f)).start();
                if (wrapperHeader != null)
                    wrapperHeader.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.f)).start();
                if (mShadowView != null)
                    mShadowView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.f)).start();
            }

            @Override
            public void onHide() {
                // Hiding moves all three views up by the toolbar height only, not by the header
                // height.
                if (mToolbar != null)
                    mToolbar.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2.f)).start();
                if (wrapperHeader != null)
                    wrapperHeader.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2.f)).start();
                if (mShadowView != null)
                    mShadowView.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2.f)).start();
            }
        });

        LinearLayout lytAdsBottom = findViewById(R.id.lytFrgMain);


        loadAd(lytAdsBottom);
        loadAdInterstitial(this);
    }


    /**
     * Only views currently shifted up (negative translation) are animated back. fromClick is still
     * set either way, so the next scroll move is skipped.
     */
    public void showToolbar() {
        fromClick = true;
        if (mToolbar != null && mToolbar.getTranslationY() < 0)
            mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.f)).start();
        if (wrapperHeader != null && wrapperHeader.getTranslationY() < 0)
            wrapperHeader.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.f)).start();
        if (mShadowView != null && mShadowView.getTranslationY() < 0)
            mShadowView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.f)).start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_week, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a one-item list whose Header carries the week image, baby description, weight,
     * measure and month string, then installs a new adapter for it.
     */
    private void setDataBaby(SemanaEmbarazo pregnantResources,int pos){
        String mes = getMesPregnant(pos);
        final List<Object> items = new ArrayList<>();
        Baby baby = new Baby(pregnantResources.getTituloBebe(), pregnantResources.getDescriptionBebe(),
                pregnantResources.getPeso(), pregnantResources.getMedida());
        items.add(new Header(pregnantResources.getImg(), baby.getDescription(), baby.getWeight(), baby.getMeasure(), mes));
        mAdapter = new WeekContentAdapter(this, items);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The mom header still takes weight and measure from the Baby object; only the description
     * comes from the Mom model.
     */
    private void setDataMom(SemanaEmbarazo pregnantResources,int pos){
        String mes = getMesPregnant(pos);
        final List<Object> items = new ArrayList<>();
        Baby baby = new Baby(pregnantResources.getTituloBebe(), pregnantResources.getDescriptionBebe(),
                pregnantResources.getPeso(), pregnantResources.getMedida());
        Mom mom = new Mom(pregnantResources.getTituloMama(), pregnantResources.getDescriptionMama());
        items.add(new Header(pregnantResources.getImg(), mom.getDescription(), baby.getWeight(), baby.getMeasure(),mes));
        mAdapter = new WeekContentAdapter(this, items);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Same layout as the other sections, with the week's recommendations text as the description
     * and the baby's weight and measure.
     */
    private void setDataWarning(SemanaEmbarazo pregnantResources,int pos){
        String mes = getMesPregnant(pos);
        final List<Object> items = new ArrayList<>();
        Baby baby = new Baby(pregnantResources.getTituloBebe(), pregnantResources.getDescriptionBebe(),
                pregnantResources.getPeso(), pregnantResources.getMedida());
        Recommendation recommendation = new Recommendation(pregnantResources.getRecomendaciones());
        items.add(new Header(pregnantResources.getImg(), recommendation.getDescription(), baby.getWeight(), baby.getMeasure(), mes));
        mAdapter = new WeekContentAdapter(this, items);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Uses the 160 dpi baseline, e.g. 8 dp at 480 dpi gives 8 × 3 = 24 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up navigation goes through onBackPressed, so the rating and interstitial logic below
            // also applies to the toolbar arrow.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.info:

                // The dialog's OK button has an empty handler, so it only dismisses.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.info_description);

                builder.setPositiveButton(R.string.button_ok, (dialog, which) -> { });

                builder.create().show();
                break;
        }

        // Handled cases still fall through to the superclass result rather than returning true.
        return super.onOptionsItemSelected(item);
    }

    public boolean isOnline(WeekActivity weekActivity) {

        // A null active network means no connection, and the method returns false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {

        if (!isOnline(this)) {
            Log.e(TAG, "Sin conexion");
        } else {
            calificacion = Utils.getcountEntry(this);
        }
        // The rating prompt appears only when the entry count is exactly 5 and the user has not
        // rated yet. Its callback performs the real back navigation, and its resource ids are
        // looked up by name at runtime.
        if (calificacion == 5) {
            if (!Utils.isRate(this))
                Utils.showRate(this, 1,
                        getResources().getIdentifier("rate.title.1", "string", getPackageName()), getResources().getIdentifier("calificacion_1", "drawable", getPackageName()),
                        getString(getResources().getIdentifier("store_page", "string", getPackageName())),
                        getString(getResources().getIdentifier("store_page_in", "string", getPackageName())),
                        () -> WeekActivity.super.onBackPressed());
            else super.onBackPressed();


        } else if (isInterstitialLoaded()) {
            // On API level 26 the interstitial is skipped and navigation goes straight back;
            // elsewhere the ad is shown through showInterstitialAndFinishApp.
            if(android.os.Build.VERSION.SDK_INT!=26){
                showInterstitialAndFinishApp(null);
            }else  super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps a zero-based week position to a month string "0" to "9" using mostly four-wide ranges;
     * the 12–16 and 25–29 ranges are five wide. For example, pos 14 gives "3", pos 38 or 39 gives
     * "9", and any negative or out-of-range position also ends in the final else as "9".
     */
    public String getMesPregnant(int pos){
        if(pos >= 0 && pos <= 3){
            return "0";
        } else if(pos >= 4 && pos <= 7){
            return "1";
        } else if(pos >= 8 && pos <= 11){
            return "2";
        } else if(pos >= 12 && pos <= 16){
            return "3";
        } else if(pos >= 17 && pos <= 20){
            return "4";
        } else if(pos >= 21 && pos <= 24){
            return "5";
        } else if(pos >= 25 && pos <= 29){
            return "6";
        } else if(pos >= 30 && pos <= 33){
            return "7";
        } else if(pos >= 34 && pos <= 37){
            return "8";
        } else return "9";
    }
}

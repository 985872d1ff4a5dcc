package com.norrelor.embarazosemanaasemana.activities.warnings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.leositesejercicioscaseros_lib.activity.objects.VerticalSpaceItemDecoration;
import com.fentaza.exercises.objects.HidingScrollListener;
import com.fentaza.exercises.objects.Utils;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.BaseActivity;
import com.norrelor.embarazosemanaasemana.adapters.ContentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one warning text, passed as the "title" and "description" extras, in a list under a fixed
 * header image. The toolbar, header and shadow slide away together on scroll.
 */
public class WarningDetailActivity extends BaseActivity {

    private static final String TAG = "WarningDetailActivity";

    View mShadowView;
    RecyclerView mRecyclerView;
    Toolbar mToolbar;
    private ImageView header;
    private int mToolbarHeight;
    ContentAdapter mAdapter;
    private List<Object> objects;
    String title;
    String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_description);

        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        mShadowView = findViewById(R.id.shadowView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        header = (ImageView) findViewById(R.id.imgHeader);

        // init() uses both extras, so they must be read first. Description must be present,
        // because updatedText calls replace on it.
        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("description");
        init();
    }

    private void init() {
        // (2) Setup Recyclerview's Header
        header.setImageResource(R.drawable.warning_advice);
        // onHide uses this as the slide distance, so the header and shadow also move up by only
        // the toolbar height, not by their own heights.
        mToolbarHeight = Utils.getToolbarHeight(this);

        // (2a) Once the view is measured, we get the height of the header and use this
        // info to create a spacer in our recyclerview
        header.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // (2a) We remove the listener before the view is drawn (dont worry it will
                // still be drawn)
                header.getViewTreeObserver().removeOnPreDrawListener(this);

                // (2a) Grab the height of the header, we will use this to create a spacer
                int height = header.getMeasuredHeight();

                header.getMeasuredWidth();

                // (2a) Create a space in the recyclerview that is equal to the height of the header
                // This creates the illusion of the header
                mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(height));
                // Returning true lets this frame draw. Because the listener is already gone, the
                // spacer decoration is added only once.
                return true;
            }
        });

        // (3) Set up the toolbar as the action bar
        mToolbar.setTitle(title);//add Title
        setSupportActionBar(mToolbar);//add Toolbar
        //add Button Back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // (7) Create our data, and create the adapter
        objects = new ArrayList<>();
        // The list holds a single String, which ContentAdapter renders as HTML. No ad entry is
        // added here.
        objects.add(updatedText(description));

        mAdapter = new ContentAdapter(this, objects);

        // (8) set a bunch of default properties of the recyclerview
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // (9) Apply our little auto hide and show behavior
        mRecyclerView.addOnScrollListener(new HidingScrollListener(this) {
            @Override
            public void onMoved(int distance) {
                // All three views move by the same negative offset from HidingScrollListener, so
                // they stay lined up while scrolling.
                if (mToolbar != null)
                    mToolbar.setTranslationY(-distance);
                if (header != null)
                    header.setTranslationY(-distance);
                if (mShadowView != null)
                    mShadowView.setTranslationY(-distance);

            }

            @Override
            public void onShow() {
                if (mToolbar != null)
                    mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                if (header != null)
                    header.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                if (mShadowView != null)
                    mShadowView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void onHide() {
                if (mToolbar != null)
                    mToolbar.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                if (header != null)
                    header.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                if (mShadowView != null)
                    mShadowView.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        });
        LinearLayout lytFrgMain = (LinearLayout) findViewById(R.id.lytFrgMain);
        loadAd(lytFrgMain);
    }

    /**
     * Turns the stored markup into HTML for Html.fromHtml. Text opened by _# and closed by #_
     * becomes bold and accent-coloured, backslash-n sequences become line breaks, and each *
     * becomes an accent-coloured check mark.
     */
    public String updatedText(String textoOriginal) {

        // The mask drops the alpha byte so only RGB reaches the font tag. For example, 0xFFFF4081
        // masks to 0xFF4081, which is written as "ff4081".
        String textoNuevo = textoOriginal.replace("_#", "<b><font color='#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorAccent) & 0x00ffffff) + "'>");
        textoNuevo = (textoNuevo.replace("#_", "</font></b>"));
        // These match the literal two-character sequence backslash and n, not a newline character.
        textoNuevo = (textoNuevo.replace("\\n\\n", "<br><br>"));
        textoNuevo = (textoNuevo.replace("\\n", "<br>"));
        textoNuevo = textoNuevo.replace("*", "<font color='#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorAccent) & 0x00ffffff) + "'>✔</font>");

        return textoNuevo;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled in init, and it goes back. The item is still passed on to
        // super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

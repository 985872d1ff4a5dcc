/*
 * Shows one screen of rich text about birth. The title and description come from the launching
 * Intent. updatedText turns the description's inline markup into HTML, and the result is the only
 * item a ContentAdapter shows in a vertical RecyclerView. A header image, a toolbar and a shadow
 * view sit above the list; once the header is measured, the list gets a top gap of that height. A
 * scroll listener then moves all three views together, so they slide up and come back as the list
 * scrolls.
 */
package com.norrelor.embarazosemanaasemana.activities.birth;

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

public class BirthDetailActivity extends BaseActivity {

    private static final String TAG = BirthDetailActivity.class.getSimpleName();
    Toolbar mToolbar;
    View mShadowView;
    RecyclerView mRecyclerView;
    private ImageView header;
    ContentAdapter mAdapter;
    /**
     * Toolbar height in pixels, read from Utils; it is also how far all three top views slide up
     * when hidden.
     */
    private int mToolbarHeight;
    /**
     * Values of the Intent extras "title" and "description", read in onCreate before init uses
     * them.
     */
    String title, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_description);

        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("description");

        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mShadowView = findViewById(R.id.shadowView);
        header = (ImageView) findViewById(R.id.imgHeader);

        init();

    }

    private void init() {

        header.setImageResource(R.drawable.birth);

        mToolbarHeight = Utils.getToolbarHeight(this);
        ViewTreeObserver vto = header.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the body runs only once. The height is read
                // at pre-draw time because measuring is done by then, while in onCreate it would
                // still be zero.
                header.getViewTreeObserver().removeOnPreDrawListener(this);
                int headerHeight = header.getMeasuredHeight();
                int headerWidth = header.getMeasuredWidth();

                // Leave room above the list for the header image
                mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(headerHeight));

                // Returning true lets this frame draw rather than cancelling it.
                return true;
            }
        });

        mToolbar.setTitle(title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<Object> items = new ArrayList<>();
        // The description becomes the list's only item; if the "description" extra is missing, it
        // is null and replace throws inside updatedText.
        items.add(updatedText(description));

        mAdapter = new ContentAdapter(this, items);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new HidingScrollListener(this) {

            @Override
            public void onMoved(int distance) {
                // Negating the reported distance shifts the toolbar, header and shadow upward by
                // the same amount, so they stay lined up while the list is dragged.
                if (mToolbar != null) mToolbar.setTranslationY(-distance);
                if (header != null) header.setTranslationY(-distance);
                if (mShadowView != null) mShadowView.setTranslationY(-distance);
            }

            @Override
            public void onShow() {
                if (mToolbar != null) {
                    // Eases each view back to translation 0 with a DecelerateInterpolator of
                    // factor 2.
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
                    // Each view slides up by exactly the toolbar height, so any part of a taller
                    // header beyond that height stays on screen.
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

        loadAd((LinearLayout) findViewById(R.id.lytFrgMain));

    }

    // Turns the content markup (_#...#_, \n, *) into HTML using the accent color
    public String updatedText(String active_text) {
        // Masking with 0x00ffffff drops the alpha byte of the ARGB color, so an accent of
        // 0xFF3F51B5 gives "3f51b5" and the opening tag "<b><font color='#3f51b5'>".
        String aux = "<b><font color='#" +
                Integer.toHexString(ContextCompat.getColor(this, R.color.colorAccent) & 0x00ffffff) + "'>";
        String text_updated = active_text.replace("_#", aux);
        text_updated = text_updated.replace("#_", "</font></b>");
        // These patterns match a literal backslash followed by n in the text, not a newline, so
        // text holding backslash-n twice becomes "<br><br>".
        text_updated = text_updated.replace("\\n\\n", "<br><br>");
        text_updated = text_updated.replace("\\n", "<br>");
        aux = "<font color='#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorAccent) & 0x00ffffff) + "'>" + "\u2714" + "</font>";
        // Every asterisk becomes a check mark in the accent color, so "* Rest" turns into a
        // colored ✔ followed by " Rest".
        text_updated = text_updated.replace("*", aux);
        return text_updated;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // After going back, the method still falls through to the super call, and that call's
            // result is returned.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

}

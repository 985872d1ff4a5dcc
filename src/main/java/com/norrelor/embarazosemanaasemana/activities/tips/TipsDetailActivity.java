/*
 * Shows one tip. Its title from the intent goes on the toolbar, and its description, converted to
 * HTML-style markup by updatedText, becomes the only item in a RecyclerView below a fixed header
 * image. Once the header is measured, the list gets a spacing decoration sized to the header's
 * height. A HidingScrollListener keeps the toolbar, header and shadow moving together: they follow
 * the scroll distance, slide back to zero on show, and slide up by one toolbar height on hide. An
 * ad is loaded into the main layout as init's last step.
 */
package com.norrelor.embarazosemanaasemana.activities.tips;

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

public class TipsDetailActivity extends BaseActivity {

    private static final String TAG = TipsDetailActivity.class.getSimpleName();
    Toolbar mToolbar;
    View mShadowView;
    RecyclerView mRecyclerView;
    ContentAdapter mAdapter;
    /**
     * Read from the "title" and "description" intent extras before init runs, because init uses
     * both.
     */
    String title, description;
    private ImageView header;
    /**
     * The toolbar height taken from Utils; it is the hide offset shared by all three moving views.
     */
    private int mToolbarHeight;
    /**
     * A one-element list holding the converted description; it is handed to ContentAdapter.
     */
    private List<Object> objects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_description);

        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
        mShadowView = findViewById(R.id.shadowView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        header = (ImageView) findViewById(R.id.imgHeader);

        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("description");
        init();

    }

    /**
     * Init method
     */
    private void init() {

        header.setImageResource(R.drawable.tips);
        mToolbarHeight = Utils.getToolbarHeight(this);
        // The header has no measured size until layout, so its height is read in a pre-draw
        // callback.
        header.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this body run only once; otherwise every frame
                // would add another decoration.
                header.getViewTreeObserver().removeOnPreDrawListener(this);

                int headerHeight = header.getMeasuredHeight();

                int width = header.getMeasuredWidth();

                // The decoration is built from the header's measured height, so the list spacing
                // follows the header's actual size on this device.
                mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(headerHeight));

                // Returning true lets the current frame draw.
                return true;
            }
        });

        mToolbar.setTitle(title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        objects = new ArrayList<>();
        objects.add(updatedText(description));

        mAdapter = new ContentAdapter(this, objects);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // All three views receive identical translations so they stay aligned; for example, after
        // 30 px of scroll each one sits at -30.
        mRecyclerView.addOnScrollListener(new HidingScrollListener(this) {
            @Override
            public void onMoved(int distance){
                if (mToolbar != null) {
                    // The mToolbar follows the scrolled distance upwards.
                    mToolbar.setTranslationY(-distance);
                }
                if (header != null) {
                    // The image follows the scrolled distance upwards.
                    header.setTranslationY(-distance);
                }
                if (mShadowView != null) {
                    // The shadow follows the scrolled distance upwards.
                    mShadowView.setTranslationY(-distance);
                }
            }

            @Override
            public void onShow() {
                if (mToolbar != null) {
                    // The mToolbar is translationY to 0px because it has to:
                    // display its content inside its borders.
                    mToolbar.animate().translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                }
                if (header != null) {
                    // The image is translationY to 0px because it has to:
                    // display inside its borders.
                    header.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                }
                if (mShadowView != null) {
                    // The shadow is translationY to 0px because it has to:
                    // display inside its borders.
                    mShadowView.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                }
            }

            @Override
            public void onHide() {
                if (mToolbar != null) {
                    // The mToolbar is translationY to -toolbarHeight because it has to
                    // disappear from the top edge of the screen, considering its height.
                    mToolbar.animate().translationY(-mToolbarHeight)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                }
                if (header != null) {
                    // The image is translationY to -toolbarHeight here,
                    // to reach exactly this position of the mToolbar
                    header.animate().translationY(-mToolbarHeight)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                }
                if (mShadowView != null) {
                    // The shadow is translationY to -toolbarHeight here,
                    // to reach exactly this position of the mToolbar
                    mShadowView.animate().translationY(-mToolbarHeight)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                }
            }
        });
        // Hands the main container to BaseActivity's loadAd after the list and scroll behaviour
        // are set up.
        loadAd((LinearLayout) findViewById(R.id.lytFrgMain));
    }
    
    /**
     * Replaces inline markers with markup. "_#" and "#_" wrap bold accent-coloured text, the
     * literal two-character sequence backslash-n becomes <br>, and each "*" becomes an
     * accent-coloured check mark (U+2714). The returned string is markup only; this method does
     * not render it.
     */
    public String updatedText(String text) {
        // Masking with 0xffffff drops the alpha byte so only RGB is written; for example, an
        // accent of 0xFFFF4081 becomes "ff4081".
        int color = ContextCompat.getColor(this, R.color.colorAccent) & 0xffffff;
        String str = Integer.toHexString(color);
        return text.replace("_#", "<b><font color='#"+str+"'>").replace("#_", "</font></b>")
                .replace("\\n\\n", "<br><br>").replace("\\n", "<br>")
                .replace("*", "<font color='#"+str+"'>\u2714</font>");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, and the event still goes to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Supplies a ViewPager with one page per date string, using the string as the page title and an
 * inflated empty layout as each page's content. instantiateItem adds the page view to the
 * container and returns that view as the page key. That is why isViewFromObject compares by
 * identity and destroyItem removes the view directly.
 */
package com.norrelor.embarazosemanaasemana.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.norrelor.embarazosemanaasemana.R;

import java.util.List;

public class PagerDateAdapter extends PagerAdapter {

    private Context context;
    private List<String> dates;

    public PagerDateAdapter(Context context, List<String> dates) {
        this.context = context;
        this.dates = dates;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return dates.get(position);
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_empty, collection, false);
        collection.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

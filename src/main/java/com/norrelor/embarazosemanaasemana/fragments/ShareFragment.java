/*
 * Places any fragment under a toolbar with a title. newInstance stores the title in the arguments
 * and the fragment to host in a field, and keeps the newest instance in a static field that
 * getInstance returns. onCreate reads the title back. onViewCreated sets up the toolbar through
 * the host, then init inserts the hosted fragment into containerShare.
 */
package com.norrelor.embarazosemanaasemana.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.HomeActivity;

public class ShareFragment extends Fragment {

    Toolbar mToolbar;

    /**
     * Holds only the most recent newInstance result; it is null until the first call.
     */
    private static ShareFragment fragment;
    private Fragment frag;
    private String title;

    public static ShareFragment newInstance(String title, Fragment frag) {
        ShareFragment.fragment = new ShareFragment();

        Bundle args = new Bundle();
        args.putString("TITLE", title);
        ShareFragment.fragment.setArguments(args);

        // The hosted fragment lives only in a field, not in the Bundle, so an instance rebuilt
        // from its arguments has frag null.
        ShareFragment.fragment.frag = frag;

        return ShareFragment.fragment;
    }

    public static ShareFragment getInstance() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title comes from the arguments, so it survives recreation, unlike frag.
        if (getArguments() != null) {
            title = getArguments().getString("TITLE");
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbarLollipop);
        init();
        // The ad is requested only while attached to an activity, which is cast to HomeActivity.
        if (getActivity() != null)
            ((HomeActivity) getActivity()).loadAd(view.findViewById(R.id.lytFrgMain));
    }

    private void init() {
        ((HomeActivity) getActivity()).configureToolbar(mToolbar);
        getActivity().supportInvalidateOptionsMenu();
        mToolbar.setTitle(title);
        // Uses the child fragment manager so the hosted fragment follows this fragment's
        // lifecycle. It is replaced when the view is created and a hosted fragment is held;
        // after recreation the child fragment manager restores it.
        if (frag != null)
            getChildFragmentManager().beginTransaction().replace(R.id.containerShare, frag).commit();
    }
}

/*
 * Builds a vertical card list from the exercises the database returns for one type, and opens the
 * tapped card's exercise. onViewCreated reads the arguments, decorates the host when it is a
 * BaseActivityFragment, and queries DatabaseHelperExcel. It then turns each exercise into a
 * CardRoutine of image and name and hands the cards to a RecyclerAdapter. The exercise list and
 * the target class are kept in fields because the click listener runs later and maps the card
 * position back to the exercise.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.adapter.RecyclerAdapter;
import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseActivityFragment;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.PreferenceExerciseManager;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.objects.CardRoutine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.Utils;

/**
 * Lists the warm-up (TYPE 1) or stretch (TYPE 2) exercises; a card opens the exercise in the
 * EXERCISE_CLASS activity. Both keys come in the arguments set by BaseActivityFragment.
 */
public class WarmUpStretchFragment extends Fragment {

    /**
     * Read from the EXERCISE_CLASS argument in onViewCreated; null if the caller did not put one.
     */
    private Class<?> _exerciseClass;
    private List<Ejercicio> exercises;

    /**
     * Starts with an empty argument bundle so the caller can put TYPE and EXERCISE_CLASS into
     * getArguments() before the fragment is added; an unset TYPE reads as 0.
     */
    public static WarmUpStretchFragment newInstance() {
        WarmUpStretchFragment fragment = new WarmUpStretchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_warm_up_stretch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        int type = args.getInt("TYPE");
        _exerciseClass = (Class<?>) args.getSerializable("EXERCISE_CLASS");

        // Toolbar and ad only apply under a BaseActivityFragment; any other host shows the list
        // alone, and the ad is skipped when either premium flag is set.
        if (getActivity() instanceof BaseActivityFragment) {
            BaseActivityFragment parent = (BaseActivityFragment) getActivity();
            parent.configureToolbar((Toolbar) view.findViewById(R.id.toolbarLollipop));
            PreferenceExerciseManager pem = new PreferenceExerciseManager(getActivity());
            if (!pem.getPremium() && !pem.getPremiumFirebase()) {
                parent.loadAd((LinearLayout) view.findViewById(R.id.lytFrgMain));
            }
        }

        // The type is matched against each exercise's typeExercise column.
        DatabaseHelperExcel db = new DatabaseHelperExcel(getActivity(), Utils.getVersionCode(getActivity()));
        exercises = db.getEjerciciosByType(String.valueOf(type));
        List<Object> items = new ArrayList<Object>();
        for (Ejercicio exercise : exercises) {
            // getIdentifier looks the drawable up by the exercise's image name in the app package
            // and gives 0 when none matches, so each listed exercise needs an existing drawable of
            // that name.
            Drawable img = getResources().getDrawable(getResources().getIdentifier(exercise.getImg(), "drawable",
                    getContext().getPackageName()));
            items.add(new CardRoutine(img, exercise.getName()));
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerAdapter(getActivity(), items, new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                // position indexes exercises, which holds one exercise per card in the same order.
                Intent intent = new Intent(getActivity(), _exerciseClass);
                // The exercise goes in as a Serializable extra, so Ejercicio has to implement
                // Serializable for this cast to pass.
                intent.putExtra("EXERCISE_CLASS", _exerciseClass);
                intent.putExtra("EXERCISE", (Serializable) exercises.get(position));
                intent.putExtra("TITLE", getString(R.string.exercise));
                startActivity(intent);
            }
        }));
    }
}

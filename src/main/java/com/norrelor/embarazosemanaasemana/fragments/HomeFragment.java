/*
 * Shows the home screen: a week arc and countdown built from a due date saved as "year,month,day"
 * in the default shared preferences, plus menu tiles that start other activities. onViewCreated
 * binds the views through init, creates the preference managers, registers on the EventBus and
 * asks the host activity to load an ad. Then onResume, the date picker and any PregnantEvent all
 * redraw through updateArcWeek, which hands dates outside weeks 1 to 40 to errorDate. Picking a
 * date also sends an update broadcast to the home-screen widget and, when online, saves the
 * profile on the disk executor. A first-run walkthrough of two chained prompts ends by setting a
 * flag.
 */
package com.norrelor.embarazosemanaasemana.fragments;

import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.utilsExercises.InternetAsyncTask;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.BirthActivity;
import com.norrelor.embarazosemanaasemana.activities.CareActivity;
import com.norrelor.embarazosemanaasemana.activities.ContadorPatadasActivity;
import com.norrelor.embarazosemanaasemana.activities.ContractionsCounterActivity;
import com.norrelor.embarazosemanaasemana.activities.ExerciseActivity;
import com.norrelor.embarazosemanaasemana.activities.FertileDaysActivity;
import com.norrelor.embarazosemanaasemana.activities.GalleryActivity;
import com.norrelor.embarazosemanaasemana.activities.HomeActivity;
import com.norrelor.embarazosemanaasemana.activities.LoginActivity;
import com.norrelor.embarazosemanaasemana.activities.NewControlPesoActivity;
import com.norrelor.embarazosemanaasemana.activities.TipsActivity;
import com.norrelor.embarazosemanaasemana.activities.WarningActivity;
import com.norrelor.embarazosemanaasemana.activities.WeekActivity;
import com.norrelor.embarazosemanaasemana.activities.preferences.CalculateDateActivity;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.helpers.PreferenceEmbarazoManager;
import com.norrelor.embarazosemanaasemana.helpers.Utils;
import com.norrelor.embarazosemanaasemana.models.PregnantEvent;
import com.norrelor.embarazosemanaasemana.widgets.PregnancyWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";

    Toolbar mToolbar;

    private View wrapperDateSelected;

    private View wrapperDateEmpty;
    private TextView calculateDatemessenge;
    private TextView calculateDateTitle;
    private PreferenceExerciseManager preferenceExerciseManager;

    private TextView daysText;
    private TextView monthText;
    private TextView dateBirthView;

    ArcProgress mWeekArc;
    /**
     * Default shared preferences, the same store that showPrevBirthDateDialog and errorDate write
     * "dueDate" into, so updateArcWeek sees their changes.
     */
    private SharedPreferences mSettings;

    private PreferenceEmbarazoManager preferenceEmbarazoManager;

    /**
     * The arguments Bundle is empty; the fragment takes no input and reads everything from
     * preferences.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs before the managers below are created, but its click listeners read
        // preferenceEmbarazoManager only when tapped, and by then it is set.
        init(view);
        updateWidget();
        // onResume reads this manager, and onViewCreated always runs before onResume.
        preferenceExerciseManager = new PreferenceExerciseManager(getActivity());
        preferenceEmbarazoManager = new PreferenceEmbarazoManager(getActivity());
        // EventBus throws if the same subscriber registers twice. Unregistering happens only in
        // onDestroy, so a view recreated on the same instance would register again without this
        // guard.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        ((HomeActivity) getActivity()).loadAd(getActivity().findViewById(R.id.lytFrgMain));
    }

    private void init(View view) {
        mWeekArc = (ArcProgress) view.findViewById(R.id.weekArc);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbarLollipop);
        wrapperDateEmpty = view.findViewById(R.id.wrapperDateEmpty);
        wrapperDateSelected = view.findViewById(R.id.wrapperDateSelected);
        daysText = (TextView) view.findViewById(R.id.days);
        monthText = (TextView) view.findViewById(R.id.month);
        dateBirthView = (TextView) view.findViewById(R.id.dateBirthView);
        calculateDateTitle = (TextView) view.findViewById(R.id.calculateDatetitle);
        calculateDatemessenge = (TextView) view.findViewById(R.id.calculateDatemessenge);
        // Hidden until the congratulations branch of updateArcWeek shows it; errorDate hides it
        // again.
        calculateDatemessenge.setVisibility(View.GONE);

        calculateDateTitle.setText(getString(R.string.calculate_date_title));

        // With no date, a tap opens the choice dialog directly. With a date set, a confirmation
        // comes first and then opens the same dialog.
        wrapperDateEmpty.setOnClickListener(v -> dialogCalculateDate());
        wrapperDateSelected.setOnClickListener(v -> dialogModificateDate());

        mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        view.findViewById(R.id.menuExercise).setOnClickListener(v -> openExercise());
        view.findViewById(R.id.menuWeek).setOnClickListener(v -> openWeek());
        view.findViewById(R.id.menuWarning).setOnClickListener(v -> openWarning());
        view.findViewById(R.id.menuCare).setOnClickListener(v -> openCare());
        view.findViewById(R.id.menuTips).setOnClickListener(v -> openTips());
        view.findViewById(R.id.menuFertile).setOnClickListener(v -> openFertileDays());
        view.findViewById(R.id.menuBirth).setOnClickListener(v -> openBirth());
        view.findViewById(R.id.menuContraccion).setOnClickListener(v -> openContractionCounter());

        // Weight control, gallery and kick counter need an authenticated user; otherwise the login
        // screen opens instead.
        view.findViewById(R.id.menuControlPeso).setOnClickListener(view1 -> {
            if (preferenceEmbarazoManager.isAuthenticated()) {
                startActivity(new Intent(getActivity(), NewControlPesoActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }

        });

        view.findViewById(R.id.menuGallery).setOnClickListener(view1 -> {
            if (preferenceEmbarazoManager.isAuthenticated()) {
                startActivity(new Intent(getActivity(), GalleryActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        view.findViewById(R.id.menuContadorPatadas).setOnClickListener(view1 -> {
            if (preferenceEmbarazoManager.isAuthenticated()) {
                openContadorPatadas();
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        ((HomeActivity) getActivity()).configureToolbar(mToolbar);
        // The host activity owns the toolbar setup, and the options menu is rebuilt so it matches
        // this fragment.
        getActivity().supportInvalidateOptionsMenu();

    }

    /**
     * "Yes" lets the user pick the due date directly in showPrevBirthDateDialog, "no" opens
     * CalculateDateActivity, and the neutral button closes the dialog. The layout is inflated with
     * a null root because the dialog supplies the parent.
     */
    public void dialogCalculateDate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_calculate, null);

        builder.setView(view);
        TextView mensaje = (TextView) view.findViewById(R.id.mensaje);
        mensaje.setText(R.string.calculate_date_option);
        builder.setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss());


        builder.setPositiveButton(
                R.string.button_yes,
                (dialog, id) -> showPrevBirthDateDialog());

        builder.setNegativeButton(
                R.string.button_no,
                (dialog, id) -> startActivity(new Intent(getActivity(), CalculateDateActivity.class)));

        builder.show();
    }

    /**
     * Shown from the date-selected panel so that an existing date is not replaced by one tap;
     * "yes" leads to the same choice dialog as the empty state.
     */
    public void dialogModificateDate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.calculate_date_option_noemtly);


        builder.setPositiveButton(
                R.string.button_yes,
                (dialog, id) -> {
                    dialogCalculateDate();
                });

        builder.setNegativeButton(
                R.string.cancel,
                (dialog, id) -> dialog.dismiss());

        builder.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume, so a due date changed while this fragment was paused is shown.
        updateArcWeek();
        updateWidget();
        // The walkthrough is shown only while the "tap home" flag is false; tapTarget sets it once
        // both prompts are done.
        if (isAdded()) {
            if (!preferenceExerciseManager.isShowTapHome())
                tapTarget(R.id.dateBirth, getResources().getString(R.string.target_title_birth), getResources().getString(R.string.target_messege_birth));
        }
    }


    public void showPrevBirthDateDialog() {

        // The stored value has the form "year,month,day" with a zero-based month, as
        // DatePickerDialog gives it, so it can go back into the picker and Calendar.set unchanged.
        String dueDate = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("dueDate", "");
        int year;
        int month;
        int day;

        // With no saved date the picker opens on today.
        if (dueDate.isEmpty()) {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] dateTime = dueDate.split(",");
            // A value that does not split into exactly three parts opens the picker on a fixed
            // fallback date. A part that is not a number makes Integer.parseInt throw
            // NumberFormatException.
            if (dateTime.length == 3) {
                year = Integer.parseInt(dateTime[0]);
                month = Integer.parseInt(dateTime[1]);
                day = Integer.parseInt(dateTime[2]);
            } else {
                year = 2015;
                month = 1;
                day = 1;
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                (view, year1, monthOfYear, dayOfMonth) -> {

                    Calendar myDate = Calendar.getInstance();
                    myDate.set(year1, monthOfYear, dayOfMonth);
                    // The month is saved zero-based exactly as the picker reports it;
                    // updateArcWeek passes it straight to Calendar.set.
                    String date = year1 + "," + monthOfYear + "," + dayOfMonth;


                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = prefs.edit();


                    editor.putString("dueDate", date);
                    // commit writes on this thread before returning, and the in-memory value is
                    // already visible to mSettings when updateArcWeek runs next.
                    editor.commit();

                    updateArcWeek();
                    updateWidget();

                    // The profile is pushed only if the connectivity check reports a connection;
                    // offline, nothing is queued here.
                    InternetAsyncTask.newInstance(getActivity(), isConnected -> {
                        if(isConnected) {
                            FirestoreManager firestoreManager = new FirestoreManager(getContext());
                            PreferenceExerciseManager preferenceExerciseManager = new PreferenceExerciseManager(getContext());
                            // Mark the profile as not synced and save it to Firestore.
                            AppExecutors.getInstance().diskIO().execute(() -> {
                                // The profile is marked unsynced before the save is called, in
                                // that order, on the same background thread.
                                preferenceExerciseManager.setIsSyncProfileData(false);
                                firestoreManager.saveUserProfileData();
                            });
                        }
                    }).execute();



                }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to PregnancyWidget with the ids of all its placed widgets so
     * they redraw from the new date; with no widgets placed the id array is empty.
     */
    public void updateWidget() {
        Intent intent = new Intent(getContext(), PregnancyWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getContext()).getAppWidgetIds(new ComponentName(getContext(), PregnancyWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        getContext().sendBroadcast(intent);
    }

    /**
     * Uses no field of the event; any posted PregnantEvent simply redraws the arc.
     */
    @Subscribe
    public void onPregnantEvent(PregnantEvent event) {
        updateArcWeek();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the guarded register in onViewCreated; the subscription lasts for the whole
        // fragment instance, not just its view.
        EventBus.getDefault().unregister(this);
    }

    void openWeek() {
        startActivity(new Intent(getActivity(), WeekActivity.class));
    }

    /**
     * Weeks 1 to 40 fill the countdown, month, formatted date and arc, and show the date-selected
     * panel. Any other week goes to errorDate. Week 40 then falls through to the congratulations
     * block below.
     */
    public void updateArcWeek() {

        String dueDate = mSettings.getString("dueDate", "");
        int daysGestation = 0;
        int weeksGestation = 0;

        int weekOfPregnancy = Utils.getWeeksDueDate(dueDate);
        int daysOfWeekPregnancy = Utils.getDaysWeeksDueDate(dueDate);

        if (weekOfPregnancy > 0 && weekOfPregnancy <= 40
        ) {
            // Remaining time counts from the day after the current one. For week 30, day 2: 40 - 1
            // - 30 = 9 weeks and 7 - 2 = 5 days remain, giving "9 weeks and 5 days".
            daysGestation = 7 - daysOfWeekPregnancy;
            weeksGestation = 40 - 1 - weekOfPregnancy;
            String strWeeks = weeksGestation + " " + getResources().getString(R.string.home_weeks);
            String strDays = daysGestation + " " + getResources().getString(R.string.home_days);

            if (daysGestation == 1) {
                strDays = "1" + " " + getResources().getString(R.string.home_day);
            }

            if (weeksGestation == 1) {
                strWeeks = " 1" + " " + getResources().getString(R.string.home_week);
            }

            // At week 40, weeksGestation is -1, so the weeks text is replaced with zero.
            if (weekOfPregnancy == 40) {
                strWeeks = " 0 " + " " + getResources().getString(R.string.home_weeks);
            }


            // At week 39, weeksGestation is 0, so only the days are shown.
            if (weekOfPregnancy == 39) {
                daysText.setText(getResources().getString(R.string.home_missing) + " " + strDays);
            } else {
                daysText.setText(getResources().getString(R.string.home_missing) + " " + strWeeks + " " + getResources().getString(R.string.home_and) + " " + strDays);
            }

            // Integer division by four: weeks 1 to 3 give 0 and hide the month line, and week 30
            // gives month 7.
            int month = weekOfPregnancy / 4;
            if (month < 1) {
                monthText.setVisibility(View.GONE);
            } else {
                monthText.setVisibility(View.VISIBLE);
                String strmonths = getResources().getString(R.string.home_your_month) + " " + month;
                monthText.setText(strmonths);
            }


            // The due date is parsed again only to show it as "dd MMM yyyy" in Spanish; a
            // malformed value shows an empty date.
            String[] dateTime = dueDate.split(",");
            if (dateTime.length == 3) {
                Calendar dateDue = Calendar.getInstance();
                dateDue.set(Integer.parseInt(dateTime[0]), Integer.parseInt(dateTime[1]), Integer.parseInt(dateTime[2]));
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", new Locale("es"));
                dateBirthView.setText(sdf.format(dateDue.getTime()));
            } else {
                dateBirthView.setText("");
            }
            mWeekArc.setProgress(weekOfPregnancy);
            // The arc's bottom text shows the day within the current week, singular only for
            // exactly 1.
            if (daysOfWeekPregnancy == 1) {
                mWeekArc.setBottomText(daysOfWeekPregnancy + " " + getResources().getString(R.string.home_day));
            } else {
                mWeekArc.setBottomText(daysOfWeekPregnancy + " " + getResources().getString(R.string.home_days));
            }

            wrapperDateSelected.setVisibility(View.VISIBLE);
            wrapperDateEmpty.setVisibility(View.GONE);
        } else {
            errorDate(weekOfPregnancy);
        }

        // MENSAJEFELICIDADES
        if (weekOfPregnancy == 40 && daysOfWeekPregnancy >= 0) {
            wrapperDateSelected.setVisibility(View.GONE);
            wrapperDateEmpty.setVisibility(View.VISIBLE);
            calculateDateTitle.setText(Html.fromHtml(getResources().getString(R.string.widget_congratulations)));
            String babyName = mSettings.getString("babyName", "");
            // Without a saved baby name, a generic "your baby" string is used.
            if (babyName.isEmpty()) {
                babyName = getString(R.string.yourbaby);
            }
            calculateDatemessenge.setVisibility(View.VISIBLE);
            calculateDatemessenge.setText(Html.fromHtml(babyName + " " + getString(R.string.widget_congratulations_message)));
        }
    }

    /**
     * Resets the empty panel to its default title and hides the message, which undoes the
     * congratulations state. Week 0 and weeks 41 to 44 just show this panel; only weeks below 0 or
     * above 44 also open the error dialog.
     */
    public void errorDate(int weekOfPregnancy) {
        //cambio de estado para mostrar el selector de fecha
        wrapperDateSelected.setVisibility(View.GONE);
        wrapperDateEmpty.setVisibility(View.VISIBLE);
        calculateDatemessenge.setVisibility(View.GONE);
        calculateDateTitle.setText(getString(R.string.calculate_date_title));
        // caso de fecha elegida inferior a 0 semanas o superior a 44
        // mostrar dialog para introducir otra fecha
        if (weekOfPregnancy < 0 || weekOfPregnancy > 44) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.error_date_title));
            builder.setMessage(getResources().getString(R.string.error_date_messege));

            builder.setNegativeButton(getResources().getString(R.string.error_date_close),
                    (dialog, which) -> {

                        // Closing clears the saved date with apply. The screen is not redrawn
                        // here; the empty panel already shows, and the next updateArcWeek sees an
                        // empty date.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("dueDate", "");
                        editor.apply();

                    });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }

    }


    /**
     * The first prompt targets the due-date view. When it ends, a second prompt targets the week
     * tile, and only when that one ends is the flag set. Leaving during the first prompt shows the
     * walkthrough again on the next resume.
     */
    private void tapTarget(int target, String title, String description) {
        MaterialTapTargetPrompt.Builder tapTarget = new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(target)
                .setPrimaryText(title)
                .setSecondaryText(description)
                .setCaptureTouchEventOnFocal(true)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptBackground(new RectanglePromptBackground())
                .setBackgroundColour(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .setPromptStateChangeListener((prompt, state) -> {

                    // prompt states 8 and 3 end this step and chain to the next one
                    if (state == 8 || state == 3) {

                        // The target id decides the step, so the chain is exactly two prompts
                        // long.
                        if (target == R.id.dateBirth) {
                            tapTarget(R.id.menuWeek, getResources().getString(R.string.target_title_week), getResources().getString(R.string.target_messege_week));
                        } else {
                            preferenceExerciseManager.setShowTapHome(true);
                        }
                    }

                });
        tapTarget.show();
    }

    /**
     * Like the other open methods, starts its activity with no extras.
     */
    void openCare() {
        startActivity(new Intent(getActivity(), CareActivity.class));
    }

    void openWarning() {
        startActivity(new Intent(getActivity(), WarningActivity.class));
    }

    void openTips() {
        startActivity(new Intent(getActivity(), TipsActivity.class));
    }

    void openBirth() {
        startActivity(new Intent(getActivity(), BirthActivity.class));

    }

    void openContractionCounter() {
        startActivity(new Intent(getActivity(), ContractionsCounterActivity.class));

    }

    void openExercise() {
        startActivity(new Intent(getActivity(), ExerciseActivity.class));
    }

    void openContadorPatadas() {
        startActivity(new Intent(getActivity(), ContadorPatadasActivity.class));
    }

    void openFertileDays() {
        startActivity(new Intent(getActivity(), FertileDaysActivity.class));
    }


}

/*
 * Edits one saved routine: a drag-to-reorder RecyclerView lists its exercises, dialogs change the
 * name, description and rest, change an exercise's duration or delete an exercise, and a floating
 * button opens another screen to add exercises. Every handler shares the routine object and the
 * changes flag. Edits set the flag, and reloadRoutines, run on each onResume, re-reads the routine
 * from the local database only while the flag is false, so unsaved edits survive a list rebuild.
 * Saving writes locally and through FirebaseManager, then clears the flag. The Class setters must
 * be called before the add button or the sign-in link is used.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivityAdMob;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.adapter.EjerciciosEditRutinaAdapter;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.EditItemTouchHelperCallback;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.OnStartDragListener;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.PreferenceExerciseManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.objects.CardRoutine;
import com.fentaza.exercises.objects.GifView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.Utils;

public class BaseEditRoutine extends BaseActivityAdMob implements Serializable {

    Toolbar mToolbar;
    RecyclerView recyclerView;
    FloatingActionButton btnAddExecise;
    /**
     * Exercise catalogue; reloadRoutines looks up each routine entry's exercise here by id.
     */
    private DatabaseHelperExcel db;
    /**
     * Settings dialog, kept in a field so its button listeners can close it.
     */
    private Dialog dialog = null;
    public Rutina rutina;
    private EjerciciosEditRutinaAdapter adapter;
    private boolean isPremium = false;
    private PreferenceExerciseManager pem;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set by every edit path and cleared only by saveRutine and the add button. While true,
     * reloadRoutines keeps the in-memory routine instead of re-reading it, and the up arrow asks
     * before leaving.
     */
    public boolean changes = false;
    private static final String TAG = BaseEditRoutine.class.getName();
    /**
     * Request code for the sign-in screen started from the settings dialog.
     */
    private static final int LOGIN_REQUEST = 8080;

    private Class<?> _exerciseClass;
    private Class<?> _activityFragmentClass;
    private Class<?> _signInClass;

    public void setExerciseClass(Class<?> _exerciseClass) {
        this._exerciseClass = _exerciseClass;
    }

    public void setActivityFragmentClass(Class<?> _activityFragmentClass) {
        this._activityFragmentClass = _activityFragmentClass;
    }

    public void setsignInClass(Class<?> signInClass) {
        this._signInClass = signInClass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_routine_layout);

        db = new DatabaseHelperExcel(this, Utils.getVersionCode(this));

        mToolbar = (Toolbar) findViewById(R.id.toolbarLollipop);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);

        mToolbar.setTitle(R.string.editRoutine);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pem = new PreferenceExerciseManager(getApplicationContext());
        // The drag demo dialog opens over this screen at startup when the preference manager's
        // showDemoDrag() returns true.
        if (pem.showDemoDrag()) {
            showDemoDrag();
        }

        // The intent must carry a ROUTINE extra, since it is dereferenced on the next line and by
        // every handler.
        rutina = this.getIntent().getParcelableExtra("ROUTINE");
        // Replaces the editRoutine title set above with the routine's name.
        mToolbar.setTitle(rutina.getName());

        btnAddExecise = (FloatingActionButton) findViewById(R.id.btnAdd);
        btnAddExecise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing changes makes onResume re-read the routine from the local database.
                // That picks up exercises added on the screen opened here. Pending edits are
                // stored first, unsynced, so that re-read keeps them.
                if (changes) {
                    rutina.setSync(0);
                    DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(rutina);
                }
                changes = false;
                // Gives the next screen TYPE 1, the routine's name as TITLE and the routine
                // itself, along with the injected exercise class.
                Intent activityFragment = new Intent(BaseEditRoutine.this, _activityFragmentClass);
                activityFragment.putExtra("TITLE", rutina.getName());
                activityFragment.putExtra("TYPE", 1);
                activityFragment.putExtra("EXERCISE_CLASS", _exerciseClass);
                activityFragment.putExtra("ROUTINE", rutina);
                activityFragment.putExtra("OWN_ROUTINE", true);
                startActivity(activityFragment);
            }
        });

        sendScreenView(this, "EditRoutine");

        // The banner ad is loaded only when neither premium flag is set; otherwise isPremium is
        // set and no ad is loaded.
        if (!pem.getPremium() && !pem.getPremiumFirebase()) {
            LinearLayout lytMain = (LinearLayout) findViewById(R.id.lytFrgMain);
            loadAd(lytMain);
        } else isPremium = true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // With unsaved changes the up arrow opens a non-cancelable dialog, so the user must
            // pick save or discard, and both then leave through onBackPressed.
            if (changes) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.pending_changes_title));
                alertDialogBuilder.setMessage(getString(R.string.pending_changes_mensage));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        saveRutine();
                        onBackPressed();
                    }
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.button_no_thanks), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing is written on this path. The settings and duration dialogs store
                        // the whole routine when accepted, so anything they wrote, including
                        // earlier deletions or reorders held in the same object, is already
                        // stored.
                        FirebaseManager.getRutinas();
                        dialog.cancel();
                        onBackPressed();
                    }
                });
                alertDialogBuilder.show();
            } else {
                onBackPressed();
            }
        } else if (item.getItemId() == R.id.action_settings) {
            Log.d(TAG, "settings");
            editSettings();
        } else if (item.getItemId() == R.id.action_save) {
            Log.d(TAG, "save");
            saveRutine();
        }
        // Every branch still returns the superclass result, also after handling home, settings or
        // save.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        // Runs before super.onResume(), and also on first display right after onCreate, so the
        // list is first built here rather than in onCreate.
        reloadRoutines();
        super.onResume();
    }

    public void editSettings() {
        // Marked as changed as soon as the dialog opens, even if it is then cancelled.
        changes = true;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_routine_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The sign-up prompt is shown only to users the preference manager does not report as
        // authenticated.
        if (pem.isAuthenticated()) {
            LinearLayout linearRegister = (LinearLayout) dialog.findViewById(R.id.registerLayout);
            linearRegister.setVisibility(View.GONE);
        } else {
            TextView txtAcceptRegister = (TextView) dialog.findViewById(R.id.txtAcceptRegister);
            txtAcceptRegister.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getApplication(), _signInClass), LOGIN_REQUEST);
                }
            });
        }

        final EditText editName = (EditText) dialog.findViewById(R.id.editName);
        final EditText editDesc = (EditText) dialog.findViewById(R.id.editDesc);
        final EditText editBreak = (EditText) dialog.findViewById(R.id.editBreak);

        editName.setText(rutina.getName());
        editDesc.setText(rutina.getDescription());
        // Rest is displayed divided by 1000 with integer division, so 30000 shows as 30 and 4500
        // as 4. The value typed back is passed to setRest as typed.
        editBreak.setText("" + (rutina.getRest() / 1000));

        TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        TextView txtAccept = (TextView) dialog.findViewById(R.id.txtAccept);

        txtAccept.setText(R.string.save);

        txtCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        txtAccept.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a non-empty name and a rest of at least 5. Text that does not parse as
                // an int, such as a value over 2147483647, counts as too small.
                if (!editName.getText().toString().isEmpty() && !editBreak.getText().toString().isEmpty() && parseIntOrZero(editBreak.getText().toString()) >= 5) {
                    rutina.setName(editName.getText().toString());
                    rutina.setDescription(editDesc.getText().toString());
                    // parseInt cannot throw here because the check above already parsed the same
                    // text to at least 5.
                    rutina.setRest(Integer.parseInt(editBreak.getText().toString()));
                    rutina.setSync(0);

                    mToolbar.setTitle(rutina.getName());
                    // Stored locally and through FirebaseManager straight away, with sync reset to
                    // 0 just above; changes stays true.
                    DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(rutina);
                    FirebaseManager.saveRutinas(rutina);
                } else {
                    // Toast order: an empty name is reported first, then an empty rest, then a
                    // rest that is below 5 or unparseable.
                    if (editName.getText().toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.requiredName), Toast.LENGTH_SHORT).show();
                    } else if (editBreak.getText().toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.requiredBreak), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.greaterTime), Toast.LENGTH_SHORT).show();
                    }
                }
                // The dialog closes after either branch, so the user has to reopen settings to
                // re-enter invalid input.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void editExercise(final int idExercise) {
        changes = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_exercise_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText editTime = (EditText) dialog.findViewById(R.id.editTime);

        // Prefills with the first entry whose id matches; if none matches, the field stays empty.
        for (ExerciseRutina er : rutina.getExerciseRutinas()) {
            if (idExercise == er.getId()) {
                editTime.setText(String.valueOf(er.getDurationSeconds()));
                break;
            }
        }

        TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        TextView txtAccept = (TextView) dialog.findViewById(R.id.txtAccept);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        txtAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the rest field: it must be non-empty and at least 5, and
                // text that does not parse as an int counts as too small.
                if (!editTime.getText().toString().isEmpty() && parseIntOrZero(editTime.getText().toString()) >= 5) {
                    // Only the first entry with this exercise id gets the new duration, so a
                    // routine that lists the same exercise twice changes just the earlier one.
                    for (ExerciseRutina er : rutina.getExerciseRutinas()) {
                        if (idExercise == er.getId()) {
                            // Integer.valueOf cannot throw here because parseIntOrZero already
                            // accepted the same text as at least 5.
                            er.setDuration(Integer.valueOf(editTime.getText().toString()));
                            break;
                        }
                    }
                    rutina.setSync(0);
                    DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(rutina);
                    FirebaseManager.saveRutinas(rutina);
                    // The dialog closes only on success, so invalid input leaves it open after the
                    // toast. The list is not rebuilt here, so the shown duration updates on the
                    // next reloadRoutines.
                    dialog.cancel();
                } else {
                    if (editTime.getText().toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.requiredTime), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.greaterTime), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        dialog.show();
    }

    public void saveRutine() {
        // reloadRoutines below still sees changes as true, so it rebuilds from this in-memory
        // routine instead of re-reading it. changes is cleared only afterwards.
        DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(rutina);
        FirebaseManager.saveRutinas(rutina);
        reloadRoutines();
        Toast.makeText(this, "Rutina Guardada", Toast.LENGTH_LONG).show();
        changes = false;
    }

    public void deleteExercise(final int idExercise) {
        // Marked changed before the user confirms, so cancelling still counts as a change.
        changes = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.delete));
        alertDialogBuilder.setMessage(getString(R.string.sureDelete));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                for (ExerciseRutina er : rutina.getExerciseRutinas()) {
                    // Removing during the for-each is followed at once by break, so the iterator
                    // is never advanced after the list changed and no
                    // ConcurrentModificationException arises. Only the first matching entry is
                    // removed.
                    if (idExercise == er.getId()) {
                        rutina.getExerciseRutinas().remove(er);
                        break;
                    }
                }
                // The deletion stays in memory only. It reaches storage on a later save, or when
                // another dialog writes the routine.
                rutina.setSync(0);

                adapter.notifyDataSetChanged();
                // With changes true, this rebuilds the adapter from the edited in-memory routine
                // rather than re-reading the stored one.
                reloadRoutines();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    public void reloadRoutines() {
        if (rutina != null) {

            // A false flag means no pending edits, so the stored copy is used. With pending edits,
            // the in-memory routine is kept as is.
            if (!changes) {
                rutina = DataBaseManagerLocal.getDataBaseLocal().getMyRoutineByID(rutina.getUuid());
            }

            List<ExerciseRutina> exerciseRutinas = rutina.getExerciseRutinas();
            List<Ejercicio> exercises = new ArrayList<Ejercicio>();
            List<CardRoutine> cardRoutines = new ArrayList<CardRoutine>();

            if (exerciseRutinas != null) {
                for (ExerciseRutina er : exerciseRutinas) {
                    Ejercicio ej = db.getEjercicio(er.getId());
                    // The drawable is found by the resource name in getImg(). A name with no
                    // drawable gives id 0, which getDrawable rejects with
                    // Resources.NotFoundException.
                    Drawable image = getResources().getDrawable(getResources().getIdentifier(ej.getImg(),
                            "drawable", getPackageName()));
                    cardRoutines.add(new CardRoutine(image, ej.getName()));
                    // The displayed exercise copies the entry's duration, so the list shows this
                    // routine's timings rather than the catalogue's.
                    ej.setDuration(er.getDuration());
                    exercises.add(ej);
                }
            }
            // Replaces the routine's exercise list with these catalogue objects, one per entry in
            // entry order.
            rutina.setEjercicios(exercises);

            // A fresh adapter and ItemTouchHelper are made on each call. The drag callback reads
            // the itemTouchHelper field, so it starts drags on the newest helper.
            adapter = new EjerciciosEditRutinaAdapter(this, exercises, new OnStartDragListener() {
                @Override
                public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                    itemTouchHelper.startDrag(viewHolder);
                }
            });

            EditItemTouchHelperCallback callback = new EditItemTouchHelperCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);
        }
    }

    public void swapEjercicio(int posicionEjercicioA, int posicionEjercicioB) {
        changes = true;
        // Swaps entries in the routine's own list, not in the adapter's exercise list, and the new
        // order is stored on the next save. Positions outside the list throw
        // IndexOutOfBoundsException, and equal positions leave it unchanged.
        Collections.swap(rutina.getExerciseRutinas(), posicionEjercicioA, posicionEjercicioB);
    }

    private void showDemoDrag() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.demo_drag_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        GifView gifView = (GifView) dialog.findViewById(R.id.gifView);
        // The demo animation is decoded from the gif_card drawable. The stream is closed in
        // finally even if decoding throws, and a failed close is only logged.
        int imgId = getResources().getIdentifier("gif_card", "drawable", getPackageName());
        InputStream gifStream = getResources().openRawResource(imgId);
        try {
            gifView.setMovie(Movie.decodeStream(gifStream));
        } finally {
            try {
                gifStream.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        gifView.setPaused(false);

        final CheckBox checkShow = (CheckBox) dialog.findViewById(R.id.checkShow);

        TextView txtAccept = (TextView) dialog.findViewById(R.id.txtAccept);
        txtAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the inverse of the checkbox: checked stores false and unchecked stores
                // true.
                if (checkShow.isChecked()) {
                    pem.setShowDemo(false);
                } else {
                    pem.setShowDemo(true);
                }
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /** Text that does not parse as an int, such as a value over 2147483647, gives 0. */
    public static int parseIntOrZero(String text) {
        try {
            // Integer.parseInt accepts a leading sign, so "-3" returns -3, which the callers'
            // at-least-5 checks still reject.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


}

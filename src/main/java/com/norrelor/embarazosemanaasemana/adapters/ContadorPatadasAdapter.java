/*
 * Shows saved kick-count sessions in a RecyclerView, one row per Kick with its day, start time,
 * elapsed time and count, and lets the user delete a row after confirming in a dialog. Deletion
 * runs only when the Utils network flag is set. For a signed-in user whose kick has a nonzero sync
 * state, the kick is marked with sync state 3, saved, and a Firestore delete is requested;
 * otherwise the row is deleted locally on the disk executor. The adapter stores the caller's list
 * reference, so removals and add() change that same list.
 */
package com.norrelor.embarazosemanaasemana.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.ixrivik.auth.LoginUtils;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;
import com.norrelor.embarazosemanaasemana.db.objects.Kick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.Utils;

public class ContadorPatadasAdapter extends RecyclerView.Adapter<ContadorPatadasAdapter.CustomViewHolder> {

    private static final String TAG = "ContadorPatadasAdapter";
    private List<Kick> feedItemList;
    private Context context;
    /**
     * Set in onCreateViewHolder, so it exists before any bind's delete handler reads it; each new
     * holder replaces it with a fresh instance.
     */
    private PreferenceExerciseManager preferenceEmbarazoManager;

    public ContadorPatadasAdapter(Context context, List<Kick> feedItemList) {
        this.feedItemList = feedItemList;
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_contador_patada, null);

        // Built here rather than in the constructor; onBindViewHolder only runs on holders created
        // here, so the field is always set by then.
        preferenceEmbarazoManager = new PreferenceExerciseManager(context);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // Captured as final so the lambdas below act on exactly this kick; rebinding the holder
        // replaces the listener with one for the new item.
        final Kick kick = feedItemList.get(i);
        customViewHolder.setWeekToView(kick);

        customViewHolder.deleteButton.setOnClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getString(R.string.counter_delete));
            alertDialog.setMessage(context.getString(R.string.counter_delete_question));
            alertDialog.setPositiveButton(context.getString(R.string.counter_delete_delete), (dialogInterface, i1) -> {
                // Without the network flag nothing is deleted, not even locally; a toast is shown
                // and the list stays unchanged.
                boolean bNetwork = new Utils(context).bNetwork;
                if (bNetwork) {
                    // An empty Firebase user id sends the kick straight to local deletion in the
                    // else branch.
                    if (!preferenceEmbarazoManager.getFirebaseUserId().isEmpty()) {
                        // Sync state 0 kicks are deleted locally at once; any other state keeps
                        // the row and takes the update path below.
                        if (kick.getIsSync() == 0) {
                            AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(context).getKickDao().deleteKick(kick));
                        } else {
                            // Clears the kicks-synced preference and stores the kick with sync
                            // state 3 instead of deleting it.
                            preferenceEmbarazoManager.setIsSyncKicks(false);
                            kick.setIsSync(3);
                            AppExecutors.getInstance().diskIO().execute(() -> {
                                AppDatabase.getInstance(context).getKickDao().updateKick(kick);
                                // The Firestore request is made only if this second connectivity
                                // check passes; otherwise only the updated local row is saved.
                                if (LoginUtils.isInternetConnection(context)) {
                                    // delete firebase Kick
                                    new FirestoreManager(context).deleteUserKick(new TaskCompletionSource<>());
                                }
                            });
                        }
                    } else {
                        AppExecutors.getInstance().diskIO().execute(() -> AppDatabase.getInstance(context).getKickDao().deleteKick(kick));
                    }

                    // The list is changed on the main thread right away, before the background
                    // database work finishes, and notifyDataSetChanged redraws every row.
                    feedItemList.remove(kick);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, context.getString(R.string.toast_internet), Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton(R.string.counter_delete_cancel, (dialogInterface, i12) -> dialogInterface.dismiss())
                    .create().show();
        });
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /**
     * Inserts at index 0, so the newest kick appears at the top.
     */
    public void add(Kick item) {
        feedItemList.add(0, item);
        notifyDataSetChanged();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView dateView, startView, durationView, countView;
        ImageView deleteButton;

        public CustomViewHolder(View view) {
            super(view);
            this.dateView = (TextView) view.findViewById(R.id.dateView);
            this.startView = (TextView) view.findViewById(R.id.startView);
            this.durationView = (TextView) view.findViewById(R.id.durationView);
            this.countView = (TextView) view.findViewById(R.id.patadasView);
            this.deleteButton = (ImageView) view.findViewById(R.id.deleteButton);
        }

        public void setWeekToView(Kick kick) {
            // Stored dates are parsed as day/month/year with a 24-hour time in US locale, and the
            // day is shown as day plus abbreviated month name in Spanish.
            SimpleDateFormat dateAllformatDB = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            SimpleDateFormat dateShortformat = new SimpleDateFormat("dd MMM", new Locale("es"));
            try {
                // On a parse failure the stack trace is printed and dateView is not set during
                // this bind.
                Date dateSimplified = dateAllformatDB.parse(kick.getDate());
                dateView.setText(dateShortformat.format(dateSimplified));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The start time is shown on a 12-hour clock with an AM/PM marker.
            SimpleDateFormat dateHourformat = new SimpleDateFormat("hh:mm aa", Locale.US);
            try {
                Date dateSimplifiedhour = dateAllformatDB.parse(kick.getStartdate());
                startView.setText(dateHourformat.format(dateSimplifiedhour));

                Date dateSimplifiedStart = dateAllformatDB.parse(kick.getStartdate());
                Date dateSimplifiedEnd = dateAllformatDB.parse(kick.getEnddate());
                // Duration is end minus start in milliseconds, split into hours, minutes and
                // seconds: 3,907,000 ms gives 1 h, 5 min and 7 s, shown as 01:05:07. Hours are not
                // wrapped, so a 26-hour span prints 26.
                long mills = dateSimplifiedEnd.getTime() - dateSimplifiedStart.getTime();
                long Hours = mills / (1000 * 60 * 60);
                long Mins = mills / (1000 * 60) % 60;
                long Secs = mills / 1000 % 60;

                String diff = String.format(Locale.US, "%02d:%02d:%02d", Hours, Mins, Secs); // 30 minutos = 00:30:00


                durationView.setText(diff);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            countView.setText(String.valueOf(kick.getCount()));
        }
    }
}

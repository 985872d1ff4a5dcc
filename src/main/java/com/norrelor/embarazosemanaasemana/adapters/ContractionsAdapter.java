/*
 * Lists recorded contractions newest first. Each row shows date, hour, an intensity label,
 * duration and interval, and is coloured normal, alert or emergency according to interval,
 * intensity and state. A popup menu on each row lets the user change the intensity or delete the
 * contraction; both write through DataBaseManagerLocal and then refresh the whole list. The
 * adapter holds the caller's list reference, so add() and deletions change that list directly.
 */
package com.norrelor.embarazosemanaasemana.adapters;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.models.Contraction;
import com.norrelor.embarazosemanaasemana.R;

import java.util.List;

public class ContractionsAdapter extends RecyclerView.Adapter<ContractionsAdapter.CustomViewHolder> {

    private static final String TAG = "ContractionsAdapter";
    private List<Contraction> feedItemList;
    private Context context;

    public ContractionsAdapter(Context context, List<Contraction> feedItemList) {
        this.feedItemList = feedItemList;
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_contractions, viewGroup, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        Contraction contraction = feedItemList.get(i);
        customViewHolder.setWeekToView(contraction);
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    public void add(Contraction item) {
        feedItemList.add(0, item);
        notifyDataSetChanged();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtHour, txtImportant, txtIntesive, txtDuration, txtInterval;
        TextView menuContraction;
        LinearLayout viewItemContraction;

        CustomViewHolder(View view) {
            super(view);

            menuContraction = (TextView) view.findViewById(R.id.menuContraccion);
            txtImportant = (TextView) view.findViewById(R.id.txtImportant);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtHour = (TextView) view.findViewById(R.id.txtHour);
            txtDuration = (TextView) view.findViewById(R.id.txtDuration);
            txtInterval = (TextView) view.findViewById(R.id.txtInterval);
            txtIntesive = (TextView) view.findViewById(R.id.txtIntesive);
            viewItemContraction = view.findViewById(R.id.item_contractions);
        }

        void setWeekToView(Contraction contraction) {
            // Intensity 0 is the strongest and 3 the mildest; any other value leaves txtIntesive
            // with whatever text it already had.
            switch (contraction.getIntensity()) {
                case 0:
                    txtIntesive.setText(context.getString(R.string.contraction_pain_veryStrong));
                    break;
                case 1:
                    txtIntesive.setText(context.getString(R.string.contraction_pain_Strong));
                    break;
                case 2:
                    txtIntesive.setText(context.getString(R.string.contraction_pain_medium));
                    break;
                case 3:
                    txtIntesive.setText(context.getString(R.string.contraction_pain_leve));
                    break;
            }

            txtDate.setText(contraction.getDate());
            txtHour.setText(contraction.getHour());
            // Durations and intervals are counts of seconds, formatted by secondsToString.
            txtDuration.setText(secondsToString(contraction.getduration()));
            txtInterval.setText(secondsToString(contraction.getIntervale()));

            menuContraction.setOnClickListener(view -> {

                // The popup is built on a themed context so it takes the DialogTheme style.
                ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.DialogTheme);
                PopupMenu popup = new PopupMenu(ctw, menuContraction);
                popup.inflate(R.menu.menu_contractation);

                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.edit:
                            // Both dialogs use the root view's context for their window.
                            AlertDialog.Builder builder4 = new AlertDialog.Builder(view.getRootView().getContext());
                            // Not cancelable, so back or touching outside won't close it; choosing
                            // a level does.
                            builder4.setCancelable(false);
                            builder4.setTitle(context.getString(R.string.contraction_alert_title))
                                    .setItems(context.getResources().getStringArray(R.array.contraction_intensity), (dialog, which) -> {
                                        // The chosen list index becomes the new intensity, so the
                                        // order of the contraction_intensity array must match the
                                        // 0 to 3 scale used above.
                                        contraction.setIntensity(which);
                                        DataBaseManagerLocal.getDataBaseLocal().addContraction(contraction);
                                        notifyDataSetChanged();
                                    });
                            builder4.show();
                            break;
                        case R.id.delete:

                            AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                            builder.setTitle(context.getResources().getString(R.string.contraction_warning_title));
                            builder.setMessage(R.string.contraction_alert_question);
                            builder.setPositiveButton(R.string.button_yes, (dialog, which) -> {
                                // Runs only after the user confirms. It deletes from the database
                                // by uuid, then removes the same object from the list; the No
                                // button just closes the dialog.
                                DataBaseManagerLocal.getDataBaseLocal().deleteContraction(contraction.getUuid());
                                feedItemList.remove(contraction);
                                notifyDataSetChanged();
                            });
                            builder.setNegativeButton(R.string.button_no, (dialog, which) -> {

                            });
                            builder.show();
                            break;
                        default:
                            break;
                    }
                    // Returning false reports the menu click as not consumed by this listener.
                    return false;
                });
                popup.show(); // showing popup menu
            });

            // An interval of 0 is always normal. Because && binds tighter than ||, the next test
            // is (interval > 900 and intensity >= 2) or state == 1. With interval 600, intensity 1
            // and state 0, that test fails, while 600 >= 359 with nonzero intensity makes it an
            // alert. Interval 1000 with intensity 0 fails both later tests and is an emergency.
            if (contraction.getIntervale() == 0) {
                viewItemContraction.setBackgroundResource(R.color.colorContractionsNormal);
                txtImportant.setText(context.getString(R.string.contraction_alert_normal));
            }

            else if (contraction.getIntervale() > 900 && contraction.getIntensity() >= 2 || contraction.getState() == 1) {
                viewItemContraction.setBackgroundResource(R.color.colorContractionsNormal);
                txtImportant.setText(context.getString(R.string.contraction_alert_normal));
            }

            else if (contraction.getIntervale() >= 359 && contraction.getIntensity() != 0) {
                viewItemContraction.setBackgroundResource(R.color.colorContractionsAlert);
                txtImportant.setText(context.getString(R.string.contraction_alert_warning));
            }

            else {
                viewItemContraction.setBackgroundResource(R.color.colorcontractionsEmergency);
                txtImportant.setText(context.getString(R.string.contraction_alert_emergency));
            }
        }
    }

    /**
     * Splits seconds into minutes and seconds: 125 gives 02:05 and 0 gives a dash. Minutes are not
     * capped, so 3,700 gives 61:40.
     */
    private String secondsToString(int secsIn) {
        int minutes = secsIn / 60,
                seconds = secsIn % 60;
        if (minutes == 0 && seconds == 0)
            return "-";
        else
            return String.format("%02d:%02d", minutes, seconds);
    }
}

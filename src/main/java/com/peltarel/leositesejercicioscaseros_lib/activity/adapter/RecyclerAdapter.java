/*
 * Feeds a RecyclerView from a mixed list of plain objects and picks a layout and view holder by
 * each object's class: headers, section titles, routine and home cards, weight and body summary
 * cards, and a weight history chart. getItemViewType maps the class to an int code,
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder tests the class again
 * to cast the holder and fill it. Card taps go back through OnItemClickListener. Constructor flags
 * turn on routine or exercise modes, which add edit, delete and add icons that call into the
 * owning fragment. Units come from a static flag and a static PreferenceExerciseManager shared by
 * every adapter instance.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.fragment.TabExercisesFragment;
import com.peltarel.leositesejercicioscaseros_lib.activity.fragment.TabWorkoutsFragment;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.HeaderView;
import com.peltarel.leositesejercicioscaseros_lib.activity.objects.PreferenceExerciseManager;
import com.fentaza.exercises.model.ExerciseConstants;
import com.fentaza.exercises.model.WeightPreference;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.objects.CardControlPeso;
import com.fentaza.exercises.objects.CardHome;
import com.fentaza.exercises.objects.CardMiCuerpo;
import com.fentaza.exercises.objects.CardNoads;
import com.fentaza.exercises.objects.CardRoutine;
import com.fentaza.exercises.objects.TitleHome;
import com.fentaza.exercises.objects.WeightGraph;
import com.fentaza.exercises.objects.WeightItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Positions in this list also index the exercises list and the fragment's routine list when an
     * action mode is on, so all of them must stay in the same order.
     */
    private List<Object> mItemList;
    private final OnItemClickListener listener;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; both methods
     * must change together when a code or item class is added.
     */
    private static int TYPE_HEADER = 1;
    private static int TYPE_CARD = 2;
    private static int TYPE_GRAPH_WEIGHT = 3;
    private static int TYPE_TITLE_HOME = 4;
    private static int TYPE_HOME = 5;
    private static int CARD_PESO = 6;
    private static int CARD_CUERPO = 7;
    private Context context;
    private TabWorkoutsFragment fragment;
    private TabExercisesFragment exerciseFragment;
    private boolean routineActions;
    private boolean exerciseActions;
    private List<Ejercicio> exercises;
    private Rutina rutina;
    /**
     * Static, so it is shared by every adapter and holder; only PesoViewHolder's constructor
     * refreshes it, and both the Peso and Cuerpo binds read it.
     */
    private static boolean isKG = true;
    /**
     * Static and overwritten by every constructor, so all instances use the manager built for the
     * most recently created adapter's context.
     */
    private static PreferenceExerciseManager preferenceExerciseManager;

    /**
     * Plain mode: both action flags stay false, so onBindViewHolder never reaches the fragment,
     * rutina or exercises fields.
     */
    public RecyclerAdapter(Context context, List<Object> itemList, OnItemClickListener listener) {
        this.mItemList = itemList;
        this.listener = listener;
        this.context = context;
        preferenceExerciseManager = new PreferenceExerciseManager(context);
    }

    /**
     * Sets the flags without a fragment, routine or exercise list; the routine branch of
     * onBindViewHolder dereferences fragment and the exercise branch dereferences rutina and
     * exercises, so turning either flag on needs one of the later constructors.
     */
    public RecyclerAdapter(Context context, List<Object> itemList, boolean routineActions, boolean exerciseActions, OnItemClickListener listener) {
        this.mItemList = itemList;
        this.listener = listener;
        this.context = context;
        this.routineActions = routineActions;
        this.exerciseActions = exerciseActions;
        preferenceExerciseManager = new PreferenceExerciseManager(context);
    }

    /**
     * Workouts mode: with routineActions true, every card but the last gets edit and delete icons
     * wired to this fragment.
     */
    public RecyclerAdapter(Context context, List<Object> itemList, boolean routineActions, boolean exerciseActions, TabWorkoutsFragment fragment, OnItemClickListener listener) {
        this.mItemList = itemList;
        this.listener = listener;
        this.context = context;
        this.routineActions = routineActions;
        this.exerciseActions = exerciseActions;
        this.fragment = fragment;
        preferenceExerciseManager = new PreferenceExerciseManager(context);
    }

    /**
     * Exercise-picker mode: exercises must line up index for index with itemList because bind
     * reads exercises.get(pos), and rutina supplies the exercises already added.
     */
    public RecyclerAdapter(Context context, List<Object> itemList, boolean exerciseActions, TabExercisesFragment exerciseFragment, List<Ejercicio> exercises, Rutina rutina, OnItemClickListener listener) {
        this.mItemList = itemList;
        this.listener = listener;
        this.context = context;
        this.exerciseActions = exerciseActions;
        this.exerciseFragment = exerciseFragment;
        this.exercises = exercises;
        this.rutina = rutina;
        preferenceExerciseManager = new PreferenceExerciseManager(context);
    }

    /**
     * Inflates with the parent's own context. TYPE_CARD and TYPE_HOME share RecyclerItemViewHolder
     * but use different layouts, while CARD_PESO and CARD_CUERPO share the item_mi_cuerpo layout
     * with different holders; any other code, such as the -1 from getItemViewType, falls through
     * to return null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.header_recycler, viewGroup, false);
            return new RecyclerHeaderViewHolder(view);
        } else if (viewType == TYPE_CARD) {
            View view = LayoutInflater.from(context).inflate(R.layout.grid_routine, viewGroup, false);
            return new RecyclerItemViewHolder(view);
        } else if (viewType == TYPE_HOME) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home, viewGroup, false);
            return new RecyclerItemViewHolder(view);
        } else if (viewType == TYPE_GRAPH_WEIGHT) {
            View view = LayoutInflater.from(context).inflate(R.layout.graph_weight, viewGroup, false);
            // The chart holder keeps the context so it can read saved weights and string resources
            // when bound.
            RecyclerWeightViewHolder viewHolder = new RecyclerWeightViewHolder(view, context);
            return viewHolder;
        } else if (viewType == TYPE_TITLE_HOME) {
            View view = LayoutInflater.from(context).inflate(R.layout.section_recycler, viewGroup, false);
            return new RecyclerTitleViewHolder(view);
        } else if (viewType == CARD_PESO) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_mi_cuerpo, viewGroup, false);
            return new PesoViewHolder(view);
        } else if (viewType == CARD_CUERPO) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_mi_cuerpo, viewGroup, false);
            return new CuerpoViewHolder(view);
        }
        return null;
    }

    /**
     * Tests the item's class in the same order as getItemViewType, so each cast matches the holder
     * that onCreateViewHolder built for that class.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
        Object objetoCard = mItemList.get(pos);
        if (objetoCard instanceof CardRoutine || objetoCard instanceof CardHome || objetoCard instanceof CardNoads) {
            final RecyclerItemViewHolder holder = (RecyclerItemViewHolder) viewHolder;
            holder.bind(objetoCard, pos, listener);
            boolean isAdd = false;
            // Holders are recycled, so icons and listeners left by an earlier binding are cleared
            // first; without this a reused holder for the last card would still show edit and
            // delete.
            if (routineActions) {
                holder.imgEdit.setVisibility(View.GONE);
                holder.imgDelete.setVisibility(View.GONE);
                holder.imgEdit.setOnClickListener(null);
                holder.imgDelete.setOnClickListener(null);
            }
            // The last position never gets the icons; with four items, positions 0 to 2 show edit
            // and delete and position 3 does not.
            if (pos != mItemList.size() - 1 && routineActions) {
                holder.imgEdit.setVisibility(View.VISIBLE);
                holder.imgDelete.setVisibility(View.VISIBLE);
                holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time, so the fragment's routine list
                        // must share indices with this adapter's list.
                        fragment.deleteRoutine(pos);
                    }
                });
                holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the routine at the same index from the fragment and hands it under
                        // the "ROUTINE" extra to the activity class returned by getEditRoutine.
                        Rutina rutina = fragment.geRoutines().get(pos);
                        Intent intent = new Intent(context, fragment.getEditRoutine());
                        intent.putExtra("ROUTINE", rutina);
                        context.startActivity(intent);
                    }
                });
            } else if (exerciseActions) {
                // Check whether this exercise is already part of the routine
                if (rutina.getExerciseRutinas() != null) {
                    // Marks the exercise as added when any ExerciseRutina in the routine carries
                    // the same id as the exercise at this position.
                    for (ExerciseRutina exerciseRutina : rutina.getExerciseRutinas()) {
                        if (exerciseRutina.getId() == exercises.get(pos).getId()) {
                            isAdd = true;
                            break;
                        }
                    }
                }
                // Shows exactly one of add or delete, so an exercise already in the routine can
                // only be removed and a new one can only be added.
                if (!isAdd) {
                    holder.imgAdd.setVisibility(View.VISIBLE);
                    holder.imgDelete.setVisibility(View.GONE);
                } else {
                    holder.imgAdd.setVisibility(View.GONE);
                    holder.imgDelete.setVisibility(View.VISIBLE);
                }
                holder.imgAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a fresh untitled full-width dialog on each tap that asks for the
                        // exercise duration.
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.add_exercise_layout);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final EditText editTime = (EditText) dialog.findViewById(R.id.editTime);
                        final TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
                        final TextView txtAccept = (TextView) dialog.findViewById(R.id.txtAccept);
                        txtCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        txtAccept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty field and any value below 5 each only show a toast and
                                // keep the dialog open; for example "3" is refused and "12" goes
                                // on with duration 12.
                                if (editTime.getText().toString().isEmpty()) {
                                    Toast.makeText(context, context.getString(R.string.requiredTime), Toast.LENGTH_SHORT).show();
                                } else if (Integer.valueOf(editTime.getText().toString()) < 5) {
                                    Toast.makeText(context, context.getString(R.string.greaterTime), Toast.LENGTH_SHORT).show();
                                } else {
                                    ExerciseRutina exerciseRutina = new ExerciseRutina();
                                    exerciseRutina.setId(exercises.get(pos).getId());
                                    exerciseRutina.setDuration(Integer.valueOf(editTime.getText().toString()));
                                    // The exercise is stored only when an exercise fragment was
                                    // supplied; after that the dialog closes and the activity's
                                    // back action leaves the picker.
                                    if (exerciseFragment != null) {
                                        exerciseFragment.addExercise(exerciseRutina);
                                        Toast.makeText(context, context.getString(R.string.exerciseAdded), Toast.LENGTH_LONG).show();
                                        holder.imgAdd.setVisibility(View.VISIBLE);
                                        dialog.cancel();
                                        exerciseFragment.getActivity().onBackPressed();
                                    }
                                }
                            }
                        });
                        dialog.show();
                    }
                });
                holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes both icons so the fragment can swap them after it removes the
                        // exercise from the routine.
                        exerciseFragment.deleteExercise(exercises.get(pos).getId(), holder.imgAdd, holder.imgDelete);
                    }
                });
            }
        } else if (objetoCard instanceof WeightGraph) {
            RecyclerWeightViewHolder holder = (RecyclerWeightViewHolder) viewHolder;
            // The chart is rebuilt from the saved weights on every bind.
            holder.bind();
        } else if (objetoCard instanceof HeaderView) {
            if (viewHolder != null) {
                HeaderView headerView = (HeaderView) objetoCard;
                RecyclerHeaderViewHolder viewHolderHeader = (RecyclerHeaderViewHolder) viewHolder;
                viewHolderHeader.bind(headerView.getTitle(), headerView.getDescription());
            }
        } else if (objetoCard instanceof TitleHome) {
            RecyclerTitleViewHolder holder = (RecyclerTitleViewHolder) viewHolder;
            holder.bind((TitleHome) objetoCard);
        } else if (objetoCard instanceof CardControlPeso) {
            PesoViewHolder holder = (PesoViewHolder) viewHolder;
            // Passes the adapter's stored context so the holder can read preferences and strings.
            holder.bind(context, (CardControlPeso) objetoCard, listener, pos);
        } else if (objetoCard instanceof CardMiCuerpo) {
            CuerpoViewHolder holder = (CuerpoViewHolder) viewHolder;
            holder.bind(context, (CardMiCuerpo) objetoCard, listener, pos);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks for a type or binding from it.
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * CardNoads reuses TYPE_HOME and so gets the same layout and holder as CardHome; a class not
     * listed here returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        Object objectCard = mItemList.get(position);
        if (objectCard instanceof HeaderView) {
            return TYPE_HEADER;
        } else if (objectCard instanceof CardRoutine) {
            return TYPE_CARD;
        } else if (objectCard instanceof WeightGraph) {
            return TYPE_GRAPH_WEIGHT;
        } else if (objectCard instanceof TitleHome) {
            return TYPE_TITLE_HOME;
        } else if (objectCard instanceof CardHome) {
            return TYPE_HOME;
        } else if (objectCard instanceof CardControlPeso) {
            return CARD_PESO;
        } else if (objectCard instanceof CardMiCuerpo) {
            return CARD_CUERPO;
        } else if (objectCard instanceof CardNoads) {
            return TYPE_HOME;
        }
        return -1;
    }

    /**
     * Shows a header's title and description; no click listener is set.
     */
    public static class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtDescription;

        public RecyclerHeaderViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
        }

        public void bind(String title, String description) {
            txtTitle.setText(title);
            txtDescription.setText(description);
        }
    }

    public static class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitleCard;
        ImageView imgCardHome;
        ImageView imgEdit;
        ImageView imgDelete;
        ImageView imgAdd;

        public RecyclerItemViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            txtTitleCard = (TextView) itemView.findViewById(R.id.txtTitleCardHome);
            imgCardHome = (ImageView) itemView.findViewById(R.id.imgCardHome);
            imgEdit = (ImageView) itemView.findViewById(R.id.imgEdit);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            imgAdd = (ImageView) itemView.findViewById(R.id.imgAdd);
        }

        /**
         * Only CardHome, CardRoutine and CardNoads get a title, image and click listener; each tap
         * reports the bound object and the position it had when bound, and a rebind replaces the
         * earlier listener.
         */
        public void bind(final Object objetoCard, final int position, final OnItemClickListener listener) {
            if (objetoCard instanceof CardHome) {
                txtTitleCard.setText(((CardHome) objetoCard).getTitle());
                imgCardHome.setImageDrawable(((CardHome) objetoCard).getImgCard());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(objetoCard, position);
                    }
                });
            } else if (objetoCard instanceof CardRoutine) {
                txtTitleCard.setText(((CardRoutine) objetoCard).getTitle());
                imgCardHome.setImageDrawable(((CardRoutine) objetoCard).getImgCard());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(objetoCard, position);
                    }
                });
            } else if (objetoCard instanceof CardNoads) {
                txtTitleCard.setText(((CardNoads) objetoCard).getTitle());
                imgCardHome.setImageDrawable(((CardNoads) objetoCard).getImgCard());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(objetoCard, position);
                    }
                });
            }
        }
    }

    /**
     * Shows the section title of a TitleHome item.
     */
    public static class RecyclerTitleViewHolder extends RecyclerView.ViewHolder {
        TextView txtSection;

        public RecyclerTitleViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            txtSection = (TextView) itemView.findViewById(R.id.txtSection);
        }

        public void bind(TitleHome titleHome) {
            txtSection.setText(titleHome.getTitle());
        }
    }

    /**
     * Fills the shared mi-cuerpo layout with the user's current weight, goal weight and their
     * difference.
     */
    public static class PesoViewHolder extends RecyclerView.ViewHolder {
        CardView parent;
        RelativeLayout menu;
        ImageView logo;
        TextView titulo;
        TextView firstView;
        TextView secondView;
        TextView thirdView;
        TextView labelFirst;
        TextView labelSecond;
        TextView labelThird;
        // Pounds per kilogram
        private double LIBRA = 2.20462;

        public PesoViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            parent = (CardView) itemView.findViewById(R.id.card_view);
            menu = (RelativeLayout) itemView.findViewById(R.id.menu);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            titulo = (TextView) itemView.findViewById(R.id.title);
            firstView = (TextView) itemView.findViewById(R.id.firstView);
            secondView = (TextView) itemView.findViewById(R.id.secondView);
            thirdView = (TextView) itemView.findViewById(R.id.thirdView);
            labelFirst = (TextView) itemView.findViewById(R.id.labelFirst);
            labelSecond = (TextView) itemView.findViewById(R.id.labelSecond);
            labelThird = (TextView) itemView.findViewById(R.id.labelThird);
            // Refreshes the static unit flag that both this holder and CuerpoViewHolder read when
            // binding.
            isKG = preferenceExerciseManager.isKG();
        }

        /**
         * Only the menu area reports taps. Values are reread from preferences on each bind, so a
         * change saved elsewhere shows on the next bind.
         */
        public void bind(Context context, final CardControlPeso cardControlPeso, final OnItemClickListener listener, final int position) {
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(cardControlPeso, position);
                }
            });
            PreferenceExerciseManager preferenceExerciseManager1 = new PreferenceExerciseManager(context);
            parent.setCardBackgroundColor(Color.parseColor("#DBD7D7"));
            logo.setImageResource(R.drawable.img_control_peso);
            titulo.setText(R.string.control_weight);
            labelFirst.setText(R.string.current_weight);
            labelSecond.setText(R.string.goal_weight);
            labelThird.setText(R.string.difference);
            // The card object is updated in place before calculateDifference, so the difference
            // uses the weights just read.
            cardControlPeso.currentWeight = preferenceExerciseManager1.getWeight();
            cardControlPeso.goalWeight = preferenceExerciseManager1.getGoalWeight();
            cardControlPeso.calculateDifference();
            // A weight of zero or less shows "-" instead of a number.
            if (cardControlPeso.currentWeight > 0) {
                if (isKG) {
                    // Locale.US always gives a dot, which is then turned into a comma; 72.46
                    // becomes "72,5 Kg".
                    firstView.setText(String.format(Locale.US, "%.1f Kg", cardControlPeso.currentWeight).replace(".", ","));
                } else {
                    // Converts kilograms for display only; 70 kg gives 70 × 2.20462 = 154.32,
                    // shown as "154,3 Lb".
                    firstView.setText(String.format(Locale.US, "%.1f Lb", cardControlPeso.currentWeight * LIBRA).replace(".", ","));
                }
            } else {
                firstView.setText("-");
            }
            if (cardControlPeso.goalWeight > 0) {
                if (isKG) {
                    secondView.setText(String.format(Locale.US, "%.1f Kg", cardControlPeso.goalWeight).replace(".", ","));
                } else {
                    secondView.setText(String.format(Locale.US, "%.1f Lb", cardControlPeso.goalWeight * LIBRA).replace(".", ","));
                }
            } else {
                secondView.setText("-");
            }
            if (isKG) {
                // The difference is shown even when zero or negative, and is formatted with the
                // device's default locale before the comma replacement.
                thirdView.setText(String.format("%.1f Kg", cardControlPeso.difference).replace(".", ","));
            } else {
                thirdView.setText(String.format("%.1f Lb", cardControlPeso.difference * LIBRA).replace(".", ","));
            }
        }
    }

    /**
     * Fills the shared mi-cuerpo layout with body-mass index, ideal weight and fat rate from the
     * saved height and weight.
     */
    public static class CuerpoViewHolder extends RecyclerView.ViewHolder {
        CardView parent;
        RelativeLayout menu;
        ImageView logo;
        TextView titulo;
        TextView firstView;
        TextView secondView;
        TextView thirdView;
        TextView labelFirst;
        TextView labelSecond;
        TextView labelThird;
        // Pounds per kilogram
        private double LIBRA = 2.20462;

        public CuerpoViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            parent = (CardView) itemView.findViewById(R.id.card_view);
            menu = (RelativeLayout) itemView.findViewById(R.id.menu);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            titulo = (TextView) itemView.findViewById(R.id.title);
            firstView = (TextView) itemView.findViewById(R.id.firstView);
            secondView = (TextView) itemView.findViewById(R.id.secondView);
            thirdView = (TextView) itemView.findViewById(R.id.thirdView);
            labelFirst = (TextView) itemView.findViewById(R.id.labelFirst);
            labelSecond = (TextView) itemView.findViewById(R.id.labelSecond);
            labelThird = (TextView) itemView.findViewById(R.id.labelThird);
        }

        public void bind(Context context, final CardMiCuerpo cardMiCuerpo, final OnItemClickListener listener, final int position) {
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(cardMiCuerpo, position);
                }
            });
            // Uses a local manager for this context rather than the static one shared by the
            // adapter.
            PreferenceExerciseManager preferenceExerciseManager = new PreferenceExerciseManager(context);
            parent.setCardBackgroundColor(Color.parseColor("#FFBF73"));
            logo.setImageResource(R.drawable.img_micuerpo);
            titulo.setText(R.string.my_body);
            labelFirst.setText(R.string.bmi);
            labelSecond.setText(R.string.ideal_weight);
            labelThird.setText(R.string.fat_rate);
            cardMiCuerpo.height = preferenceExerciseManager.getHeight();
            cardMiCuerpo.weight = preferenceExerciseManager.getWeight();
            // Height and weight are written into the card first; after calculateIMC the bind reads
            // imc, idealWeight and tasaGordura from the card.
            cardMiCuerpo.calculateIMC(context);
            if (cardMiCuerpo.imc > 0) {
                // The index has no unit; a value of zero or less shows "-".
                firstView.setText(String.format("%.1f", cardMiCuerpo.imc).replace(".", ","));
            } else {
                firstView.setText("-");
            }
            if (cardMiCuerpo.idealWeight > 0) {
                // Reads the static unit flag, which only PesoViewHolder's constructor refreshes.
                if (isKG) {
                    secondView.setText(String.format(Locale.US, "%.1f Kg", cardMiCuerpo.idealWeight).replace(".", ","));
                } else {
                    secondView.setText(String.format(Locale.US, "%.1f Lb", cardMiCuerpo.idealWeight * LIBRA).replace(".", ","));
                }
            } else {
                secondView.setText("-");
            }
            if (cardMiCuerpo.tasaGordura > 0) {
                // Appends a percent sign after the comma swap; 18.24 shows as "18,2%".
                thirdView.setText(String.format("%.1f", cardMiCuerpo.tasaGordura).replace(".", ",") + "%");
            } else {
                thirdView.setText("-");
            }
        }
    }

    /**
     * Draws the saved weight history as a combo chart: zero-height columns plus a flat average
     * line and a labelled weight line, with date labels on the X axis.
     */
    public static class RecyclerWeightViewHolder extends RecyclerView.ViewHolder {

        ComboLineColumnChartView chartView;
        private ComboLineColumnChartData chartData;
        private boolean isKg;
        private List<AxisValue> axisValues;
        private SharedPreferences settings;
        private Context context;

        public RecyclerWeightViewHolder(View itemView, Context context) {
            super(itemView);
            itemView.setClickable(true);
            chartView = (ComboLineColumnChartView) itemView.findViewById(R.id.chartWeight);
            this.context = context;
            settings = PreferenceManager.getDefaultSharedPreferences(context);
            // Reads its own unit flag from the default shared preferences key "isKg", defaulting
            // to true; it does not follow the static isKG used by the other holders.
            isKg = settings.getBoolean("isKg", true);
        }

        public void bind() {
            WeightPreference preferenceWeight = new WeightPreference(context);
            ArrayList<WeightItem> weightItems = preferenceWeight.getWeightItems();
            // generateLineData must run before the X axis is built, because it refills axisValues
            // with the date labels used there.
            LineChartData lineChartData = generateLineData(ExerciseConstants.getPrimaryColor(context), weightItems);
            chartData = new ComboLineColumnChartData(generateColumnData(weightItems), lineChartData);
            chartView.setComboLineColumnChartData(chartData);
            Axis axisX = new Axis(axisValues).setHasLines(true);
            Axis axisY = new Axis().setHasLines(true);
            if(isKg){
                axisY.setName(context.getString(R.string.kgSystem));
            } else {
                axisY.setName(context.getString(R.string.lbSystem));
            }
            axisY.setHasLines(true);
            // Caps Y-axis labels at three characters.
            axisY.setMaxLabelChars(3);
            axisX.setHasTiltedLabels(true);
            axisX.setName(" ");
            chartData.setAxisXBottom(axisX);
            chartData.setAxisYLeft(axisY);
            // Show the last 8 entries
            Viewport v = new Viewport(chartView.getMaximumViewport());
            // Keeps the vertical range of the full viewport and shows only the last eight indices;
            // with 12 entries left is 4 and right 12, and with fewer than eight entries left falls
            // below zero.
            v.left = weightItems.size() - 8;
            v.right = weightItems.size();
            chartView.startDataAnimation();
            chartView.setCurrentViewport(v);
            // Turned off after the viewport is set, so later data changes do not recalculate and
            // reset it.
            chartView.setViewportCalculationEnabled(false);
        }

        /**
         * Makes one zero-height green column per weight item, so the column layer adds no visible
         * bars and its x positions match the line indices.
         */
        private ColumnChartData generateColumnData(ArrayList<WeightItem> weightItems) {
            ColumnChartData columnChartData;
            int numSubcolumns = 1;
            int numColumns = weightItems.size();
            List<Column> columns = new ArrayList<>();
            List<SubcolumnValue> values;
            for (int i = 0; i < numColumns; ++i) {
                values = new ArrayList<>();
                for (int j = 0; j < numSubcolumns; ++j) {
                    values.add(new SubcolumnValue(0, ChartUtils.COLOR_GREEN));
                }
                Column column = new Column(values);
                columns.add(column);
            }
            columnChartData = new ColumnChartData(columns);
            return columnChartData;
        }


        /**
         * Averages in the holder's unit; weights 70 and 72 give 71. An empty list divides 0 by 0
         * as floats and yields NaN.
         */
        private float getMedia(ArrayList<WeightItem> weightItems) {
            float media = 0;
            for (WeightItem pesoUsuario : weightItems) {
                media += isKg ? pesoUsuario.getWeightKg() : pesoUsuario.getWeightLb();
            }
            media /= weightItems.size();
            return media;
        }

        /**
         * Returns two lines: a flat unlabelled line at the average, then the labelled weight line
         * in the given color, while filling axisValues with one date label per index.
         */
        private LineChartData generateLineData(int color, ArrayList<WeightItem> weightItems) {
            axisValues = new ArrayList<>();
            List<PointValue> values = new ArrayList<>();
            List<Line> lines = new ArrayList<>();
            // The average line repeats the same y value at every index, which draws it straight
            // across the chart.
            float media = getMedia(weightItems);
            for (int i = 0; i < weightItems.size(); ++i) {
                values.add(new PointValue(i, media));
            }
            Line line = new Line(values);
            line.setColor(ExerciseConstants.getAccentColor(context));
            line.setHasLabels(false);
            line.setHasPoints(false);
            line.setCubic(false);
            lines.add(line);
            values = new ArrayList<>();
            // Each point's label is the raw weight in the chosen unit, and its date label goes to
            // the same index on the X axis.
            for (int i = 0; i < weightItems.size(); ++i) {
                if (isKg) {
                    values.add(new PointValue(i, weightItems.get(i).getWeightKg()).setLabel(String.valueOf(weightItems.get(i).getWeightKg())));
                } else {
                    values.add(new PointValue(i, weightItems.get(i).getWeightLb()).setLabel(String.valueOf(weightItems.get(i).getWeightLb())));
                }
                axisValues.add(new AxisValue(i).setLabel(weightItems.get(i).getFechaText(settings, context.getResources())));
            }
            line = new Line(values);
            line.setColor(color);
            line.setHasLabels(true);
            line.setCubic(false);
            lines.add(line);
            LineChartData lineChartData = new LineChartData(lines);
            return lineChartData;
        }

        /**
         * The first item seeds the minimum and later items can only lower it, all rounded to whole
         * numbers; 70.4, 68.6 and 71.2 give 69. An empty list returns 0.
         */
        public int getMin(ArrayList<WeightItem> weightItems) {
            int min = 0;
            int con = 0;
            for (WeightItem pesoUsuario : weightItems) {
                if (con == 0) {
                    min = (Math.round(pesoUsuario.getWeight()));
                } else {
                    if (min > (Math.round(pesoUsuario.getWeight()))) {
                        min = (Math.round(pesoUsuario.getWeight()));
                    }
                }
                con++;
            }
            return min;
        }

        /**
         * Starts from 0, so only positive rounded weights can raise it; 70.4, 68.6 and 71.2 give
         * 71, and an empty list gives 0.
         */
        public int getMax(ArrayList<WeightItem> weightItems) {
            int max = 0;
            for (WeightItem pesoUsuario : weightItems) {
                if (max < (Math.round(pesoUsuario.getWeight()))) {
                    max = (Math.round(pesoUsuario.getWeight()));
                }
            }
            return max;
        }
    }

    /**
     * Receives the bound item object and the adapter position it had when its holder was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(Object objetosCard, int position);
    }
}

/*
 * Models a workout routine built from a JSON object or restored from a Parcel, holding an ordered
 * list of ExerciseRoutine entries and a rest interval in milliseconds. The JSON constructor
 * converts second values to milliseconds, while writeToParcel and the Parcel constructor must keep
 * the same field order. getTotalTime and getTotalTimeSinDescanso turn the entry durations into
 * rounded minute totals.
 */
package com.fentaza.exercises.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Routine implements Parcelable {

    private int replays;
    int id;

    public int getRest() {
        return (int) descanso;
    }

    private int rest;
    String title;
    String description;
    String strImg;
    int times;
    /**
     * Rest between consecutive exercises, in milliseconds; getRest casts it to int.
     */
    private long descanso;
    /**
     * Stays null after the four-argument constructor, so it must be set before getTotalTime or
     * getTotalTimeSinDescanso is called.
     */
    private List<ExerciseRoutine> exercisesRoutine;
    private List<Exercise> exercises;

    public Routine(int idEx, String title, String description, String strImg) {
        this.id = idEx;
        this.title = title;
        this.description=description;
        this.strImg=strImg;

    }

    public Routine(JSONObject r){
        this.id = r.optInt("id");
        // The JSON value is in seconds, so 15 becomes 15000 milliseconds.
        this.descanso = r.optInt("rest")*1000;
        this.strImg = r.optString("img");
        this.title = r.optString("title");
        this.description = r.optString("description");
        this.exercisesRoutine = new ArrayList<ExerciseRoutine>();
        // Each entry is "id;seconds", entries separated by '|'
        String[] ejercicios = r.optString("exercise").split("\\|");
        for (String ejercicio: ejercicios){
            String[] tusatos =ejercicio.split(";");
            // The seconds are multiplied as a long before the product is cast to int.
            this.exercisesRoutine.add(new ExerciseRoutine(Integer.valueOf(tusatos[0]), (int) (Long.valueOf(tusatos[1])*1000L)));
        }
        this.times = r.optInt("times");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order in only one
     * of the two places misaligns every later field.
     */
    protected Routine(Parcel in) {
        id = in.readInt();
        title = in.readString();
        strImg = in.readString();
        description = in.readString();
        times = in.readInt();
        descanso = in.readLong();
        replays = in.readInt();
        exercisesRoutine = new ArrayList<>();
        in.readList(exercisesRoutine, null);
        exercises = new ArrayList<>();
        in.readList(exercises, null);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(strImg);
        parcel.writeString(description);
        parcel.writeInt(times);
        parcel.writeLong(descanso);
        parcel.writeInt(replays);
        parcel.writeList(exercisesRoutine);
        parcel.writeList(exercises);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Routine> CREATOR = new Creator<Routine>() {
        @Override
        public Routine createFromParcel(Parcel in) {
            return new Routine(in);
        }

        @Override
        public Routine[] newArray(int size) {
            return new Routine[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStrImg() {
        return strImg;
    }

    public void setStrImg(String strImg) {
        this.strImg = strImg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public long getDescanso() {
        return descanso;
    }

    public void setDescanso(long descanso) {
        this.descanso = descanso;
    }

    public int getReplays() {
        return replays;
    }

    public void setReplays(int replays) {
        this.replays = replays;
    }

    public List<ExerciseRoutine> getExercisesRoutine() {
        return exercisesRoutine;
    }

    public int getDuration() {
        return this.duration * 1000;
    }

    private int duration;

    public void setExercisesRoutine(List<ExerciseRoutine> exercisesRoutine) {
        this.exercisesRoutine = exercisesRoutine;
    }

    public List<Exercise> getExercises() {
        return exercises;
    }

    public void setExercises(List<Exercise> exercises) {
        this.exercises = exercises;
    }

    /**
     * Adds the rest only between entries, not after the last one, then rounds milliseconds to
     * minutes. For example, with two entries of 30000 ms and a rest of 10000 ms the total is 70000
     * ms, and 70000 / 60000 ≈ 1.17, which rounds to 1.
     */
    public int getTotalTime() {
        int total = 0;
        for (int i=0; i<this.exercisesRoutine.size(); i++){
            total += (int)this.exercisesRoutine.get(i).getTiempo();
            if (i+1<this.exercisesRoutine.size()){
                total += (int)this.descanso;
            }
        }
        double minutos = (double)total;
        return (int)Math.round(minutos/(1000*60));
    }

    /**
     * Same as getTotalTime but without rests. With two 30000 ms entries the total is 60000 ms,
     * which gives 1 minute.
     */
    public int getTotalTimeSinDescanso() {
        int total = 0;
        for (int i=0; i<this.exercisesRoutine.size(); i++){
            total += (int)this.exercisesRoutine.get(i).getTiempo();
        }
        double minutos = (double)total;
        return (int)Math.round(minutos/(1000*60));
    }
}

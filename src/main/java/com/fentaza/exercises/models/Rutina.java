/*
 * Holds one workout routine and lets Android pass it between components as a Parcelable: the
 * CREATOR hands a Parcel to the Parcel constructor, which reads back what writeToParcel wrote.
 * getTotalTime and getTotalTimeSinDescanso turn the exercise durations into whole minutes, the
 * first also adding the rest between exercises. The localized names and descriptions, section,
 * islocket and circuits are not written to the Parcel, so a rebuilt copy has them null.
 */
package com.fentaza.exercises.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Rutina implements Parcelable {

    private String uuid;
    private String img;
    private int rest;
    private int times;
    private String name;
    private String description;
    private List<ExerciseRutina> exerciseRutinas;
    private List<Ejercicio> ejercicios;
    private int type;
    private int isPremium;
    private String date;
    private int sync;
    /**
     * Starts at 1 for objects built with the no-argument constructor; the Parcel constructor
     * overwrites it.
     */
    private int status = 1;

    private String name_pt;
    private String name_en;
    private String description_pt;
    private String description_en;
    private String section;
    private String islocket;
    private String circuits;




    /**
     * Leaves both lists null, so setExerciseRutinas must be called before getTotalTime or
     * getTotalTimeSinDescanso, which iterate that list.
     */
    public Rutina(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel is read back
     * by position; a new field must go in the same place in both methods. Each list is created
     * empty first because readList appends into an existing list.
     */
    protected Rutina(Parcel in) {
        uuid = in.readString();
        img = in.readString();
        rest = in.readInt();
        times = in.readInt();
        name = in.readString();
        description = in.readString();
        exerciseRutinas = new ArrayList<>();
        in.readList(this.exerciseRutinas, null);
        ejercicios = new ArrayList<>();
        in.readList(this.ejercicios, null);
        type = in.readInt();
        isPremium = in.readInt();
        date = in.readString();
        sync = in.readInt();
        status = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild a Rutina from a Parcel and to allocate
     * arrays of them.
     */
    public static final Creator<Rutina> CREATOR = new Creator<Rutina>() {
        @Override
        public Rutina createFromParcel(Parcel in) {
            return new Rutina(in);
        }

        @Override
        public Rutina[] newArray(int size) {
            return new Rutina[size];
        }
    };

    public void setName_pt(String name_pt) {
        this.name_pt = name_pt;
    }

    public void setCircuits(String circuits) {
        this.circuits = circuits;
    }

    public String getCircuits() {
        return circuits;
    }

    public void setIslocket(String islocket) {
        this.islocket = islocket;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getIslocket() {
        return islocket;
    }

    public String getSection() {
        return section;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setDescription_pt(String description_pt) {
        this.description_pt = description_pt;
    }

    public void setDescription_en(String description_en) {
        this.description_en = description_en;
    }

    public String getName_pt() {
        return name_pt;
    }

    public String getName_en() {
        return name_en;
    }

    public String getDescription_pt() {
        return description_pt;
    }

    public String getDescription_en() {
        return description_en;
    }

    public int getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(int isPremium) {
        this.isPremium = isPremium;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Returns the stored rest times 1000, while setRest and writeToParcel use the raw value;
     * feeding this result back into setRest would scale it twice.
     */
    public int getRest() {
        return rest*1000;
    }

    public void setRest(int rest) {
        this.rest = rest;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ExerciseRutina> getExerciseRutinas() {
        return exerciseRutinas;
    }

    public List<Ejercicio> getEjercicios() {
        return ejercicios;
    }

    public void setEjercicios(List<Ejercicio> ejercicios) {
        this.ejercicios = ejercicios;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public void setExerciseRutinas(List<ExerciseRutina> exerciseRutinas) {
        this.exerciseRutinas = exerciseRutinas;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Sums every duration plus getRest() between consecutive exercises, then divides by 60000 and
     * rounds. Three durations of 30000 with a stored rest of 10 give 110000, and 1.83 rounds to 2.
     * An empty list gives 0.
     */
    public int getTotalTime() {
        int result = 0;
        int size = exerciseRutinas.size();
        int i = 1;
        for (ExerciseRutina ej : exerciseRutinas) {
            result += ej.getDuration();
            // i numbers the current exercise from 1, so no rest is added after the last one.
            if (i < size) {
                result += getRest();
            }
            i++;
        }
        return (int) Math.round((double) result/60000);
    }

    /**
     * Same rounding without rests: three durations of 30000 give 90000, and 1.5 rounds up to 2.
     */
    public int getTotalTimeSinDescanso() {
        int result = 0;
        for (ExerciseRutina ej : exerciseRutinas) {
            result += ej.getDuration();
        }
        return (int) Math.round((double) result/60000);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(img);
        dest.writeInt(rest);
        dest.writeInt(times);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeList(exerciseRutinas);
        dest.writeList(ejercicios);
        dest.writeInt(type);
        dest.writeInt(isPremium);
        dest.writeString(date);
        dest.writeInt(sync);
        dest.writeInt(status);
    }
}

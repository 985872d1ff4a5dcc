/*
 * Keeps the app's local records in one SQLite file: workouts, user routines, weight entries,
 * alarms, progress photos, contractions, kick counts and per-exercise challenge levels.
 * SQLiteOpenHelper calls onCreate or onUpgrade to build the schema from the CREATE_* strings. The
 * data methods then take their connection from the shared DataBaseManagerLocal instance, opening
 * it before each query and closing it afterwards. Five tables (training, myRoutine, weight,
 * patadas, photos) use two markers: status 1 for a live row and status 0 for a row awaiting
 * removal, and sync 0 for a row not yet marked as sent. The *UnSync and *PendingDelete readers
 * select rows by these markers, and the update...(uuid, sync), disable... and delete... methods
 * change them. The add methods first look the record up, which opens and closes the connection by
 * itself, and then open it again to update or insert.
 */
package com.fentaza.exercises.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentaza.exercises.models.Contraction;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Patada;
import com.fentaza.exercises.models.Photo;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.models.WeightItem;
import com.fentaza.exercises.objects.AlarmExercise;
import com.fentaza.exercises.objects.LevelChallenge;
import com.fentaza.fentaza_exercises_lib.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Local SQLite database helper.
 * Creates and upgrades the tables and provides their read and write operations.
 */
public class DatabaseHelperLocal extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelperLocal";
    /**
     * Read only by the two getTrainingByDate overloads, which use it to load the
     * date_format_db_search pattern resource.
     */
    protected Context context;
    /**
     * Set to the same value the constructor passes to SQLiteOpenHelper as the database file name.
     */
    protected String sDataBaseName;
    /**
     * Given to the constructor as the database file name; none of the CREATE statements build a
     * table under this name.
     */
    private static final String TABLE_NAME = "caseros";
    private static final String TABLE_TRAINING = "training";
    private static final String TABLE_MY_ROUTINE = "myRoutine";
    private static final String TABLE_WEIGHT = "weight";
    private static final String TABLE_ALARMS = "alarmas";
    private static final String TABLE_PHOTOS = "photos";
    private static final String TABLE_CONTRACTIONS = "contracciones";
    private static final String TABLE_PATADAS = "patadas";
    private static final String TABLE_EXERCISELEVEL = "exercise";

    /**
     * Column names are shared by several tables, so one key can carry different SQL types:
     * KEY_HOUR is TINYINT in alarms but TEXT in contractions, and KEY_STATUS is TINYINT everywhere
     * except contractions, where it is TEXT.
     */
    private static final String KEY_ID = "pk_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TIMES = "times";
    private static final String KEY_MY_ROUTINE = "fk_myRoutine";
    private static final String KEY_REST = "rest";
    private static final String KEY_JSON = "json";
    private static final String KEY_CREATION_DATE = "creationDate";
    private static final String KEY_UPDATE_DATE = "updateDate";
    private static final String KEY_CALORIES = "calories";
    private static final String KEY_DESCRIPTION = "description";
    /**
     * In the tables that have it, 0 marks a row the *UnSync readers return and any other value
     * hides it from them; the update...(uuid, sync) methods are the only ones that change it after
     * insert, apart from the add methods' update branches.
     */
    private static final String KEY_SYNC = "sync";
    /**
     * 1 is the live value that every status-filtered reader matches; the disable... methods set it
     * to 0, which moves the row into the *PendingDelete readers until a hard delete removes it.
     */
    private static final String KEY_STATUS = "status";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_MINUTES = "minutos";
    private static final String KEY_HOUR = "hora";
    private static final String KEY_NAME_ALARM = "nombre_alarma";
    private static final String KEY_ACTIVATED = "activado";
    private static final String KEY_DATE = "date";
    private static final String KEY_COUNT = "num_patadas";
    private static final String KEY_URL = "url";
    private static final String KEY_START_DATE = "start_date";
    private static final String KEY_END_DATE = "end_date";
    private static final String KEY_COMMENT = "comment";
    /**
     * Run only from onUpgrade, to add the comment column to photo and weight tables that lack it.
     * onCreate already includes the column through CREATE_PHOTOS and CREATE_PROGRESS, so on such
     * tables these ALTERs fail with a duplicate-column error, which onUpgrade catches and logs.
     */
    private static final String DATABASE_ALTER_COMMENT_PHOTO = "ALTER TABLE " + TABLE_PHOTOS + " ADD COLUMN " + KEY_COMMENT + " TEXT";
    private static final String DATABASE_ALTER_COMMENT_PROGRESS = "ALTER TABLE " + TABLE_WEIGHT + " ADD COLUMN " + KEY_COMMENT + " TEXT";
    private static final String KEY_INTENSITY = "intensity";
    private static final String KEY_INTERVAL = "intervalo";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_DAYS = "dias";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_LIMITINF = "limitinf";
    private static final String KEY_LIMITSUP = "limitisup";
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_TITLE = "internatitle";
    private static final String KEY_COLOR = "color";
    private static final String KEY_EXERCISEID = "exerciseid";

    /**
     * A single Gson instance writes the routine exercise lists into the myRoutine json column and
     * parses them back as List<ExerciseRutina> in the routine readers.
     */
    private Gson mGson;

    /**
     * The version argument goes straight to SQLiteOpenHelper, which compares it with the version
     * stored in the file on first open to choose between onCreate, onUpgrade or neither. The file
     * itself is named after TABLE_NAME.
     */
    public DatabaseHelperLocal(Context context, int version) {
        super(context, TABLE_NAME, null, version);
        this.context = context;
        sDataBaseName = TABLE_NAME;
        mGson = new Gson();
    }

    /**
     * Runs only when the file has no schema yet and builds all eight tables in their current
     * shape, with comment columns included. Each statement uses IF NOT EXISTS, so any table that
     * already exists is left unchanged.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MY_ROUTINE);
        db.execSQL(CREATE_CONTRACTIONS);
        db.execSQL(CREATE_TRAINING);
        db.execSQL(CREATE_PROGRESS);
        db.execSQL(CREATE_ALARMS);
        db.execSQL(CREATE_PATADAS);
        db.execSQL(CREATE_PHOTOS);
        db.execSQL(CREATE_EXERCISECHALLENGE);
    }

    /**
     * Each step is gated by oldVersion alone and wrapped in its own try/catch, so a failing step
     * is logged and the later steps still run; newVersion is not used. Steps run in the order
     * written, not in version order. Trace for oldVersion 10: weight is created with its comment
     * column, the v80 ALTER then fails on the duplicate column and is logged, alarms are created,
     * the photos ALTER runs, and finally the exercise and contractions tables are created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 20)
            try {
                db.execSQL(CREATE_PROGRESS);
            } catch (SQLiteException e) {
                Log.e(TAG, "v20: " + e.getMessage());
            }
        if (oldVersion < 80)
            try {
                db.execSQL(DATABASE_ALTER_COMMENT_PROGRESS);
            } catch (SQLiteException e) {
                Log.e(TAG, "V80: " + e.getMessage());
            }
        if (oldVersion < 81)
            try {
                db.execSQL(CREATE_ALARMS);
            } catch (SQLiteException e) {
                Log.e(TAG, "v81: " + e.getMessage());
            }
        if (oldVersion < 82)
            try {
                db.execSQL(DATABASE_ALTER_COMMENT_PHOTO);
            } catch (SQLiteException e) {
                Log.e(TAG, "v82: " + e.getMessage());
            }
        // This check is lower than the <82 check above it but runs after it. IF NOT EXISTS makes
        // it a no-op when the exercise table is already present.
        if (oldVersion < 29)
            try {
                db.execSQL(CREATE_EXERCISECHALLENGE);
            } catch (SQLiteException e) {
                Log.e(TAG, "v29: " + e.getMessage());
            }
        if (oldVersion < 61)
            try {
                db.execSQL(CREATE_CONTRACTIONS);
            } catch (SQLiteException e) {
                Log.e(TAG, "v60: " + e.getMessage());
            }

    }


    /**
     * The routine readers fetch columns by position, so this order is binding: uuid 0, name 1,
     * description 2, rest 3, json 4, creationDate 5, sync 6, status 7. Inserting a column before
     * status would shift every getString/getInt index in those readers.
     */
    private static final String CREATE_MY_ROUTINE = "CREATE TABLE IF NOT EXISTS " + TABLE_MY_ROUTINE + "(" + KEY_ID + " VARCHAR(100) PRIMARY KEY, " + KEY_NAME + " VARCHAR(100), " +
            KEY_DESCRIPTION + " TEXT, " + KEY_REST + " INTEGER, " + KEY_JSON + " TEXT, " +
            KEY_CREATION_DATE + " VARCHAR(19), " + KEY_SYNC + " TINYINT, " + KEY_STATUS + " TINYINT)";

    /**
     * addlevelchallenge writes the exercise id into both pk_id and exerciseid, so each exercise
     * has at most one level row. Lookups match on pk_id and updates match on exerciseid. Read
     * positions: pk 0, level 1, lower limit 2, upper limit 3, name 4, premium 5, title 6.
     */
    private static final String CREATE_EXERCISECHALLENGE = "CREATE TABLE IF NOT EXISTS " + TABLE_EXERCISELEVEL + "(" + KEY_ID + " VARCHAR(100) PRIMARY KEY, "
            + KEY_LEVEL + " TINYINT, " + KEY_LIMITINF + " TINYINT, " + KEY_LIMITSUP + " TINYINT, " + KEY_NAME + " TEXT, " + KEY_PREMIUM + " BIT, "
            + KEY_TITLE + " TEXT, " + KEY_COLOR + " TEXT, " + KEY_EXERCISEID + " TINYINT)";

    /**
     * Training readers use these positions: uuid 0, routine uuid 1, times 2, calories 3,
     * creationDate 4, sync 5. status, at position 6, appears only in WHERE clauses. creationDate
     * holds a date followed by a time, matching the text bounds getTrainingByDate builds.
     */
    private static final String CREATE_TRAINING = "CREATE TABLE IF NOT EXISTS " + TABLE_TRAINING + "(" + KEY_ID + " VARCHAR(100) PRIMARY KEY, " + KEY_MY_ROUTINE + " VARCHAR(100), " +
            KEY_TIMES + " INTEGER, " + KEY_CALORIES + " INTEGER, " + KEY_CREATION_DATE + " VARCHAR(19), " +
            KEY_SYNC + " TINYINT, " + KEY_STATUS + " TINYINT)";

    /**
     * Positions: uuid 0, weight 1, date 2, sync 3, status 4, comment 5. On an upgraded table the
     * ALTER appends comment at the end, so position 5 holds it whether the table was created or
     * altered.
     */
    private static final String CREATE_PROGRESS = "CREATE TABLE IF NOT EXISTS " + TABLE_WEIGHT + "(" + KEY_ID + " VARCHAR(100) PRIMARY KEY, " + KEY_WEIGHT + " REAL, " +
            KEY_DATE + " VARCHAR(19), " + KEY_SYNC + " TINYINT, " + KEY_STATUS + " TINYINT, " + KEY_COMMENT + " TEXT)";

    /**
     * pk_id is text while AlarmExercise ids are ints. addAlarm and getAlarmByID therefore quote
     * the id and compare it as text, and getAlarmByID turns it back into an int with getInt.
     * Positions read: id 0, name 1, hour 2, minutes 3, activated 4.
     */
    private static final String CREATE_ALARMS = "CREATE TABLE IF NOT EXISTS " + TABLE_ALARMS + "(" + KEY_ID + " VARCHAR(100) PRIMARY KEY, " + KEY_NAME_ALARM + " VARCHAR(100), " +
            KEY_HOUR + " TINYINT, " + KEY_MINUTES + " TINYINT, " + KEY_ACTIVATED + " TINYINT, " + KEY_DAYS + " INTEGER, " + KEY_STATUS + " TINYINT)";

    /**
     * Positions read by the kick mappers: uuid 0, date 1, start 2, end 3, count 4. sync and
     * status, at positions 5 and 6, are only used to filter.
     */
    private static final String CREATE_PATADAS = "CREATE TABLE IF NOT EXISTS " + TABLE_PATADAS + "(" + KEY_ID + " VARCHAR(100) PRIMARY KEY, " + KEY_DATE + " TEXT, " +
            KEY_START_DATE + " TEXT, " + KEY_END_DATE + " TEXT, " + KEY_COUNT + " TINYINT, " + KEY_SYNC + " TINYINT, " + KEY_STATUS + " TINYINT)";

    /**
     * Every column except the key has TEXT affinity. The mappers still read interval, duration,
     * state and intensity with getInt, relying on SQLite to turn the stored numeric text back into
     * a number. Positions: uuid 0, date 1, hour 2, interval 3, duration 4, status 5, intensity 6.
     */
    private static final String CREATE_CONTRACTIONS = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTRACTIONS + "(" + KEY_ID + " VARCHAR(100) PRIMARY KEY, " + KEY_DATE + " TEXT, "
            + KEY_HOUR + " TEXT, " + KEY_INTERVAL + " TEXT, " + KEY_DURATION + " TEXT, " + KEY_STATUS + " TEXT, " + KEY_INTENSITY + " TEXT)";


    /**
     * Positions: uuid 0, url 1, sync 2, status 3, comment 4. When an upgrade adds comment through
     * ALTER it is still the last column, so getPhotos can read it at position 4.
     */
    private static final String CREATE_PHOTOS = "CREATE TABLE IF NOT EXISTS " + TABLE_PHOTOS + "(" + KEY_ID + " VARCHAR(100) PRIMARY KEY, " + KEY_URL + " TEXT, " +
            KEY_SYNC + " TINYINT, " + KEY_STATUS + " TINYINT, " + KEY_COMMENT + " TEXT)";

    /**
     * Upsert keyed by uuid. Because getTrainingByID only sees status-1 rows, a disabled row with
     * the same uuid counts as absent. The insert branch then fails on the primary key and the
     * method returns false.
     */
    public boolean addTraining(Training training) {
        Training trainingDB = getTrainingByID(training.getUuid());
        if (trainingDB != null) {
            //Update
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            // The update branch rewrites every column except the key and the routine link, so a
            // training cannot be moved to another routine through this path.
            values.put(KEY_CREATION_DATE, training.getDate());
            values.put(KEY_TIMES, training.getTime());
            values.put(KEY_CALORIES, training.getCalories());
            values.put(KEY_SYNC, training.getSync());
            values.put(KEY_STATUS, training.getStatus());

            db.update(TABLE_TRAINING, values, KEY_ID + " = ?", new String[]{String.valueOf(training.getUuid())});
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            return true;
        } else {
            //Insert
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, training.getUuid());
            values.put(KEY_MY_ROUTINE, training.getUuidRutina());
            values.put(KEY_CREATION_DATE, training.getDate());
            values.put(KEY_TIMES, training.getTime());
            values.put(KEY_CALORIES, training.getCalories());
            values.put(KEY_SYNC, training.getSync());
            values.put(KEY_STATUS, training.getStatus());

            long done = db.insert(TABLE_TRAINING, null, values);
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails (for
            // example on a duplicate key), so true means a row was written.
            return done >= 0 ? true : false;
        }
    }

    /**
     * Changes only the sync flag, and only after confirming the row exists and is active; a
     * missing or disabled uuid is skipped without a signal to the caller.
     */
    public void updateTraining(String uuid, int sync) {
        Training trainingDB = getTrainingByID(uuid);
        if (trainingDB != null) {
            //Update
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            values.put(KEY_SYNC, sync);
            db.update(TABLE_TRAINING, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            Log.e(TAG, "TRAINING sync updated!");
        }
    }

    /**
     * Hard-deletes every training row, live or disabled, without regard to sync state.
     */
    public void deleteTraining() {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_TRAINING);
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Select
     */
    public Training getTrainingByID(String uuid) {
        // Returns the active row for the uuid, or null when it is missing or its status is 0.
        // Because the uuid is the primary key, moveToFirst finds at most one row. The add and
        // update methods rely on this lookup to choose between update and insert.
        Training training = null;
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_TRAINING + " WHERE " + KEY_ID + " = ? AND " + KEY_STATUS + " = 1";
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuid)});
            if (cursor.moveToFirst()) {
                training = new Training();
                training.setUuid(cursor.getString(0));
                training.setUuidRutina(cursor.getString(1));
                training.setTime(cursor.getInt(2));
                training.setCalories(cursor.getInt(3));
                training.setDate(cursor.getString(4));
                training.setSync(cursor.getInt(5));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return training;
    }

    /**
     * Returns active trainings whose creationDate text falls strictly between date + " 00:00:00"
     * and date + " 23:59:59", where date is the calendar's day formatted with the resource
     * pattern. If the pattern yields D, the filter is 'D 00:00:00' < creationDate < 'D 23:59:59'.
     * Because both bounds are strict, rows stamped exactly at either instant are left out. The
     * comparison is string-wise, so it follows time order only when stored dates use the same
     * zero-padded layout.
     */
    public List<Training> getTrainingByDate(Calendar calendar) {
        // Locale.US keeps the formatted digits and separators the same regardless of the device
        // locale, so the bounds match the stored text.
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.date_format_db_search), Locale.US);
        String date = format.format(calendar.getTime());
        List<Training> myList = new ArrayList<>();
        Cursor cursor = null;
        // The date is concatenated into the SQL text rather than bound. Its content comes only
        // from the formatter, not from the caller.
        String selectQuery = "SELECT * FROM " + TABLE_TRAINING + " WHERE " + KEY_CREATION_DATE + " > '" + date + " 00:00:00' AND " + KEY_CREATION_DATE + " < '" + date + " 23:59:59' AND " + KEY_STATUS + " = 1";
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Training training = new Training();
                    training.setUuid(cursor.getString(0));
                    training.setUuidRutina(cursor.getString(1));
                    training.setTime(cursor.getInt(2));
                    training.setCalories(cursor.getInt(3));
                    training.setDate(cursor.getString(4));
                    training.setSync(cursor.getInt(5));
                    myList.add(training);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Same filter as the Calendar overload, but the window runs from the day six months before now
     * through today. Calendar.add clamps the day of month, so starting on the 31st of a month
     * whose target month has 30 days lands on the 30th.
     */
    public List<Training> getTrainingByDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -6);
        Calendar calendarFinal = Calendar.getInstance();

        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.date_format_db_search), Locale.US);
        String date = format.format(calendar.getTime());
        String date2 = format.format(calendarFinal.getTime());
        List<Training> myList = new ArrayList<>();
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_TRAINING + " WHERE " + KEY_CREATION_DATE + " > '" + date + " 00:00:00' AND " + KEY_CREATION_DATE + " < '" + date2 + " 23:59:59' AND " + KEY_STATUS + " = 1";
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Training training = new Training();
                    training.setUuid(cursor.getString(0));
                    training.setUuidRutina(cursor.getString(1));
                    training.setTime(cursor.getInt(2));
                    training.setCalories(cursor.getInt(3));
                    training.setDate(cursor.getString(4));
                    training.setSync(cursor.getInt(5));
                    myList.add(training);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Active trainings with sync 0, oldest creationDate first. The result is empty, not null, when
     * there are none.
     */
    public List<Training> getTrainingByUnsync() {
        List<Training> myList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_TRAINING + " WHERE " + KEY_SYNC + " = 0 AND " + KEY_STATUS + " = 1 ORDER BY " + KEY_CREATION_DATE, null);
            if (cursor.moveToFirst()) {
                do {
                    Training training = new Training();
                    training.setUuid(cursor.getString(0));
                    training.setUuidRutina(cursor.getString(1));
                    training.setTime(cursor.getInt(2));
                    training.setCalories(cursor.getInt(3));
                    training.setDate(cursor.getString(4));
                    training.setSync(cursor.getInt(5));
                    myList.add(training);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Rows disabled with disableTraining, whatever their sync value. These stay in the table until
     * deleteTraining(uuid) or deleteTraining() removes them.
     */
    public List<Training> getTrainingPendingDelete() {
        List<Training> myList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_TRAINING + " WHERE " + KEY_STATUS + " = 0", null);
            if (cursor.moveToFirst()) {
                do {
                    Training training = new Training();
                    training.setUuid(cursor.getString(0));
                    training.setUuidRutina(cursor.getString(1));
                    training.setTime(cursor.getInt(2));
                    training.setCalories(cursor.getInt(3));
                    training.setDate(cursor.getString(4));
                    training.setSync(cursor.getInt(5));
                    myList.add(training);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Hard delete by key, whatever the row's status. disableTraining is the soft counterpart that
     * leaves the row for getTrainingPendingDelete.
     */
    public void deleteTraining(String uuid) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_TRAINING + " WHERE " + KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Removes every training row linked to the routine, live or disabled. The routine row itself
     * is removed separately by deleteMyRoutine or disableMyRoutine.
     */
    public void deleteTrainingByRutina(String uuidRutina) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_TRAINING + " WHERE " + KEY_MY_ROUTINE + " = ?", new String[]{String.valueOf(uuidRutina)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Soft delete: after status becomes 0, the row is hidden from getTrainingByID, both date
     * readers and getTrainingByUnsync. getTrainingByRutina, which has no status filter, still
     * returns it.
     */
    public void disableTraining(String uuid) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, 0);
        db.update(TABLE_TRAINING, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * The only training reader without a status filter, so disabled rows appear alongside live
     * ones. Order follows whatever SQLite returns, since there is no ORDER BY.
     */
    public List<Training> getTrainingByRutina(String uuid) {
        List<Training> myList = new ArrayList<>();
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_TRAINING + " WHERE " + KEY_MY_ROUTINE + " = ?";
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuid)});
            if (cursor.moveToFirst()) {
                do {
                    Training training = new Training();
                    training.setUuid(cursor.getString(0));
                    training.setUuidRutina(cursor.getString(1));
                    training.setTime(cursor.getInt(2));
                    training.setCalories(cursor.getInt(3));
                    training.setDate(cursor.getString(4));
                    training.setSync(cursor.getInt(5));
                    myList.add(training);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * My Routines Operations
     */
    public boolean addMyRoutine(Rutina rutina) {
        // Upsert by uuid against active routines only. Both branches divide rest by 1000, so 30000
        // is stored as 30, and shrink each exercise the same way, so a duration of 45000 becomes
        // 45. When getExerciseRutinas() is null, the update branch leaves the json column
        // unchanged and the insert branch leaves it NULL.
        Rutina rutinaDB = getMyRoutineByID(rutina.getUuid());
        if (rutinaDB != null) {
            //Update
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            if (rutina.getExerciseRutinas() != null) {
                //Save a reduced list with only the id and the duration in seconds.
                List<ExerciseRutina> list = new ArrayList<>();
                // The copies carry only id and duration, so any other ExerciseRutina field is
                // dropped and comes back at its default when getMyRoutineByID parses the json.
                for (ExerciseRutina exerciseRutina : rutina.getExerciseRutinas()) {
                    ExerciseRutina exerciseRutinaSmall = new ExerciseRutina();
                    exerciseRutinaSmall.setId(exerciseRutina.getId());
                    exerciseRutinaSmall.setDuration(exerciseRutina.getDuration() / 1000);
                    list.add(exerciseRutinaSmall);
                }

                String json = mGson.toJson(list);
                values.put(KEY_JSON, json);
            }

            // The update branch leaves creationDate unchanged, so a routine keeps its original
            // place in getMyRoutines, which sorts on that column.
            values.put(KEY_NAME, rutina.getName());
            values.put(KEY_DESCRIPTION, rutina.getDescription());
            values.put(KEY_REST, rutina.getRest() / 1000);
            values.put(KEY_SYNC, rutina.getSync());
            values.put(KEY_STATUS, rutina.getStatus());

            // rutinaDB was found by rutina.getUuid(), so this is the same key the caller passed.
            db.update(TABLE_MY_ROUTINE, values, KEY_ID + " = ?", new String[]{String.valueOf(rutinaDB.getUuid())});
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            return true;
        } else {
            //Insert
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, rutina.getUuid());
            values.put(KEY_NAME, rutina.getName());
            values.put(KEY_DESCRIPTION, rutina.getDescription());
            values.put(KEY_REST, rutina.getRest() / 1000);

            if (rutina.getExerciseRutinas() != null) {
                //Save a reduced list with only the id and the duration in seconds.
                List<ExerciseRutina> list = new ArrayList<>();
                for (ExerciseRutina exerciseRutina : rutina.getExerciseRutinas()) {
                    ExerciseRutina exerciseRutinaSmall = new ExerciseRutina();
                    exerciseRutinaSmall.setId(exerciseRutina.getId());
                    exerciseRutinaSmall.setDuration(exerciseRutina.getDuration() / 1000);
                    list.add(exerciseRutinaSmall);
                }

                String json = mGson.toJson(list);
                values.put(KEY_JSON, json);
            }

            values.put(KEY_CREATION_DATE, rutina.getDate());
            // New routines always start with sync 0 whatever rutina.getSync() holds, so every
            // fresh insert shows up in getMyRoutinesUnSync. The update branch, by contrast, copies
            // the caller's sync value.
            values.put(KEY_SYNC, 0);
            values.put(KEY_STATUS, rutina.getStatus());

            long done = db.insert(TABLE_MY_ROUTINE, null, values);
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            return done >= 0 ? true : false;
        }
    }

    /**
     * Replaces the json column with the Gson form of the given Ejercicio list as passed, not the
     * reduced id/duration copies addMyRoutine writes, and sets sync. It does not check status, so
     * a disabled routine is updated as well; an unknown uuid simply matches no row.
     */
    public void updateMyRoutine(String uuid, List<Ejercicio> exercises, int sync) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        String json = mGson.toJson(exercises);
        values.put(KEY_JSON, json);
        values.put(KEY_SYNC, sync);

        db.update(TABLE_MY_ROUTINE, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        Log.e(TAG, "Update MY ROUTINE success!");
    }

    /**
     * Renames the routine and sets sync in one update; description, rest and the exercise list are
     * left as they are.
     */
    public void updateMyRoutine(String uuid, String name, int sync) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_SYNC, sync);

        db.update(TABLE_MY_ROUTINE, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Sets only the sync flag by key, with no existence or status check.
     */
    public void updateMyRoutine(String uuid, int sync) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_SYNC, sync);

        db.update(TABLE_MY_ROUTINE, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Hard-deletes all routine rows. Training rows that point at them through fk_myRoutine are not
     * removed here.
     */
    public void deleteMyRoutines() {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_MY_ROUTINE);
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    public void deleteMyRoutine(String uuid) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_MY_ROUTINE + " WHERE " + KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Soft delete: with status 0, the routine drops out of getMyRoutineByID, getMyRoutines and
     * getMyRoutinesUnSync, and appears in getMyRoutinesPendingDelete.
     */
    public void disableMyRoutine(String uuid) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, 0);
        db.update(TABLE_MY_ROUTINE, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Returns the active routine or null. rest comes back in the unit addMyRoutine stored,
     * seconds, and the exercise durations likewise. A NULL json column produces a null exercise
     * list, because Gson returns null for null input.
     */
    public Rutina getMyRoutineByID(String uuid) {
        Rutina rutina = null;
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_MY_ROUTINE + " WHERE " + KEY_ID + " = ? AND " + KEY_STATUS + " = 1";
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuid)});
            if (cursor.moveToFirst()) {
                rutina = new Rutina();
                rutina.setUuid(cursor.getString(0));
                rutina.setName(cursor.getString(1));
                rutina.setDescription(cursor.getString(2));
                rutina.setRest(cursor.getInt(3));
                String json = cursor.getString(4);
                // The anonymous TypeToken subclass keeps the generic type List<ExerciseRutina> at
                // runtime, so Gson builds ExerciseRutina elements instead of generic maps.
                Type type = new TypeToken<List<ExerciseRutina>>() {
                }.getType();
                List<ExerciseRutina> myList = mGson.fromJson(json, type);
                rutina.setExerciseRutinas(myList);
                rutina.setDate(cursor.getString(5));
                rutina.setSync(cursor.getInt(6));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return rutina;
    }

    /**
     * Active routines with sync 0, in no set order, each with its exercise list parsed from the
     * json column.
     */
    public List<Rutina> getMyRoutinesUnSync() {
        List<Rutina> myList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_MY_ROUTINE + " WHERE " + KEY_SYNC + " = 0 AND " + KEY_STATUS + " = 1", null);

            if (cursor.moveToFirst()) {
                do {
                    Rutina rutina = new Rutina();
                    rutina.setUuid(cursor.getString(0));
                    rutina.setName(cursor.getString(1));
                    rutina.setDescription(cursor.getString(2));
                    rutina.setRest(cursor.getInt(3));
                    String json = cursor.getString(4);
                    Type type = new TypeToken<List<ExerciseRutina>>() {
                    }.getType();
                    List<ExerciseRutina> exerciseRutinas = mGson.fromJson(json, type);
                    rutina.setExerciseRutinas(exerciseRutinas);
                    rutina.setDate(cursor.getString(5));
                    rutina.setSync(cursor.getInt(6));
                    myList.add(rutina);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Routines disabled with disableMyRoutine, whatever their sync value; they stay until
     * deleteMyRoutine removes them.
     */
    public List<Rutina> getMyRoutinesPendingDelete() {
        List<Rutina> myList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_MY_ROUTINE + " WHERE " + KEY_STATUS + " = 0", null);
            if (cursor.moveToFirst()) {
                do {
                    Rutina rutina = new Rutina();
                    rutina.setUuid(cursor.getString(0));
                    rutina.setName(cursor.getString(1));
                    rutina.setDescription(cursor.getString(2));
                    rutina.setRest(cursor.getInt(3));
                    String json = cursor.getString(4);
                    Type type = new TypeToken<List<ExerciseRutina>>() {
                    }.getType();
                    List<ExerciseRutina> exerciseRutinas = mGson.fromJson(json, type);
                    rutina.setExerciseRutinas(exerciseRutinas);
                    rutina.setDate(cursor.getString(5));
                    rutina.setSync(cursor.getInt(6));
                    myList.add(rutina);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * All active routines, ordered by creationDate text ascending, so the oldest come first when
     * dates share one layout.
     */
    public List<Rutina> getMyRoutines() {
        List<Rutina> myList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_MY_ROUTINE + " WHERE " + KEY_STATUS + " = 1 ORDER BY " + KEY_CREATION_DATE, null);
            if (cursor.moveToFirst()) {
                do {
                    Rutina rutina = new Rutina();
                    rutina.setUuid(cursor.getString(0));
                    rutina.setName(cursor.getString(1));
                    rutina.setDescription(cursor.getString(2));
                    rutina.setRest(cursor.getInt(3));
                    String json = cursor.getString(4);
                    Type type = new TypeToken<List<ExerciseRutina>>() {
                    }.getType();
                    List<ExerciseRutina> exerciseRutinas = mGson.fromJson(json, type);
                    rutina.setExerciseRutinas(exerciseRutinas);
                    rutina.setDate(cursor.getString(5));
                    rutina.setSync(cursor.getInt(6));
                    myList.add(rutina);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Progress Operations
     */
    public boolean addWeight(WeightItem weight) {
        // Upsert keyed by date, not uuid. An active entry with the same date string is overwritten
        // and keeps its own uuid, so the incoming uuid is discarded. A disabled entry for that
        // date is ignored, and a new row is inserted under the incoming uuid. A null comment is
        // stored as an empty string.
        WeightItem weightDB = getWeightByDate(weight.getDate());
        if (weightDB != null) {
            //Update
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            values.put(KEY_DATE, weight.getDate());
            values.put(KEY_WEIGHT, weight.getWeight());
            values.put(KEY_SYNC, weight.getSync());
            values.put(KEY_STATUS, weight.getStatus());
            if (weight.getcomment() == null) {
                values.put(KEY_COMMENT, "");
            } else {
                values.put(KEY_COMMENT, weight.getcomment());
            }

            // The key comes from the row found by date, which is why the caller's uuid does not
            // take effect on this branch.
            db.update(TABLE_WEIGHT, values, KEY_ID + " = ?", new String[]{String.valueOf(weightDB.getUuid())});
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            return true;
        } else {
            //Insert
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, weight.getUuid());
            values.put(KEY_DATE, weight.getDate());
            values.put(KEY_WEIGHT, weight.getWeight());
            values.put(KEY_SYNC, weight.getSync());
            values.put(KEY_STATUS, weight.getStatus());
            if (weight.getcomment() == null) {
                values.put(KEY_COMMENT, "");
            } else {
                values.put(KEY_COMMENT, weight.getcomment());
            }

            long done = db.insert(TABLE_WEIGHT, null, values);
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            return done >= 0 ? true : false;
        }
    }

    /**
     * Exact string match on the date against active rows. Returns the first match or null, which
     * is how addWeight decides to merge entries that share a day.
     */
    public WeightItem getWeightByDate(String date) {
        WeightItem weight = null;
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_WEIGHT + " WHERE " + KEY_DATE + " = ? AND " + KEY_STATUS + " = 1";
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
            if (cursor.moveToFirst()) {
                weight = new WeightItem();
                weight.setUuid(cursor.getString(0));
                weight.setWeight(cursor.getFloat(1));
                weight.setDate(cursor.getString(2));
                weight.setSync(cursor.getInt(3));
                weight.setcomment(cursor.getString(5));

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return weight;
    }

    /**
     * Every active weight entry, ordered by date text ascending, so the oldest entry comes first.
     */
    public List<WeightItem> getLastWeightsByDate() {
        List<WeightItem> myList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_WEIGHT + " WHERE " + KEY_STATUS + " = 1 ORDER BY " + KEY_DATE, null);
            if (cursor.moveToFirst()) {
                do {
                    WeightItem weight = new WeightItem();
                    weight.setUuid(cursor.getString(0));
                    weight.setWeight(cursor.getFloat(1));
                    weight.setDate(cursor.getString(2));
                    weight.setSync(cursor.getInt(3));
                    weight.setcomment(cursor.getString(5));
                    myList.add(weight);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Same order as getLastWeightsByDate but capped at 200 rows. Because the order is ascending,
     * the cap keeps the earliest dates: with 250 entries, the 50 most recent are not returned.
     */
    public List<WeightItem> getProgress() {
        List<WeightItem> myList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_WEIGHT + " WHERE " + KEY_STATUS + " = 1 ORDER BY " + KEY_DATE + " LIMIT 200", null);
            if (cursor.moveToFirst()) {
                do {
                    WeightItem weight = new WeightItem();
                    weight.setUuid(cursor.getString(0));
                    weight.setWeight(cursor.getFloat(1));
                    weight.setDate(cursor.getString(2));
                    weight.setSync(cursor.getInt(3));
                    weight.setcomment(cursor.getString(5));
                    myList.add(weight);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Sets only the sync flag by key, with no existence or status check.
     */
    public void updateWeight(String uuid, int sync) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_SYNC, sync);

        db.update(TABLE_WEIGHT, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Active entries with sync 0. The comment column is not read, so the returned items carry
     * whatever default WeightItem gives that field.
     */
    public List<WeightItem> getWeightUnSync() {
        List<WeightItem> myList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_WEIGHT + " WHERE " + KEY_SYNC + " = 0 AND " + KEY_STATUS + " = 1", null);
            if (cursor.moveToFirst()) {
                do {
                    WeightItem weight = new WeightItem();
                    weight.setUuid(cursor.getString(0));
                    weight.setWeight(cursor.getFloat(1));
                    weight.setDate(cursor.getString(2));
                    weight.setSync(cursor.getInt(3));

                    myList.add(weight);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Entries disabled with disableWeight. Like getWeightUnSync, this reader skips the comment.
     */
    public List<WeightItem> getWeightPendingDelete() {
        List<WeightItem> myList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_WEIGHT + " WHERE " + KEY_STATUS + " = 0", null);
            if (cursor.moveToFirst()) {
                do {
                    WeightItem weight = new WeightItem();
                    weight.setUuid(cursor.getString(0));
                    weight.setWeight(cursor.getFloat(1));
                    weight.setDate(cursor.getString(2));
                    weight.setSync(cursor.getInt(3));
                    myList.add(weight);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Contractions Operations
     */
    public boolean addContraction(Contraction contraction) {
        // Upsert by uuid. getContractionByID has no status filter, so an existing row with any
        // status takes the update branch. Both branches write the same column set, and the update
        // rewrites the key with the value it already has.
        Contraction contractionDB = getContractionByID(contraction.getUuid());
        if (contractionDB != null) {
            //Update
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, contraction.getUuid());
            values.put(KEY_DATE, contraction.getDate());
            values.put(KEY_INTERVAL, contraction.getIntervale());
            values.put(KEY_DURATION, contraction.getduration());
            values.put(KEY_INTENSITY, contraction.getIntensity());
            // The model's state value fills the status column, which in this table is TEXT, and
            // getContractionByID reads it back with getInt.
            values.put(KEY_STATUS, contraction.getState());
            values.put(KEY_HOUR, contraction.getHour());

            db.update(TABLE_CONTRACTIONS, values, KEY_ID + " = ?", new String[]{String.valueOf(contraction.getUuid())});
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            return true;
        } else {
            //Insert
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, contraction.getUuid());
            values.put(KEY_DATE, contraction.getDate());
            values.put(KEY_INTERVAL, contraction.getIntervale());
            values.put(KEY_DURATION, contraction.getduration());
            values.put(KEY_INTENSITY, contraction.getIntensity());
            values.put(KEY_STATUS, contraction.getState());
            values.put(KEY_HOUR, contraction.getHour());

            long done = db.insert(TABLE_CONTRACTIONS, null, values);
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            return done >= 0 ? true : false;
        }
    }

    /**
     * Acts only when the row exists. Unlike the other sync setters, the update sits in
     * try/catch/finally, so an SQLiteException is logged instead of thrown and the connection is
     * closed in either case.
     */
    public void updateContraction(String uuid, int sync) {
        Contraction contractionDB = getContractionByID(uuid);
        if (contractionDB != null) {
            //Update
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_SYNC, sync);
                db.update(TABLE_CONTRACTIONS, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
                Log.e(TAG, "TRAINING sync updated!");
            } catch (SQLiteException e) {
                Log.e(TAG, "updateContraction: " + e.getMessage());
            } finally {
                DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            }
        }
    }

    /**
     * Hard-deletes every contraction row.
     */
    public void deleteContractions() {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_CONTRACTIONS);
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Hard delete by key; there is no soft-delete counterpart for contractions.
     */
    public void deleteContraction(String uuid) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_CONTRACTIONS + " WHERE " + KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Select
     */
    public Contraction getContractionByID(String uuid) {
        // Returns the row for the uuid whatever its status, or null. The hour is kept as text,
        // while interval, duration, state and intensity are converted to int from their TEXT
        // columns.
        Contraction contraction = null;
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_CONTRACTIONS + " WHERE " + KEY_ID + " = ?";
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuid)});
            if (cursor.moveToFirst()) {
                contraction = new Contraction();
                contraction.setUuid(cursor.getString(0));
                contraction.setDate(cursor.getString(1));
                contraction.setHour(cursor.getString(2));
                contraction.setIntervale(cursor.getInt(3));
                contraction.setduration(cursor.getInt(4));
                contraction.setState(cursor.getInt(5));
                contraction.setIntensity(cursor.getInt(6));

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return contraction;
    }


    /**
     * Every contraction, newest first by date text, with no status filter; returns an empty list
     * when the table is empty.
     */
    public List<Contraction> getMyContractions() {
        List<Contraction> myList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTRACTIONS + " ORDER BY " + KEY_DATE + " DESC", null);
            if (cursor.moveToFirst()) {
                do {
                    Contraction contraction = new Contraction();
                    contraction.setUuid(cursor.getString(0));
                    contraction.setDate(cursor.getString(1));
                    contraction.setHour(cursor.getString(2));
                    contraction.setIntervale(cursor.getInt(3));
                    contraction.setduration(cursor.getInt(4));
                    contraction.setState(cursor.getInt(5));
                    contraction.setIntensity(cursor.getInt(6));
                    myList.add(contraction);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Pregnancy
     */
    public void addPatada(Patada patada) {
        // Insert only, with status forced to 1. A duplicate uuid makes insert return -1, and that
        // result is discarded here, so the existing row is left unchanged and the caller gets no
        // signal.
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, patada.getUuid());
        values.put(KEY_DATE, patada.getDate());
        values.put(KEY_START_DATE, patada.getStartDate());
        values.put(KEY_END_DATE, patada.getEndDate());
        values.put(KEY_COUNT, patada.getCount());
        values.put(KEY_SYNC, patada.getSync());
        values.put(KEY_STATUS, 1);

        db.insert(TABLE_PATADAS, null, values);
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Sets only the sync flag by key, with no existence or status check.
     */
    public void updatePatada(String uuid, int sync) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_SYNC, sync);

        db.update(TABLE_PATADAS, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Active kick sessions with sync 0. Only uuid, date, start, end and count are copied into
     * Patada; sync and status are not.
     */
    public List<Patada> getPatadasUnSync() {
        List<Patada> myList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_PATADAS + " WHERE " + KEY_SYNC + " = 0 AND " + KEY_STATUS + " = 1", null);

            if (cursor.moveToFirst()) {
                do {
                    Patada patada = new Patada();
                    patada.setUuid(cursor.getString(0));
                    patada.setDate(cursor.getString(1));
                    patada.setStartDate(cursor.getString(2));
                    patada.setEndDate(cursor.getString(3));
                    patada.setCount(cursor.getInt(4));
                    myList.add(patada);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Every kick session, newest first by date text, with no status filter.
     */
    public List<Patada> getPatadas() {
        List<Patada> myList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_PATADAS + " ORDER BY " + KEY_DATE + " DESC", null);

            if (cursor.moveToFirst()) {
                do {
                    Patada patada = new Patada();
                    patada.setUuid(cursor.getString(0));
                    patada.setDate(cursor.getString(1));
                    patada.setStartDate(cursor.getString(2));
                    patada.setEndDate(cursor.getString(3));
                    patada.setCount(cursor.getInt(4));
                    myList.add(patada);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Hard delete by key.
     */
    public void deletePatada(String uuid) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_PATADAS + " WHERE " + KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Insert only, with status forced to 1; a duplicate uuid fails inside insert and is not
     * reported. A null comment is stored as SQL NULL, unlike addWeight, which turns null into an
     * empty string.
     */
    public void addPhoto(Photo photo) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, photo.getUuid());
        values.put(KEY_URL, photo.getUrl());
        values.put(KEY_SYNC, photo.getSync());
        values.put(KEY_COMMENT, photo.getComment());
        values.put(KEY_STATUS, 1);

        db.insert(TABLE_PHOTOS, null, values);
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Replaces url and comment by key without touching sync or status, so it does not queue the
     * row in getPhotosUnSync.
     */
    public void updatePhoto(String uuid, String url, String comment) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_URL, url);
        values.put(KEY_COMMENT, comment);

        db.update(TABLE_PHOTOS, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Sets only the sync flag by key, with no existence or status check.
     */
    public void updatePhoto(String uuid, int sync) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_SYNC, sync);

        db.update(TABLE_PHOTOS, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Returns the active photo or null. Only uuid, url and sync are filled in; the comment is not
     * read.
     */
    public Photo getPhotoByUUID(String uuid) {
        Photo photo = null;
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_PHOTOS + " WHERE " + KEY_ID + " = ? AND " + KEY_STATUS + " = 1";
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuid)});
            if (cursor.moveToFirst()) {
                photo = new Photo();
                photo.setUuid(cursor.getString(0));
                photo.setUrl(cursor.getString(1));
                photo.setSync(cursor.getInt(2));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return photo;
    }

    /**
     * Active photos with sync 0, carrying only uuid and url.
     */
    public List<Photo> getPhotosUnSync() {
        List<Photo> myList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_PHOTOS + " WHERE " + KEY_SYNC + " = 0 AND " + KEY_STATUS + " = 1", null);
            if (cursor.moveToFirst()) {
                do {
                    Photo photo = new Photo();
                    photo.setUuid(cursor.getString(0));
                    photo.setUrl(cursor.getString(1));
                    myList.add(photo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Every active photo with uuid, url and comment; comment is read from position 4, the last
     * column. There is no ORDER BY, so order follows SQLite's scan.
     */
    public List<Photo> getPhotos() {
        List<Photo> myList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_PHOTOS + " WHERE " + KEY_STATUS + " = 1", null);
            if (cursor.moveToFirst()) {
                do {
                    Photo photo = new Photo();
                    photo.setUuid(cursor.getString(0));
                    photo.setUrl(cursor.getString(1));
                    photo.setComment(cursor.getString(4));
                    myList.add(photo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return myList;
    }

    /**
     * Soft delete: with status 0, the photo disappears from the photo readers, which all filter on
     * status 1, but stays in the table until deletePhoto removes it.
     */
    public void diablePhoto(String uuid) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, 0);
        db.update(TABLE_PHOTOS, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Hard delete by key, whatever the row's status.
     */
    public void deletePhoto(String uuid) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_PHOTOS + " WHERE " + KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Hard-deletes every kick session row.
     */
    public void deletePatadas() {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_PATADAS);
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Hard-deletes every photo row, live or disabled.
     */
    public void deletePhotos() {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_PHOTOS);

        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Hard-deletes every weight entry.
     */
    public void deleteWeight() {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_WEIGHT);

        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Hard delete by key, whatever the row's status.
     */
    public void deleteWeight(String uuid) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_WEIGHT + " WHERE " + KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Soft delete: getWeightByDate stops seeing the row, so a later addWeight for the same date
     * inserts a fresh entry instead of updating this one.
     */
    public void disableWeight(String uuid) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, 0);

        db.update(TABLE_WEIGHT, values, KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Clears the kick and photo tables; contractions are left in place. Each call opens and closes
     * its own connection with no shared transaction, so a failure in deletePhotos leaves the kicks
     * already removed.
     */
    public void deleteDBEmbarazo() {
        deletePatadas();
        deletePhotos();
    }

    /**
     * Clears training, routines and weight, in that order and without a shared transaction.
     * Alarms, photos, kicks, contractions and challenge levels are not touched.
     */
    public void deleteDatabase() {
        deleteTraining();
        deleteMyRoutines();
        deleteWeight();
    }

    /**
     * Alarm Operations
     */
    public boolean addAlarm(AlarmExercise alarm) {
        // Upsert by the alarm's int id. status is written from the same activation flag as
        // activated, and getAlarmByID only matches rows whose status is 1, so that flag also
        // decides whether the lookup sees the row.
        AlarmExercise alarmDB = getAlarmByID(alarm.getId());
        if (alarmDB != null) {
            //Update
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, alarm.getId());
            values.put(KEY_NAME_ALARM, alarm.getName());
            values.put(KEY_HOUR, alarm.getHour());
            values.put(KEY_MINUTES, alarm.getMinutes());
            values.put(KEY_ACTIVATED, alarm.isActivated());
            values.put(KEY_STATUS, alarm.isActivated());

            // The id is concatenated in quotes, so for id 7 the clause is pk_id = '7', which
            // matches the key stored as text in the VARCHAR column.
            db.update(TABLE_ALARMS, values, KEY_ID + " = '" + alarm.getId() + "'", null);
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            return true;
        } else {
            //Insert
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, alarm.getId());
            values.put(KEY_NAME_ALARM, alarm.getName());
            values.put(KEY_HOUR, alarm.getHour());
            values.put(KEY_MINUTES, alarm.getMinutes());
            values.put(KEY_ACTIVATED, alarm.isActivated());
            values.put(KEY_STATUS, alarm.isActivated());

            long done = db.insert(TABLE_ALARMS, null, values);
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            return done >= 0 ? true : false;
        }
    }

    /**
     * Returns the alarm only when its key matches the quoted id and its status is 1, otherwise
     * null. getInt turns the text key back into the int id; dias is not read.
     */
    public AlarmExercise getAlarmByID(int id) {
        AlarmExercise alarm = null;
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_ALARMS + " WHERE " + KEY_ID + " = '" + id + "' AND " + KEY_STATUS + " = 1";
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                alarm = new AlarmExercise();
                alarm.setId(cursor.getInt(0));
                alarm.setName(cursor.getString(1));
                alarm.setHour(cursor.getInt(2));
                alarm.setMinutes(cursor.getInt(3));
                alarm.setActivated(cursor.getInt(4));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return alarm;
    }

    /**
     * The key is bound as a string, so "7" matches the row addAlarm stored for id 7.
     */
    public void deleteAlarm(String uuid) {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_ALARMS + " WHERE " + KEY_ID + " = ?", new String[]{String.valueOf(uuid)});
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Hard-deletes every alarm row.
     */
    public void deleteAllAlarms() {
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        db.execSQL("DELETE FROM " + TABLE_ALARMS);
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
    }

    /**
     * Challenge Exercise
     */

    public boolean addlevelchallenge(LevelChallenge level) {
        // Upsert keyed by exercise id, which goes into both pk_id and exerciseid; level.getId() is
        // stored in the level column. The lookup matches pk_id and the update matches exerciseid,
        // and both hold the same value. This table has no status column, so rows are never hidden
        // from the lookup.
        LevelChallenge challengeDB = getLevelchallange(level.getidExercise());
        if (challengeDB != null) {
            //Update
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, level.getidExercise());
            values.put(KEY_EXERCISEID, level.getidExercise());
            values.put(KEY_LEVEL, level.getId());
            values.put(KEY_LIMITINF, level.getLimiteInferior());
            values.put(KEY_LIMITSUP, level.getLimiteSuperior());
            values.put(KEY_NAME, level.getName());
            values.put(KEY_PREMIUM, level.getIsPremium());
            values.put(KEY_TITLE, level.getStrTitle());
            values.put(KEY_COLOR, level.getColor());

            // The id is concatenated in quotes, for example exerciseid = '3'. SQLite compares the
            // text literal as a number against the column's numeric affinity, so it matches the
            // stored 3.
            db.update(TABLE_EXERCISELEVEL, values, KEY_EXERCISEID + " = '" + level.getidExercise() + "'", null);
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            return true;
        } else {
            //Insert
            SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, level.getidExercise());
            values.put(KEY_EXERCISEID, level.getidExercise());
            values.put(KEY_LEVEL, level.getId());
            values.put(KEY_LIMITINF, level.getLimiteInferior());
            values.put(KEY_LIMITSUP, level.getLimiteSuperior());
            values.put(KEY_NAME, level.getName());
            values.put(KEY_PREMIUM, level.getIsPremium());
            values.put(KEY_TITLE, level.getStrTitle());
            values.put(KEY_COLOR, level.getColor());

            long done = db.insert(TABLE_EXERCISELEVEL, null, values);
            DataBaseManagerLocal.getInstance().closeDatabaseLocal();
            return done >= 0 ? true : false;
        }
    }

    /**
     * Matches pk_id against an unquoted number. SQLite applies the column's text affinity to the
     * literal, so 3 compares as '3', the form addlevelchallenge stored. Returns null when there is
     * no row for the id.
     */
    public LevelChallenge getLevelchallange(int id) {
        LevelChallenge challenge = null;
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_EXERCISELEVEL + " WHERE " + KEY_ID + " = " + id;
        SQLiteDatabase db = DataBaseManagerLocal.getInstance().openDatabaseLocal();
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                challenge = new LevelChallenge();
                challenge.setidExercise(cursor.getInt(0));
                // The level is read as text and parsed back into the int that addlevelchallenge
                // stored from level.getId().
                challenge.setId(Integer.parseInt(cursor.getString(1)));
                challenge.setLimiteInferior(cursor.getInt(2));
                challenge.setLimiteSuperior(cursor.getInt(3));
                challenge.setName(cursor.getString(4));
                // Only a stored 1 maps to premium; any other value gives false.
                if (cursor.getInt(5) == 1) {
                    challenge.setIsPremium(true);
                } else {
                    challenge.setIsPremium(false);
                }
                challenge.setStrTitle(cursor.getString(6));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataBaseManagerLocal.getInstance().closeDatabaseLocal();
        return challenge;
    }

}

/*
 * Reads exercise routines, exercises, muscles and pregnancy content from a prebuilt SQLite file
 * that ships in the app's assets and is copied into the app's database directory. The constructor
 * compares the requested version with the version saved in preferences. If it is newer, the next
 * open through the helper runs onOpen, which overwrites the device file with the asset copy,
 * stamps the new version and saves it to preferences. Each public query opens its own read-only
 * handle through openDataBase, reads every row into model objects, then calls close. No cursor or
 * connection outlives a call. Text columns are chosen from the device language, with English or
 * Spanish as the fallback.
 */
package com.fentaza.exercises.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.InfoEmbarazo;
import com.fentaza.exercises.models.ResExcel;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.SemanaEmbarazo;
import com.fentaza.exercises.objects.PreferenceExerciseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds two connections at once: the one managed by SQLiteOpenHelper, used only to trigger the
 * copy, and myDataBase, a separate read-only handle opened per query; close releases both.
 */
public class DatabaseHelperExcel extends SQLiteOpenHelper{
	
	/**
	 * The same name is used for the asset to copy and for the file under the app's database
	 * directory, so both must stay in step.
	 */
	private static final String DATABASE_NAME = "img";
	
	// Tabla Ejercicios
	private static final String TABLE_EXERCISE = "exercise";
	/**
	 * Column names shared by the exercise, routine and muscle queries; the pregnancy queries also
	 * use several columns written inline.
	 */
	private static final String KEY_ID = "pk_id";
	private static final String KEY_UUID = "pk_uuid";

	/**
	 * Per-language name columns; most queries pick one of these three from
	 * Locale.getDefault().getLanguage().
	 */
	private static final String KEY_NAME_ES = "spanish";
	private static final String KEY_NAME_EN = "english";
	private static final String KEY_NAME_PT = "portugues";

	private static final String KEY_DESCRIPTION_EN = "description_en";
	private static final String KEY_DESCRIPTION_ES = "description_es";
	private static final String KEY_DESCRIPTION_PT = "description_pt";
	
	/**
	 * Column names, declared here alongside the others, are concatenated straight into the SQL
	 * strings below.
	 */
	private static final String KEY_MUSCLE = "fk_muscle";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_TIMES = "times";
	private static final String KEY_REST = "rest";
	private static final String KEY_JSON = "json";
	private static final String KEY_STATUS = "status";
	private static final String KEY_PREMIUM = "isPremium";
	private static final String TAG = "DatabaseHelperExcel";
	
	// Tabla Rutinas
	private static final String TABLE_ROUTINE = "routine";
	
	
	// Tabla Musculos
	private static final String TABLE_MUSCLE = "muscle";
	private static final String KEY_ROUTINE_TYPE = "fk_routineType";
	private static final String KEY_EXERCISE_ID = "fk_exercise";
	
	/**
	 * Source of the version installed last, read once in the constructor and written again after a
	 * successful copy in onOpen.
	 */
	private PreferenceExerciseManager pem;
	protected Context context;
    /**
     * Version passed by the caller; it goes to SQLiteOpenHelper and is later written into the
     * copied file and into preferences.
     */
    private int iNewVersion;
	
	protected String sDataBaseName;
    /**
     * Absolute path of the device copy; copyDataBase writes here, and openDataBase and
     * checkDataBase read it.
     */
    protected String DB_PATH;
	
    /**
     * Read-only handle that each query opens in openDataBase and releases in close; it is replaced
     * on every call, not reused.
     */
    private SQLiteDatabase myDataBase; 
    
    /**
     * One Gson instance reused to parse the JSON list of routine exercises stored in each routine
     * row.
     */
    private Gson mGson;
    
    /**
     * True while the asset copy is still pending for this instance; onOpen sets it false only
     * after the copy and version stamp succeed, so a failed copy is tried again on the next open.
     */
    private boolean bUpgradeDatabase;

    public DatabaseHelperExcel(Context context, int iNewVersion) {
        super(context, DATABASE_NAME, null, iNewVersion);
        this.context = context;
        this.sDataBaseName = DATABASE_NAME;
        this.DB_PATH = context.getDatabasePath(DATABASE_NAME).getPath();
    	this.mGson = new Gson();
        
        this.iNewVersion = iNewVersion;
        this.pem = new PreferenceExerciseManager(context);
        
        // Example: stored version 3 and iNewVersion 4 gives true, so the asset is copied on the
        // next open; equal or lower versions give false and the existing file is kept.
        this.bUpgradeDatabase = this.iNewVersion > this.pem.getDatabaseVersion();

    }
    
    /**
	 * Copiar la base de datos desde la carpeta assets a la carpeta base de android
	 */
	private void copyDataBase() throws IOException{
		//Abrimos la base de datos desde la carpeta assets
		InputStream myInput = context.getAssets().open(this.sDataBaseName);

		//Abrimos la base de datos de base de datos creada
		OutputStream myOutput = new FileOutputStream(this.DB_PATH);
		
		// Se escribe la cabecera estándar de SQLite y se descartan los 16 primeros bytes del asset
		byte bytes[] = new byte[] { (byte)0x53, (byte)0x51, (byte)0x4c, (byte)0x69, (byte)0x74, (byte)0x65, (byte)0x20, (byte)0x66, (byte)0x6f, (byte)0x72,
				(byte)0x6d, (byte)0x61, (byte)0x74, (byte)0x20, (byte)0x33, (byte)0x00 };
		// The asset's first 16 bytes are not copied as they are; this fixed block is written in
		// their place, so the output file starts with these bytes followed by the asset from
		// offset 16 onward.
		myOutput.write(bytes, 0, 16);
		
		// Reads the asset's leading 16 bytes only to move the stream past them; the buffer is then
		// replaced and its contents are never written.
		byte[] buffer = new byte[16];
		myInput.read(buffer);
		
		//Transferimos los bits mientras existan de una base de datos a la otra (estas bases de datos se encuentran en las carpetas destino que se ha especificado)
		buffer = new byte[1024];
		int length;
		// Copies the remaining asset in 1024-byte chunks until read returns -1 at end of stream,
		// writing only the length actually read each time.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0,length);
		}

		// Flushing before closing makes sure every byte is in the file before onOpen reopens it
		// with SQLiteDatabase.openDatabase.
		myOutput.flush();
		myOutput.close();
		myInput.close();
    }
 
	/**
	 * Entry point of every query: it finishes any pending asset copy first, then opens the
	 * read-only handle myDataBase on the copied file.
	 */
	private void openDataBase() throws SQLException
	{
		// Going through getReadableDatabase here is what makes SQLiteOpenHelper call onOpen, where
		// the copy happens; the helper's own connection is then closed because the query uses
		// myDataBase.
		if(this.bUpgradeDatabase)
		{
            this.getReadableDatabase();
            this.close();
		}

        // Opened read-only straight from the file path, bypassing the helper; if the file is
        // missing this throws SQLException, which this method declares.
        myDataBase = SQLiteDatabase.openDatabase(this.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
    }
	
	/**
	 * Called at the end of every query and after each helper open; it releases myDataBase if one
	 * was opened, then the helper's connection.
	 */
	@Override
	public synchronized void close()
	{
    	    if(myDataBase != null)
    		    myDataBase.close();

    	    super.close();
	}
	
	/**
	 * Prepares the device copy ahead of the first query; any copy triggered here goes through
	 * getReadableDatabase and onOpen, exactly as openDataBase does.
	 */
	public void createDataBase() {
        // When the file already exists, this open still runs onOpen, so a pending version upgrade
        // overwrites the file here.
        if(checkDataBase())
        {
            this.getReadableDatabase();
            this.close();
        }
 
        // When no file exists yet, getReadableDatabase creates one through SQLiteOpenHelper;
        // onCreate adds nothing, and onOpen copies the asset over it only while bUpgradeDatabase
        // is true.
        if(!checkDataBase()){
            try
            {
                //Copiamos la base de datos desde assets al dispositivo
                this.getReadableDatabase();
                this.close();
            }catch(Exception ex){
                // Any failure while creating or copying is turned into an Error, which ordinary
                // catch (Exception) blocks in callers do not catch.
                throw new Error("Error copiando la base de datos."); 
            }
        }
    }
	
	//  Devuelve si el archivo de base de datos existe o no
	private boolean checkDataBase()
	{
		// Only checks that the path exists; it does not inspect the file's contents or version.
		File dbFile = new File(this.DB_PATH);
        return dbFile.exists();
	}
	
	/**
	 * Left empty because the schema and data come from the asset copy made in onOpen, not from SQL
	 * run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * Left empty because upgrades are driven by the preference version check in the constructor
	 * and handled in onOpen, not by the version stored in the file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
    
	/**
	 * SQLiteOpenHelper calls this after each open through getReadableDatabase; when an upgrade is
	 * pending it replaces the whole file with the asset copy.
	 */
	@Override
    public void onOpen(SQLiteDatabase db) {
    	try
    	{
	        if(this.bUpgradeDatabase)
	        {
	            if(db != null && db.isOpen())
	            {
	                // The helper's connection is closed before the file under it is overwritten by
	                // copyDataBase.
	                db.close();
	            }
	            // Overwrites DB_PATH with the asset; an IOException from here is turned into the
	            // Error below, and the flag stays true.
	            this.copyDataBase();
		        // Opened read-write only to store iNewVersion in the copied file, then closed at
		        // once; queries never write.
		        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		        database.setVersion(iNewVersion);
		        database.close();
		        
		        // Saving the version and clearing the flag only after a successful copy means the
		        // copy is not repeated for this version on later opens or in later app runs.
		        this.pem.setDatabaseVersion(iNewVersion);
		        this.bUpgradeDatabase = false;
	        }
    	}
        catch (IOException ex)
        {
            throw new Error("Error copiando la base de datos. OnUpgrade."); 
        }
    }

	/**
	 * Returns the routines with type = 1 and isPremium = 0 in the device language, each with its
	 * exercise list parsed from JSON; the result is empty, not null, when no row matches.
	 */
	public List<Rutina> getRutinas()
	{

		this.openDataBase();
	
		String sSelectQuery = "";
		// Only the language code counts, so "es" and "pt" pick their columns and every other
		// language falls back to English.
		String sLocale = Locale.getDefault().getLanguage();

		if(sLocale.equals("es")){
			// The column order in this SELECT fixes the cursor indexes read below: 0 uuid, 1 img,
			// 2 name, 3 description, 4 json, 5 times, 6 rest, 7 isPremium.
			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_ES+", "+KEY_DESCRIPTION_ES+", "+KEY_JSON + ", "+KEY_TIMES+", "+KEY_REST+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_PREMIUM+" = 0 AND type = 1";
		} else if(sLocale.equals("pt")){
			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_PT+", "+KEY_DESCRIPTION_PT+", "+KEY_JSON + ", "+KEY_TIMES+", "+KEY_REST+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_PREMIUM+" = 0 AND type = 1";
		} else {
			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_EN+", "+KEY_DESCRIPTION_EN+", "+KEY_JSON + ", "+KEY_TIMES+", "+KEY_REST+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_PREMIUM+" = 0 AND type = 1";
		}
		
        List<Rutina> rutinaList = new ArrayList<Rutina>();
        
        // looping through all rows and adding to list
    	Cursor cursor = null;
    	try{
	        cursor = myDataBase.rawQuery(sSelectQuery, null);
	        // moveToFirst returns false on an empty result, so the do-while body never runs and
	        // the empty list is returned.
	        if (cursor.moveToFirst()) {
	            do {
                Rutina rExcel = new Rutina();
                rExcel.setUuid(cursor.getString(0));
                rExcel.setImg(cursor.getString(1));
                rExcel.setName(cursor.getString(2));
                rExcel.setDescription(cursor.getString(3));
		        // The TypeToken keeps the generic element type, so Gson builds a List of
		        // ExerciseRutina rather than a list of untyped maps.
		        Type rutinaListType = new TypeToken<List<ExerciseRutina>>(){}.getType();
                rExcel.setExerciseRutinas(this.mGson.<List<ExerciseRutina>>fromJson(cursor.getString(4), rutinaListType));
                rExcel.setTimes(cursor.getInt(5));
                rExcel.setRest(cursor.getInt(6));
                rExcel.setIsPremium(cursor.getInt(7));
                
    	        rutinaList.add(rExcel);
	            } while (cursor.moveToNext());
	        }
    	} finally {
    		if(cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
    	// Runs after the finally block, so the handles are released once the cursor is closed; if
    	// the query throws, this line is skipped and the handles stay open.
    	this.close();
        
		return rutinaList;
		
	}

	/**
	 * Same query and mapping as getRutinas, except that it selects routines with type = 4.
	 */
	public List<Rutina> getRutinasHiit()
	{

		this.openDataBase();
	
		String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();

		if(sLocale.equals("es")){
			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_ES+", "+KEY_DESCRIPTION_ES+", "+KEY_JSON + ", "+KEY_TIMES+", "+KEY_REST+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_PREMIUM+" = 0 AND type = 4";
		} else if(sLocale.equals("pt")){
			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_PT+", "+KEY_DESCRIPTION_PT+", "+KEY_JSON + ", "+KEY_TIMES+", "+KEY_REST+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_PREMIUM+" = 0 AND type = 4";
		} else {
			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_EN+", "+KEY_DESCRIPTION_EN+", "+KEY_JSON + ", "+KEY_TIMES+", "+KEY_REST+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_PREMIUM+" = 0 AND type = 4";
		}
		
        List<Rutina> rutinaList = new ArrayList<Rutina>();
        
        // looping through all rows and adding to list
    	Cursor cursor = null;
    	try{
	        cursor = myDataBase.rawQuery(sSelectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
                Rutina rExcel = new Rutina();
                rExcel.setUuid(cursor.getString(0));
                rExcel.setImg(cursor.getString(1));
                rExcel.setName(cursor.getString(2));
                rExcel.setDescription(cursor.getString(3));
		        Type rutinaListType = new TypeToken<List<ExerciseRutina>>(){}.getType();
                rExcel.setExerciseRutinas(this.mGson.<List<ExerciseRutina>>fromJson(cursor.getString(4), rutinaListType));
                rExcel.setTimes(cursor.getInt(5));
                rExcel.setRest(cursor.getInt(6));
                rExcel.setIsPremium(cursor.getInt(7));
                
    	        rutinaList.add(rExcel);
	            } while (cursor.moveToNext());
	        }
    	} finally {
    		if(cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
    	this.close();
        
		return rutinaList;
		
	}
	
	/**
	 * Looks up one routine by uuid in any premium state, returning null when no row matches; only
	 * the first matching row is read.
	 */
	public Rutina getRutina(String uuid)
	{

		this.openDataBase();
	
		String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();
		
		if(sLocale.equals("es")){
			// The columns are in a different order from the list queries: times is at 4, rest at 5
			// and json at 6, so the indexes below differ from getRutinas.
			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_ES+", "+KEY_DESCRIPTION_ES+", "+KEY_TIMES+", "+KEY_REST+", "+KEY_JSON+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_UUID+" = ?";
		} else if(sLocale.equals("pt")){
			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_PT+", "+KEY_DESCRIPTION_PT+", "+KEY_TIMES+", "+KEY_REST+", "+KEY_JSON+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_UUID+" = ?";
		} else {
			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_EN+", "+KEY_DESCRIPTION_EN+", "+KEY_TIMES+", "+KEY_REST+", "+KEY_JSON+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_UUID+" = ?";
		}

		
        Rutina rExcel = null;
        
    	Cursor cursor = null;
    	try{
	        // The uuid is passed as a bound argument, not concatenated; String.valueOf turns a
	        // null uuid into the text "null".
	        cursor = myDataBase.rawQuery(sSelectQuery, new String[]{ String.valueOf(uuid) });
	        if (cursor.moveToFirst()) {
	          
                rExcel = new Rutina();
                rExcel.setUuid(cursor.getString(0));
                rExcel.setImg(cursor.getString(1));
                rExcel.setName(cursor.getString(2));
                rExcel.setDescription(cursor.getString(3));
                
                Type rutinaListType = new TypeToken<List<ExerciseRutina>>(){}.getType();
                // Index 6 holds the JSON column in this SELECT; reusing the getRutinas indexes
                // here would parse the times value as JSON.
                rExcel.setExerciseRutinas(this.mGson.<List<ExerciseRutina>>fromJson(cursor.getString(6), rutinaListType));
                rExcel.setTimes(cursor.getInt(4));
                rExcel.setRest(cursor.getInt(5));
                rExcel.setIsPremium(cursor.getInt(7));
	            
	        }
    	} finally {
    		if(cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
    	this.close();
        
		return rExcel;
	}
	
	
	/**
	 * Returns the id and localized name of one muscle, or null when the id has no row.
	 */
	public ResExcel getMusculo(int iId)
	{
		
		this.openDataBase();
	
		String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();
		
		if(sLocale.equals("es")){
			// The integer id is concatenated directly into the SQL, which is possible only because
			// it is an int.
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_ES+" FROM "+ TABLE_MUSCLE +" WHERE "+KEY_ID+" = "+iId;
		} else if(sLocale.equals("pt")){
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_PT+" FROM "+ TABLE_MUSCLE +" WHERE "+KEY_ID+" = "+iId;
		} else {
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_EN+" FROM "+ TABLE_MUSCLE +" WHERE "+KEY_ID+" = "+iId;
		}

		
        ResExcel rExcel = null;
        
    	Cursor cursor = null;
    	try{
	        cursor = myDataBase.rawQuery(sSelectQuery, null);
	        if (cursor.moveToFirst()) {
	          
                rExcel = new ResExcel();
                rExcel.setId(cursor.getInt(0));
                rExcel.setName(cursor.getString(1));
	            
	        }
    	} finally {
    		if(cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
    	this.close();
        
		return rExcel;
	}
	
	/**
	 * Returns every muscle's id and localized name in table order; the list is empty when the
	 * table has no rows.
	 */
	public List<ResExcel> getMusculos()
	{
		this.openDataBase();
		
        List<ResExcel> rExcelList = new ArrayList<ResExcel>();
        String sSelectQuery = "";

		String sLocale = Locale.getDefault().getLanguage();
		
		if(sLocale.equals("es")){
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_ES+" FROM "+ TABLE_MUSCLE +"";
		} else if(sLocale.equals("pt")){
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_PT+" FROM "+ TABLE_MUSCLE +"";
		} else {
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_EN+" FROM "+ TABLE_MUSCLE +"";
		}
        
        // looping through all rows and adding to list
    	Cursor cursor = null;
    	try{
	        cursor = myDataBase.rawQuery(sSelectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	                ResExcel rExcel = new ResExcel();
	                
	                rExcel.setId(cursor.getInt(0));
	                rExcel.setName(cursor.getString(1));
	
	                rExcelList.add(rExcel);
	            } while (cursor.moveToNext());
	        }
    	} finally {
    		if(cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
    	
    	this.close();
    	
		return rExcelList;
	}
	
	
	/**
	 * Loads every exercise sorted by localized name, then filters in Java by the muscle text; the
	 * sort order carries through to the result.
	 */
	public List<Ejercicio> getEjerciciosByMuscle(String sKey)
	{
		
		this.openDataBase();
        List<Ejercicio> allEjercicios = new ArrayList<Ejercicio>();
        String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();
		
		
		if(sLocale.equals("es")){
			// Sorting is done by SQLite on the localized name column, so the filtered list needs
			// no sort of its own.
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_ES+", "+KEY_DESCRIPTION_ES+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" ORDER BY "+KEY_NAME_ES+" ASC";
		} else if(sLocale.equals("pt")){
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_PT+", "+KEY_DESCRIPTION_PT+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" ORDER BY "+KEY_NAME_PT+" ASC";
		} else {
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_EN+", "+KEY_DESCRIPTION_EN+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" ORDER BY "+KEY_NAME_EN+" ASC";
			
		}
        
        // looping through all rows and adding to list
    	Cursor cursor = null;
    	try{
	        cursor = myDataBase.rawQuery(sSelectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	Ejercicio exRow = new Ejercicio();
	            	
	                exRow.setId(cursor.getInt(0));
	                exRow.setName(cursor.getString(1));
	                exRow.setDescription(cursor.getString(2));
	                exRow.setImg(cursor.getString(3));
	                exRow.setMuscle(cursor.getString(4));
	                exRow.setType(cursor.getString(5));
	                
	                exRow.setChangeSide(cursor.getInt(6));
	                exRow.setStatus(cursor.getInt(7));
	                
	                allEjercicios.add(exRow);
	            } while (cursor.moveToNext());
	        }
    	} finally {
    		if(cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
        
    	List<Ejercicio> rutinaList = new ArrayList<Ejercicio>();
        
        for (Ejercicio exRow : allEjercicios ) {
        	// The key "0" means no filter and returns every exercise, including those with no
        	// muscle value.
        	if(sKey.equals("0")){
	        	rutinaList.add(exRow);
        	} else {
        		// Rows with a null or empty muscle text are skipped for any key other than "0".
        		if(exRow.getMuscle() == null || exRow.getMuscle().isEmpty()) continue;
        		
	        	// This is a plain substring test on the stored text, not a split into separate
	        	// values; for a stored "7,8", the key "8" matches.
	        	if(exRow.getMuscle().contains(String.valueOf(sKey))){
	        		rutinaList.add(exRow);
	        	}
        	}
		}

    	// The cursor is already closed by this point; closing here releases the read-only handle
    	// and the helper's connection.
    	this.close();
		return rutinaList;
	}
	
	
	/**
	 * Returns the exercises whose localized name contains the keyword, ignoring case, in the name
	 * order produced by the query.
	 */
	public List<Ejercicio> getEjerciciosBySearch(String sKeyword)
	{
		
		this.openDataBase();
        List<Ejercicio> allEjercicios = new ArrayList<Ejercicio>();
        String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();
		
		
		if(sLocale.equals("es")){
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_ES+", "+KEY_DESCRIPTION_ES+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" ORDER BY "+KEY_NAME_ES+" ASC";
		} else if(sLocale.equals("pt")){
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_PT+", "+KEY_DESCRIPTION_PT+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" ORDER BY "+KEY_NAME_PT+" ASC";
		} else {
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_EN+", "+KEY_DESCRIPTION_EN+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" ORDER BY "+KEY_NAME_EN+" ASC";
			
		}
        
        // looping through all rows and adding to list
    	Cursor cursor = null;
    	try{
	        cursor = myDataBase.rawQuery(sSelectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	Ejercicio exRow = new Ejercicio();
	            	
	                exRow.setId(cursor.getInt(0));
	                exRow.setName(cursor.getString(1));
	                exRow.setDescription(cursor.getString(2));
	                exRow.setImg(cursor.getString(3));
	                exRow.setMuscle(cursor.getString(4));
	                exRow.setType(cursor.getString(5));
	                
	                exRow.setChangeSide(cursor.getInt(6));
	                exRow.setStatus(cursor.getInt(7));
	                
	                allEjercicios.add(exRow);
	            } while (cursor.moveToNext());
	        }
    	} finally {
    		if(cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
        
    	List<Ejercicio> rutinaList = new ArrayList<Ejercicio>();
        
        for (Ejercicio exRow : allEjercicios ) {

            // Both sides are lowercased before the substring test, so "Squat" matches "squ"; an
            // empty keyword matches every name, and String.valueOf turns a null keyword into the
            // text "null".
            if(exRow.getName().toLowerCase().contains(String.valueOf(sKeyword).toLowerCase())){
	        	rutinaList.add(exRow);
        	}
		}

    	this.close();
		return rutinaList;
	}
	
	
	/**
	 * Loads every exercise with all three languages' names and descriptions and a normalized
	 * muscle list; no ORDER BY is used, so rows come in the order SQLite returns them.
	 */
	public List<Ejercicio> getEjercicios()
	{
		
		this.openDataBase();
        List<Ejercicio> rutinaList = new ArrayList<Ejercicio>();
        String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();
		
		
		// This query reads columns for all three languages, in a fixed order: Spanish at 1 and 2,
		// English at 8 and 9, Portuguese at 10 and 11.
		sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_ES+", "+KEY_DESCRIPTION_ES+", img, muscle, typeExercise, switch, "+KEY_STATUS+", "+KEY_NAME_EN+", "+KEY_DESCRIPTION_EN+", "+KEY_NAME_PT+", "+KEY_DESCRIPTION_PT+" FROM "+ TABLE_EXERCISE;
			
        
        // looping through all rows and adding to list
    	Cursor cursor = null;
    	try{
	        cursor = myDataBase.rawQuery(sSelectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	Ejercicio exRow = new Ejercicio();
	            	
	                exRow.setId(cursor.getInt(0));
	                exRow.setName(cursor.getString(1));
	                exRow.setDescription(cursor.getString(2));
	                exRow.setImg(cursor.getString(3));

					// For these ids, fixed muscle values are set and the muscle column is ignored;
					// a maintainer changing muscle data for them must edit this code, not the
					// database.
					if(exRow.getId() == 57){
						exRow.setMuscle("0");
					} else if(exRow.getId() == 1010 || exRow.getId() == 1028){
						exRow.setMuscle("7,8");
					} else if(
							exRow.getId() == 1011  ||
							exRow.getId() == 1026  ||
							exRow.getId() == 1025  ||
							exRow.getId() == 1012  ||
							exRow.getId() == 1013  ||
							exRow.getId() == 1014  ||
							exRow.getId() == 1016  ||
							exRow.getId() == 1017
					){
						exRow.setMuscle("8");
					} else if(
							exRow.getId() == 1020  ||
							exRow.getId() == 1021  ||
							exRow.getId() == 1023  ||
							exRow.getId() == 1024  ||
							exRow.getId() == 1022  ||
							exRow.getId() == 1027
					){
						exRow.setMuscle("7");
					} else {
						// Other rows keep the stored value with "|" replaced by ",", so "3|5"
						// becomes "3,5"; a SQL NULL stays null instead of raising an exception.
						exRow.setMuscle(cursor.isNull(4) ? null : cursor.getString(4).replace("|", ","));
					}
	                exRow.setType(cursor.getString(5));
	                
	                exRow.setChangeSide(cursor.getInt(6));
	                exRow.setStatus(cursor.getInt(7));

					// Filled here in addition to the Spanish name and description set above, so
					// callers get every language from one call.
					exRow.setName_en(cursor.getString(8));
					exRow.setDescription_en(cursor.getString(9));

					exRow.setName_pt(cursor.getString(10));
					exRow.setDescription_pt(cursor.getString(11));
	                
	                rutinaList.add(exRow);
	            } while (cursor.moveToNext());
	        }
    	} finally {
    		if(cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
        
    	
    	this.close();
		return rutinaList;
	}
	
	
	/**
	 * Returns the exercises whose type text contains the given value, in localized name order;
	 * rows with no type are never returned.
	 */
	public List<Ejercicio> getEjerciciosByType(String type)
	{
		
		this.openDataBase();
        List<Ejercicio> allEjercicios = new ArrayList<Ejercicio>();
        String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();
		
		
		if(sLocale.equals("es")){
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_ES+", "+KEY_DESCRIPTION_ES+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" ORDER BY "+KEY_NAME_ES+" ASC";
		} else if(sLocale.equals("pt")){
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_PT+", "+KEY_DESCRIPTION_PT+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" ORDER BY "+KEY_NAME_PT+" ASC";
		} else {
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_EN+", "+KEY_DESCRIPTION_EN+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" ORDER BY "+KEY_NAME_EN+" ASC";
			
		}
        
        // looping through all rows and adding to list
    	Cursor cursor = null;
    	try{
	        cursor = myDataBase.rawQuery(sSelectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	Ejercicio exRow = new Ejercicio();
	            	
	                exRow.setId(cursor.getInt(0));
	                exRow.setName(cursor.getString(1));
	                exRow.setDescription(cursor.getString(2));
	                exRow.setImg(cursor.getString(3));
	                exRow.setMuscle(cursor.getString(4));
	                exRow.setType(cursor.getString(5));
	                
	                exRow.setChangeSide(cursor.getInt(6));
	                exRow.setStatus(cursor.getInt(7));
	                
	                allEjercicios.add(exRow);
	            } while (cursor.moveToNext());
	        }
    	} finally {
    		if(cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
        
    	List<Ejercicio> rutinaList = new ArrayList<Ejercicio>();
        
        for (Ejercicio exRow : allEjercicios ) {
    		if(exRow.getType() == null || exRow.getType().isEmpty()) continue;
    		
        	// A substring test on the stored type text, like the muscle filter; for a stored
        	// "1,2", the type "2" matches.
        	if(exRow.getType().contains(String.valueOf(type))){
        		rutinaList.add(exRow);
        	}
		}

    	this.close();
		return rutinaList;
	}
	
	
	/**
	 * Expands a routine's exercise list into full exercise objects with durations; ids in
	 * rutinaExercise that have no exercise row are dropped.
	 */
	public List<Ejercicio> getEjerciciosByMyRutina(List<ExerciseRutina> rutinaExercise)
	{
		
		this.openDataBase();
        List<Ejercicio> allEjercicios = new ArrayList<Ejercicio>();
        String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();
		
		if(sLocale.equals("es")){
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_ES+", "+KEY_DESCRIPTION_ES+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+"";
		} else if(sLocale.equals("pt")){
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_PT+", "+KEY_DESCRIPTION_PT+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+"";
		} else {
			sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_EN+", "+KEY_DESCRIPTION_EN+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+"";
			
		}
        
        // looping through all rows and adding to list
    	Cursor cursor = null;
    	try{
	        cursor = myDataBase.rawQuery(sSelectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	Ejercicio exRow = new Ejercicio();
	            	
	                exRow.setId(cursor.getInt(0));
	                exRow.setName(cursor.getString(1));
	                exRow.setDescription(cursor.getString(2));
	                exRow.setImg(cursor.getString(3));
	                exRow.setMuscle(cursor.getString(4));
	                exRow.setType(cursor.getString(5));
	                
	                exRow.setChangeSide(cursor.getInt(6));
	                exRow.setStatus(cursor.getInt(7));
	                
	                allEjercicios.add(exRow);
	            } while (cursor.moveToNext());
	        }
    	} finally {
    		if(cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
        
    	List<Ejercicio> rutinaList = new ArrayList<Ejercicio>();
        
        // The outer loop runs over the table rows, so the result follows table order, not the
        // order of rutinaExercise.
        for (Ejercicio exRow : allEjercicios ) {
        	
        	for (ExerciseRutina exRutina : rutinaExercise ) {
        		// A duplicate id in rutinaExercise adds the same Ejercicio object again;
        		// setDuration overwrites it each time, so every copy ends with the last matching
        		// duration.
        		if(exRow.getId() == exRutina.getId()){
        				
        				
        			// Only rows whose switch value is 1 get the start and change-side texts,
        			// looked up from app string resources by name.
        			if(exRow.getChangeSide() == 1){
            			// getIdentifier returns 0 when no string named sStart exists, and
            			// getString then throws Resources.NotFoundException.
            			int resId = context.getResources().getIdentifier("sStart", "string", context.getPackageName());
            			exRow.setStartTxt(context.getResources().getString(resId));
            			
            	        resId = context.getResources().getIdentifier("sChangeSide", "string", context.getPackageName());
            	        exRow.setChangeTxt(context.getResources().getString(resId));
            		}
	        			
	        			// The duration comes from the routine entry, not from the exercise table.
	        			exRow.setDuration(exRutina.getDuration());
	                	rutinaList.add(exRow);
        		}
    		}
        }

    	this.close();
		return rutinaList;
	}
	
	/**
	 * Returns one exercise by id with localized texts, or null when no row has that id.
	 */
	public Ejercicio getEjercicio(int id)
	{
		
		this.openDataBase();
	        String sSelectQuery = "";
			String sLocale = Locale.getDefault().getLanguage();
			
			if(sLocale.equals("es")){
				sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_ES+", "+KEY_DESCRIPTION_ES+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" WHERE "+KEY_ID+" = "+id;
			} else if(sLocale.equals("pt")){
				sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_PT+", "+KEY_DESCRIPTION_PT+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" WHERE "+KEY_ID+" = "+id;
			} else {
				sSelectQuery = "SELECT "+KEY_ID+", "+KEY_NAME_EN+", "+KEY_DESCRIPTION_EN+", img, muscle, typeExercise, switch, "+KEY_STATUS+" FROM "+ TABLE_EXERCISE+" WHERE "+KEY_ID+" = "+id;
			}

	        Ejercicio exRow = null;
	    	Cursor cursor = null;
	    	try{
		        cursor = myDataBase.rawQuery(sSelectQuery, null);
		        if (cursor.moveToFirst()) {
		            
	            	exRow = new Ejercicio();
	            	
	                exRow.setId(cursor.getInt(0));
	                exRow.setName(cursor.getString(1));
	                exRow.setDescription(cursor.getString(2));
	                exRow.setImg(cursor.getString(3));
	                exRow.setMuscle(cursor.getString(4));
	                exRow.setType(cursor.getString(5));
	                
	                exRow.setChangeSide(cursor.getInt(6));
	                exRow.setStatus(cursor.getInt(7));
		        }
	    	} finally {
	    		if(cursor != null && !cursor.isClosed()) {
	    			cursor.close();
	    		}
	    	}
	        
		this.close();
	    return exRow;
	}



// ------------------- Embarazo -------------------


	public List<InfoEmbarazo> getConsejos() {
		// Returns every row of the consejos table as id, name and description; the pregnancy
		// queries below follow the same open, map, close pattern.
		this.openDataBase();
		String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();

		// Pregnancy queries know only two languages, so English is used for "en" and Spanish for
		// every other language, including "pt".
		if (sLocale.equals("en")) {
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_EN + ", " + KEY_DESCRIPTION_EN + " FROM consejos";
		} else {
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_ES + ", " + KEY_DESCRIPTION_ES + " FROM consejos";
		}

		List<InfoEmbarazo> rutinaList = new ArrayList<InfoEmbarazo>();

		// looping through all rows and adding to list
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(sSelectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					InfoEmbarazo exRow = new InfoEmbarazo();

					exRow.setId(cursor.getInt(0));
					exRow.setName(cursor.getString(1));
					exRow.setDescription(cursor.getString(2));

					rutinaList.add(exRow);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		this.close();
		return rutinaList;
	}

	/**
	 * Same as getConsejos, reading the cuidados table.
	 */
	public List<InfoEmbarazo> getCuidados() {
		this.openDataBase();
		String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();

		if (sLocale.equals("en")) {
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_EN + ", " + KEY_DESCRIPTION_EN + " FROM cuidados";
		} else {
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_ES + ", " + KEY_DESCRIPTION_ES + " FROM cuidados";
		}


		List<InfoEmbarazo> rutinaList = new ArrayList<InfoEmbarazo>();

		// looping through all rows and adding to list
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(sSelectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					InfoEmbarazo exRow = new InfoEmbarazo();

					exRow.setId(cursor.getInt(0));
					exRow.setName(cursor.getString(1));
					exRow.setDescription(cursor.getString(2));

					rutinaList.add(exRow);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		this.close();
		return rutinaList;
	}


	/**
	 * Same as getConsejos, reading the parto table.
	 */
	public List<InfoEmbarazo> getPartos() {
		this.openDataBase();
		String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();

		if (sLocale.equals("en")) {
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_EN + ", " + KEY_DESCRIPTION_EN + " FROM parto";
		} else {
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_ES + ", " + KEY_DESCRIPTION_ES + " FROM parto";
		}

		List<InfoEmbarazo> rutinaList = new ArrayList<InfoEmbarazo>();

		// looping through all rows and adding to list
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(sSelectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					InfoEmbarazo exRow = new InfoEmbarazo();

					exRow.setId(cursor.getInt(0));
					exRow.setName(cursor.getString(1));
					exRow.setDescription(cursor.getString(2));

					rutinaList.add(exRow);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		this.close();
		return rutinaList;
	}


	/**
	 * Same as getConsejos, reading the precauciones table.
	 */
	public List<InfoEmbarazo> getPrecauciones() {
		this.openDataBase();
		String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();

		if (sLocale.equals("en")) {
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_EN + ", " + KEY_DESCRIPTION_EN + " FROM precauciones";
		} else {
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_ES + ", " + KEY_DESCRIPTION_ES + " FROM precauciones";
		}

		List<InfoEmbarazo> rutinaList = new ArrayList<InfoEmbarazo>();

		// looping through all rows and adding to list
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(sSelectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					InfoEmbarazo exRow = new InfoEmbarazo();

					exRow.setId(cursor.getInt(0));
					exRow.setName(cursor.getString(1));
					exRow.setDescription(cursor.getString(2));

					rutinaList.add(exRow);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		this.close();
		return rutinaList;
	}


	/**
	 * Returns every pregnancy week with its image, weight, size, baby and mother texts and
	 * recommendations, choosing the _en or _es columns by language.
	 */
	public List<SemanaEmbarazo> getSemanas() {
		this.openDataBase();
		String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();

		if (sLocale.equals("en")) {
			// The nine selected columns map, in order, to indexes 0 through 8 in the loop below.
			sSelectQuery = "SELECT " + KEY_ID + ", img, peso, medida, titulo_bebe_en, description_bebe_en, titulo_mama_en, description_mama_en, recomendaciones_en FROM semanas";
		} else {
			sSelectQuery = "SELECT " + KEY_ID + ", img, peso, medida, titulo_bebe_es, description_bebe_es, titulo_mama_es, description_mama_es, recomendaciones_es FROM semanas";
		}

		List<SemanaEmbarazo> rutinaList = new ArrayList<SemanaEmbarazo>();

		// looping through all rows and adding to list
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(sSelectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					SemanaEmbarazo exRow = new SemanaEmbarazo();

					exRow.setId(cursor.getInt(0));
					exRow.setImg(cursor.getString(1));
					exRow.setPeso(cursor.getString(2));
					exRow.setMedida(cursor.getString(3));
					exRow.setTituloBebe(cursor.getString(4));
					exRow.setDescriptionBebe(cursor.getString(5));
					exRow.setTituloMama(cursor.getString(6));
					exRow.setDescriptionMama(cursor.getString(7));
					exRow.setRecomendaciones(cursor.getString(8));

					rutinaList.add(exRow);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		this.close();
		return rutinaList;
	}


	/**
	 * Returns one exercise with its start and change-side texts taken from the table's start_txt
	 * and switch_txt columns, or null when the id has no row.
	 */
	public Ejercicio getEjercicioEmbarazo(int id) {

		this.openDataBase();
		String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();

		if (sLocale.equals("en")) {
			// In this variant, the switch flag sits at index 4 and the stored texts at 5 and 6,
			// not the muscle and type columns read by getEjercicio.
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_EN + ", " + KEY_DESCRIPTION_EN + ", img, switch, start_txt_en, switch_txt_en, " + KEY_STATUS + " FROM " + TABLE_EXERCISE + " WHERE " + KEY_ID + " = " + id + " ORDER BY " + KEY_NAME_EN + " ASC";
		} else {
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_ES + ", " + KEY_DESCRIPTION_ES + ", img, switch, start_txt_es, switch_txt_es, " + KEY_STATUS + " FROM " + TABLE_EXERCISE + " WHERE " + KEY_ID + " = " + id;
		}

		Ejercicio exRow = null;
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(sSelectQuery, null);
			if (cursor.moveToFirst()) {

				exRow = new Ejercicio();

				exRow.setId(cursor.getInt(0));
				exRow.setName(cursor.getString(1));
				exRow.setDescription(cursor.getString(2));
				exRow.setImg(cursor.getString(3));
				exRow.setChangeSide(cursor.getInt(4));
				exRow.setStartTxt(cursor.getString(5));
				exRow.setChangeTxt(cursor.getString(6));
				exRow.setStatus(cursor.getInt(7));

			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		this.close();
		return exRow;
	}


	/**
	 * Like getEjerciciosByMyRutina, but the start and change texts are read from the table first;
	 * rows with switch = 1 then have them replaced by the sStart and sChangeSide resources.
	 */
	public List<Ejercicio> getEjerciciosEmbarazoByMyRutina(List<ExerciseRutina> rutinaExercise) {

		this.openDataBase();
		List<Ejercicio> allEjercicios = new ArrayList<Ejercicio>();
		String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();

		if (sLocale.equals("en")) {
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_EN + ", " + KEY_DESCRIPTION_EN + ", img, switch, start_txt_en, switch_txt_en, " + KEY_STATUS + " FROM " + TABLE_EXERCISE + " ORDER BY " + KEY_NAME_EN + " ASC";
		} else {
			sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_ES + ", " + KEY_DESCRIPTION_ES + ", img, switch, start_txt_es, switch_txt_es, " + KEY_STATUS + " FROM " + TABLE_EXERCISE + "";
		}

		// looping through all rows and adding to list
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(sSelectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					Ejercicio exRow = new Ejercicio();

					exRow.setId(cursor.getInt(0));
					exRow.setName(cursor.getString(1));
					exRow.setDescription(cursor.getString(2));
					exRow.setImg(cursor.getString(3));
					exRow.setChangeSide(cursor.getInt(4));
					exRow.setStartTxt(cursor.getString(5));

					exRow.setChangeTxt(cursor.getString(6));
					exRow.setStatus(cursor.getInt(7));

					allEjercicios.add(exRow);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		List<Ejercicio> rutinaList = new ArrayList<Ejercicio>();

		for (Ejercicio exRow : allEjercicios) {

			for (ExerciseRutina exRutina : rutinaExercise) {
				if (exRow.getId() == exRutina.getId()) {


					// For change-side exercises, the resource texts overwrite the values read from
					// start_txt and switch_txt; other exercises keep the stored texts.
					if (exRow.getChangeSide() == 1) {
						int resId = context.getResources().getIdentifier("sStart", "string", context.getPackageName());
						exRow.setStartTxt(context.getResources().getString(resId));

						resId = context.getResources().getIdentifier("sChangeSide", "string", context.getPackageName());
						exRow.setChangeTxt(context.getResources().getString(resId));
					}

					exRow.setDuration(exRutina.getDuration());
					rutinaList.add(exRow);
				}
			}
		}

		this.close();
		return rutinaList;
	}



	/**
	 * Same routine query as getRutinas, with type = 1 and isPremium = 0, but limited to English
	 * for "en" and Spanish otherwise.
	 */
	public List<Rutina> getRutinasEmbarazo() {

		this.openDataBase();

		String sSelectQuery = "";
		String sLocale = Locale.getDefault().getLanguage();

		if (sLocale.equals("en")) {
			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_EN+", "+KEY_DESCRIPTION_EN+", "+KEY_JSON + ", "+KEY_TIMES+", "+KEY_REST+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_PREMIUM+" = 0 AND type = 1";
		} else  {
			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_ES+", "+KEY_DESCRIPTION_ES+", "+KEY_JSON + ", "+KEY_TIMES+", "+KEY_REST+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_PREMIUM+" = 0 AND type = 1";
		}

		List<Rutina> rutinaList = new ArrayList<Rutina>();

		// looping through all rows and adding to list
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(sSelectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					Rutina rExcel = new Rutina();
					rExcel.setUuid(cursor.getString(0));
					rExcel.setImg(cursor.getString(1));
					rExcel.setName(cursor.getString(2));
					rExcel.setDescription(cursor.getString(3));
					Type rutinaListType = new TypeToken<List<ExerciseRutina>>(){}.getType();
					rExcel.setExerciseRutinas(this.mGson.<List<ExerciseRutina>>fromJson(cursor.getString(4), rutinaListType));
					rExcel.setTimes(cursor.getInt(5));
					rExcel.setRest(cursor.getInt(6));
					rExcel.setIsPremium(cursor.getInt(7));

					rutinaList.add(rExcel);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		this.close();

		return rutinaList;

	}



	/**
	 * Same matching as getEjerciciosEmbarazoByMyRutina, but it always reads the Spanish columns,
	 * whatever the device language.
	 */
	public List<Ejercicio> getExerciseChallenger(List<ExerciseRutina> rutinaExercise) {

		this.openDataBase();
		List<Ejercicio> allEjercicios = new ArrayList<Ejercicio>();
		String sSelectQuery = "";

		// There is no language branch here, so names, descriptions and stored texts are always the
		// _es columns.
		sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_ES + ", " + KEY_DESCRIPTION_ES + ", img, switch, start_txt_es, switch_txt_es, " + KEY_STATUS + " FROM " + TABLE_EXERCISE + "";

		// looping through all rows and adding to list
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(sSelectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					Ejercicio exRow = new Ejercicio();

					exRow.setId(cursor.getInt(0));
					exRow.setName(cursor.getString(1));
					exRow.setDescription(cursor.getString(2));
					exRow.setImg(cursor.getString(3));
					exRow.setChangeSide(cursor.getInt(4));
					exRow.setStartTxt(cursor.getString(5));

					exRow.setChangeTxt(cursor.getString(6));
					exRow.setStatus(cursor.getInt(7));

					allEjercicios.add(exRow);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		List<Ejercicio> rutinaList = new ArrayList<Ejercicio>();

		for (Ejercicio exRow : allEjercicios) {

			for (ExerciseRutina exRutina : rutinaExercise) {
				if (exRow.getId() == exRutina.getId()) {


					if (exRow.getChangeSide() == 1) {
						int resId = context.getResources().getIdentifier("sStart", "string", context.getPackageName());
						exRow.setStartTxt(context.getResources().getString(resId));

						resId = context.getResources().getIdentifier("sChangeSide", "string", context.getPackageName());
						exRow.setChangeTxt(context.getResources().getString(resId));
					}

					exRow.setDuration(exRutina.getDuration());
					rutinaList.add(exRow);
				}
			}
		}
		this.close();
		return rutinaList;
	}

	
	/**
	 * Returns the free type = 1 routines using the Spanish name and description in every language.
	 */
	public List<Rutina> getRutinasExerciseChalleger() {

		this.openDataBase();

		String sSelectQuery = "";

			sSelectQuery = "SELECT "+KEY_UUID+", img, "+KEY_NAME_ES+", "+KEY_DESCRIPTION_ES+", "+KEY_JSON + ", "+KEY_TIMES+", "+KEY_REST+", "+KEY_PREMIUM+" FROM "+ TABLE_ROUTINE +" WHERE "+KEY_PREMIUM+" = 0 AND type = 1";

		List<Rutina> rutinaList = new ArrayList<Rutina>();

		// looping through all rows and adding to list
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(sSelectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					Rutina rExcel = new Rutina();
					rExcel.setUuid(cursor.getString(0));
					rExcel.setImg(cursor.getString(1));
					rExcel.setName(cursor.getString(2));
					rExcel.setDescription(cursor.getString(3));
					Type rutinaListType = new TypeToken<List<ExerciseRutina>>(){}.getType();
					rExcel.setExerciseRutinas(this.mGson.<List<ExerciseRutina>>fromJson(cursor.getString(4), rutinaListType));
					rExcel.setTimes(cursor.getInt(5));
					rExcel.setRest(cursor.getInt(6));
					rExcel.setIsPremium(cursor.getInt(7));

					rutinaList.add(rExcel);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		this.close();

		return rutinaList;

	}


	/**
	 * Returns one exercise by id with the Spanish texts and the stored start and change texts, or
	 * null when no row matches.
	 */
	public Ejercicio getEjercicioExercise(int id) {

		this.openDataBase();
		String sSelectQuery = "";

		sSelectQuery = "SELECT " + KEY_ID + ", " + KEY_NAME_ES + ", " + KEY_DESCRIPTION_ES + ", img, switch, start_txt_es, switch_txt_es, " + KEY_STATUS + " FROM " + TABLE_EXERCISE + " WHERE " + KEY_ID + " = " + id;

		Ejercicio exRow = null;
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(sSelectQuery, null);
			if (cursor.moveToFirst()) {

				exRow = new Ejercicio();

				exRow.setId(cursor.getInt(0));
				exRow.setName(cursor.getString(1));
				exRow.setDescription(cursor.getString(2));
				exRow.setImg(cursor.getString(3));
				exRow.setChangeSide(cursor.getInt(4));
				exRow.setStartTxt(cursor.getString(5));
				exRow.setChangeTxt(cursor.getString(6));
				exRow.setStatus(cursor.getInt(7));

			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		this.close();
		return exRow;
	}

}

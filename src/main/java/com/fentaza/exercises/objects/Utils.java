/*
 * Loads workout data from the app's bundled assets and turns it into model objects: routines and
 * exercises from JSON arrays or XML pull-parser files, plus the home screen from a JSON string.
 * Most helpers are static and follow one pattern: assetJSONFile reads a whole asset into a String,
 * a JSONArray is built from it, and in several helpers elements are matched by their numeric "id"
 * field. getRoutine also joins its exercise ids against the warm-up list from getExercisesP.
 * Checked parse and I/O errors are caught and printed, so callers get whatever was built before
 * the failure rather than an exception.
 */
package com.fentaza.exercises.objects;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import com.fentaza.exercises.ReadXmlFile;
import com.fentaza.fentaza_exercises_lib.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Only initRoutine uses the instance state; every other helper is static and takes its Context as
 * an argument.
 */
public class Utils {
    /**
     * Supplies the AssetManager and the language string resource that initRoutine needs to build
     * exercise file names.
     */
    private Context context;
    private Resources res;

    public Utils(Context t, Resources r){
        this.context = t;
        this.res = r;
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels; if the theme does not define it, the
     * default of 0 passed to getDimension is returned.
     */
    public static int getToolbarHeight(Context context){
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        // The TypedArray must be recycled after its value is read so the framework can reuse it.
        styledAttributes.recycle();

        return toolbarHeight;
    }

    public static int getTabsHeight(Context context){
        // The dimension is truncated to whole pixels by the int cast, so 55.9px becomes 55.
        return (int) context.getResources().getDimension(R.dimen.tabsHeight);
    }

    /**
     * Parses the routine XML asset, then loads one exercise XML per ExerciseRoutine it lists. If
     * XmlPullParserFactory fails, null is returned. A failure on a later file returns the routine
     * with whatever was set before it.
     */
    public Routine initRoutine(String file, String title, int descanso) {
        Routine routine = null;
        AssetManager assetManager = context.getAssets();

        try {
            XmlPullParserFactory parserFactory;
            parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            ReadXmlFile readXmlFile = new ReadXmlFile();
            InputStream inputStream = assetManager.open(file);
            // A null encoding lets the parser detect the encoding from the XML declaration.
            parser.setInput(inputStream, null);

            routine = new Routine(1, title, "", "");
            readXmlFile.readMoreDataRoutine(routine, parser);
            inputStream.close();
            // The rest value from the caller is applied only after readMoreDataRoutine has run.
            routine.setDescanso(descanso);

            // With no exercise entries, setExercises is never called and the routine keeps
            // whatever exercise list it had.
            if(!routine.getExercisesRoutine().isEmpty()) {
                ArrayList<Exercise> exercises = new ArrayList<>();
                for (ExerciseRoutine item : routine.getExercisesRoutine()) {
                    // The parser is reused by resetting its input for each file. With a language
                    // string of "es" and id 7, the asset opened is "es-exercise7.xml".
                    inputStream = assetManager.open(context.getString(R.string.language) + "-exercise" + String.valueOf(item.getId()) + ".xml");
                    parser.setInput(inputStream, null);
                    Exercise exercise = readXmlFile.readExercise(parser);
                    inputStream.close();
                    exercises.add(exercise);
                }
                routine.setExercises(exercises);
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return routine;
    }

    /**
     * Builds one Routine per element of the JSON array in the asset. On a JSONException, the
     * routines parsed before the bad element are kept.
     */
    static public ArrayList<Routine> getRoutines(Context context, String source) {
        ArrayList<Routine> routines = new ArrayList<>();
        try {
            String routinesString = assetJSONFile(source, context);

            try {
                JSONArray routinesArray = new JSONArray(routinesString);

                for (int i = 0; i < routinesArray.length(); i++) {
                    routines.add(new Routine(routinesArray.getJSONObject(i)));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return routines;
    }

    /**
     * For each requested ExerciseRoutine, in request order, scans the array and keeps the first
     * element with the same id. Ids with no match are skipped, and a repeated id yields a repeated
     * Exercise. Each scan builds an Exercise from every element it passes.
     */
    public static ArrayList<Exercise> getExerciseByRoutine(Context context, String source, List<ExerciseRoutine> exerciseRoutine) {
        ArrayList<Exercise> exercises = new ArrayList<>();
        try {
            String routinesString = assetJSONFile(source, context);

            try {
                JSONArray routinesArray = new JSONArray(routinesString);

                for (ExerciseRoutine exercise : exerciseRoutine) {
                    int id = exercise.getId();
                    for (int i = 0; i < routinesArray.length(); i++) {
                        Exercise exerciseTemp = new Exercise(routinesArray.getJSONObject(i));
                        if (id == exerciseTemp.getId()) {
                            exercises.add(exerciseTemp);
                            break;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return exercises;
    }

    /**
     * Finds the first element whose "id" equals typePer and turns its "exercise" field into
     * ExerciseRoutine objects. Only the part before each ';' is used: "3;30|5;20" gives ids 3 and
     * 5. optInt yields 0 for a missing id, so typePer 0 matches such elements.
     */
    public static ArrayList<ExerciseRoutine> getExerciseRoutineByPerType(Context context, String source, int typePer) {
        ArrayList<ExerciseRoutine> exerciseRoutine = new ArrayList<>();
        try {
            String routinesPerString = assetJSONFile(source, context);
            try {
                JSONArray routinesArray = new JSONArray(routinesPerString);

                for (int i = 0; i < routinesArray.length(); i++) {
                    int id = routinesArray.getJSONObject(i).optInt("id");
                    String exercise = routinesArray.getJSONObject(i).optString("exercise");

                    String[] exerciseStringList = exercise.split("\\|");

                    if (typePer == id) {
                        for (String aExerciseStringList : exerciseStringList) {
                            String[] exerciseList = aExerciseStringList.split(";");
                            // A non-numeric id throws NumberFormatException, which is unchecked
                            // and not caught here.
                            exerciseRoutine.add(new ExerciseRoutine(Integer.valueOf(exerciseList[0])));
                        }
                        break;
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return exerciseRoutine;
    }

    /**
     * Example: for element {"id":2,"rest":30,"exercisesBegin":"4;20|9;15"} and changeExerciseArray
     * true, descanso becomes 30000 and the routine gets ExerciseRoutine(4,20000) and
     * ExerciseRoutine(9,15000). If no element matches idRoutines, both lists are empty and
     * descanso keeps its default.
     */
    public static Routine getRoutine(Context context, String source, String title, int idRoutines, boolean changeExerciseArray) {
        Routine routine = new Routine(idRoutines, title, "", "");
        try {
            String exercisesIdString = assetJSONFile(source, context);

            try {
                JSONArray exercisesIdArray = new JSONArray(exercisesIdString);

                ArrayList<ExerciseRoutine> exerciseRoutineArrayList = new ArrayList<>();

                for (int i = 0; i < exercisesIdArray.length(); i++) {
                    int id = exercisesIdArray.getJSONObject(i).optInt("id");

                    if (id == idRoutines) {
                        // "rest" is in seconds in the asset and is stored in milliseconds.
                        routine.setDescanso(exercisesIdArray.getJSONObject(i).optInt("rest") * 1000);

                        String exercisesIdPer;
                        if (changeExerciseArray) {
                            exercisesIdPer = exercisesIdArray.getJSONObject(i).optString("exercisesBegin");
                        } else {
                            exercisesIdPer = exercisesIdArray.getJSONObject(i).optString("exercisesEnd");
                        }

                        String[] exerciseList = exercisesIdPer.split("\\|");

                        for (String anExerciseList : exerciseList) {
                            String[] exerciseIdAndTime = anExerciseList.split(";");

                            int exerciseId = Integer.valueOf(exerciseIdAndTime[0]);
                            // Seconds become milliseconds in a long, then are narrowed to int for
                            // ExerciseRoutine.
                            long time = Long.valueOf(exerciseIdAndTime[1]) * 1000;
                            exerciseRoutineArrayList.add(new ExerciseRoutine(exerciseId, (int) time));
                        }
                        break;
                    }
                }
                routine.setExercisesRoutine(exerciseRoutineArrayList);

                ArrayList<Exercise> exercisesArray = new ArrayList<>();
                // Exercise details always come from the warm-up asset, whatever source was given.
                // Ids not present there are silently dropped, and the result follows the routine's
                // order.
                ArrayList<Exercise> exercises = Utils.getExercisesP(context);

                for (ExerciseRoutine item : exerciseRoutineArrayList) {
                    for (Exercise item2 : exercises) {
                        if (item.getId() == item2.getId()) {
                            exercisesArray.add(item2);
                            break;
                        }
                    }
                }
                routine.setExercises(exercisesArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return routine;
    }

    /**
     * Reads the fixed warm-up asset. "title" and "description" hold string resource names that are
     * resolved with getIdentifier. An unknown name resolves to 0, and getString(0) throws
     * Resources.NotFoundException, which is not caught here.
     */
    static public ArrayList<Exercise> getExercisesP(Context context) {
        ArrayList<Exercise> exercises = new ArrayList<>();
        try {
            String exercisesString = assetJSONFile("ejerciciosPrecalentamiento.json", context);
            JSONArray exercisesArray = new JSONArray(exercisesString);

            for (int i = 0; i < exercisesArray.length(); i++) {
                JSONObject exercise = exercisesArray.getJSONObject(i);

                int id = exercise.optInt("id");
                String imagen = exercise.optString("img");
                String nombre = context.getString(context.getResources().getIdentifier(exercise.optString("title"), "string", context.getPackageName()));
                String texto = context.getString(context.getResources().getIdentifier(exercise.optString("description"), "string", context.getPackageName()));

                Exercise ex = new Exercise();
                ex.setId(id);
                ex.setImagen(imagen);
                ex.setTitulo(nombre);
                ex.setTexto(texto);
                ex.setChangeSide(false);
                exercises.add(ex);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return exercises;
    }

    /**
     * Parses a JSON string rather than an asset. Section titles use optString (empty when
     * missing), but every exercise field uses a required getter. One missing key throws
     * JSONException before setSections runs, so the returned HomeView then has no sections at all.
     */
    static public HomeView getHomeView(String homeContent) {
        HomeView home = new HomeView();
        try {
            JSONArray homeArray = new JSONArray(homeContent);

            ArrayList<SectionHome> sections = new ArrayList<>();

            for (int i = 0; i < homeArray.length(); i++) {
                String stitle = homeArray.getJSONObject(i).optString("title");
                SectionHome section = new SectionHome(stitle);

                ArrayList<ExerciseHome> exercises = new ArrayList<>();
                JSONArray exercisesArray = homeArray.getJSONObject(i).getJSONArray("exercises");

                for (int j = 0; j < exercisesArray.length(); j++) {
                    int id = exercisesArray.getJSONObject(j).getInt("id");
                    String title = exercisesArray.getJSONObject(j).getString("title");
                    String text = exercisesArray.getJSONObject(j).getString("text");
                    String gif = exercisesArray.getJSONObject(j).getString("gif");
                    int idRoutine = exercisesArray.getJSONObject(j).getInt("routineId");
                    String fileName = exercisesArray.getJSONObject(j).getString("fileName");
                    exercises.add(new ExerciseHome(id, title, text, gif, idRoutine, fileName));
                }
                section.setExercisesHome(exercises);
                sections.add(section);
            }
            home.setSections(sections);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return home;
    }

    /**
     * Makes a blocking HTTP request and returns true only for a 204 response with an empty body.
     * Any IOException, including a connect timeout after 5 seconds, yields false.
     */
    public static boolean hasActiveInternetConnection() {
        HttpURLConnection urlc = null;
        try {
            urlc = (HttpURLConnection) new URL("http://clients3.google.com/generate_204").openConnection();
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(5000);
            urlc.connect();
            return (urlc.getResponseCode() == 204 &&
                    urlc.getContentLength() == 0);
        } catch (IOException e) {
            Log.e("UTILS", "Error checking internet connection", e);
        } finally {
            if (urlc != null) {
                // Runs after the return expression is evaluated too, so the connection is released
                // on every path.
                urlc.disconnect();
            }
        }
        return false;
    }

    /**
     * Reads the asset into a buffer sized by available() and decodes it with the platform default
     * charset, which is UTF-8 on Android. IOException propagates to the caller.
     */
    static public String assetJSONFile(String filename, Context context) throws IOException {
        InputStream file = context.getAssets().open(filename);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();

        return new String(formArray);
    }

    public static String getYYYYMMDDFromDate(Context context, Date date) {
        // Locale.US keeps the digits ASCII regardless of the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(date);
    }

    // Subtracts the numeric value of each even-indexed key character from the leading bytes of the stream.
    public static InputStream getInptStream(String csSum, InputStream inputStream) {
        // Stays null if reading fails, so callers get null instead of a stream.
        InputStream is = null;
        try {
            byte[] strByte = new byte[inputStream.available()];
            inputStream.read(strByte);
            inputStream.close();

            // Only even key positions are used, and key index i changes byte i/2. For key "3a5",
            // byte 0 is reduced by 3 and byte 1 by 5, while the 'a' at index 1 is ignored.
            for (int i = 0; i < csSum.length(); i++) {
                if (i % 2 == 0) {
                    strByte[i / 2] -= Character.getNumericValue(csSum.charAt(i));
                    if (strByte[i / 2] < 0) {
                        strByte[i / 2] += 256;
                    }
                }
            }

            is = new ByteArrayInputStream(strByte);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;
    }
}

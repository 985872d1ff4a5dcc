/*
 * Derives pregnancy progress from a due date stored as "year,month,day" and parses bundled JSON
 * asset text into model lists. The three due-date methods share one calculation: they step back
 * 280 days from the due date to get a start date, then count whole days from that start to now.
 * They differ only in what they return from that day count: whole weeks, days into the current
 * week, or days left to the next week. assetJSONFile reads an asset file into a string, and the
 * get…DataJSON methods turn such a string into Week, Care, Birth, Warning or Tips objects.
 */
package com.norrelor.embarazosemanaasemana.helpers;

import android.content.Context;
import android.content.res.AssetManager;

import com.norrelor.embarazosemanaasemana.models.birth.Birth;
import com.norrelor.embarazosemanaasemana.models.care.Care;
import com.norrelor.embarazosemanaasemana.models.tips.Tips;
import com.norrelor.embarazosemanaasemana.models.warnings.Warning;
import com.norrelor.embarazosemanaasemana.models.weeks.Baby;
import com.norrelor.embarazosemanaasemana.models.weeks.Mom;
import com.norrelor.embarazosemanaasemana.models.weeks.Recommendation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Returns completed weeks since the start date, or 0 if the string is empty or lacks exactly
     * three comma-separated parts.
     */
    public static int getWeeksDueDate(String dueDate){
        if(!dueDate.isEmpty()) {
            // Any part that is not an integer makes Integer.parseInt throw NumberFormatException,
            // which is not caught here.
            String[] arrayDate = dueDate.split(",");

            if(arrayDate.length ==3) {

                int y = Integer.parseInt(arrayDate[0]);
                int m = Integer.parseInt(arrayDate[1]);
                int d = Integer.parseInt(arrayDate[2]);

                // The month value goes straight into GregorianCalendar, which counts months from
                // zero.
                GregorianCalendar fp = new GregorianCalendar(y, (m), d);
                // Stepping back 280 days, which is 40 weeks, from the due date gives the start
                // point that all week counts use.
                fp.add(Calendar.DATE, -280);
                GregorianCalendar today = new GregorianCalendar();

                Date fechaPararse = fp.getTime();
                Date actual = today.getTime();

                // The difference is in milliseconds and is negative when the start date is still
                // in the future.
                long diferencia = (actual.getTime() - fechaPararse.getTime());
                // Días
                long dias = (long) Math.floor(diferencia / (1000 * 60 * 60 * 24));

                // For example, a due date 140 days away puts the start 140 days back, giving 20
                // weeks.
                int weeks = (int) Math.floor(dias / 7);
                return weeks;
            }
        }

        return 0;
    }

    /**
     * Uses the same day count as getWeeksDueDate but returns the days past the last whole week, 0
     * to 6 for a start in the past.
     */
    public static int getDaysWeeksDueDate(String dueDate){
        if(!dueDate.isEmpty()) {
            String[] arrayDate = dueDate.split(",");

            if(arrayDate.length ==3) {
                int y = Integer.parseInt(arrayDate[0]);
                int m = Integer.parseInt(arrayDate[1]);
                int d = Integer.parseInt(arrayDate[2]);

                GregorianCalendar fp = new GregorianCalendar(y, (m), d);
                fp.add(Calendar.DATE, -280);
                GregorianCalendar today = new GregorianCalendar();

                Date fechaPararse = fp.getTime();
                Date actual = today.getTime();

                long diferencia = (actual.getTime() - fechaPararse.getTime());
                // Días
                long dias = (long) Math.floor(diferencia / (1000 * 60 * 60 * 24));

                // For example, 146 days gives 146 % 7 = 6, meaning week 20 plus 6 days.
                int daysTip = (int) (dias % 7);

                return daysTip;
            }
        }

        return 0;
    }

    /**
     * Get days from today to next week (0 to 6)
     * -2 is week >= 40 or < 0
     * -1 is not date pregnancy -> first time app
     */
    public static int getDaysToNextWeekDueDate(String dueDate){
        // Stays -1 when the date string is empty or malformed.
        int daysTip = -1;
        if(!dueDate.isEmpty()) {
            String[] arrayDate = dueDate.split(",");

            if(arrayDate.length ==3) {
                int y = Integer.parseInt(arrayDate[0]);
                int m = Integer.parseInt(arrayDate[1]);
                int d = Integer.parseInt(arrayDate[2]);

                GregorianCalendar fp = new GregorianCalendar(y, (m), d);
                fp.add(Calendar.DATE, -280);
                GregorianCalendar today = new GregorianCalendar();

                Date fechaPararse = fp.getTime();
                Date actual = today.getTime();

                long diferencia = (actual.getTime() - fechaPararse.getTime());
                // Días
                long dias = (long) Math.floor(diferencia / (1000 * 60 * 60 * 24));

                int weeks = (int) Math.floor(dias / 7);
                // The remainder computed by subtraction, equal to dias % 7.
                int modu = (int) (dias - (weeks * 7));
                // Only weeks 0 to 39 get a countdown; 40 or more returns -2.
                if(weeks < 40 && weeks >= 0) {
                    // This equals 7 - modu: a remainder of 1 gives 6 days and a remainder of 6
                    // gives 1.
                    daysTip = 6 - (modu - 1);
                    // A remainder of 0 gives 7, and a negative day count, for example -3 with
                    // weeks 0, gives 10; both are set to 0.
                    if(daysTip >= 7){
                        // only for preevent error
                        daysTip = 0;
                    }
                }else{
                    // weeks out of range 0..39
                    daysTip = -2;
                }
            }
        }

        return daysTip;
    }


    /**
     * Get Data for week
     * @param json is string data of json file with weeks population
     * @return list of Week objects, empty on parse error
     */
    public static ArrayList<com.norrelor.embarazosemanaasemana.models.weeks.Week> getWeekDataJSON(String json){
        // The Week type is written out in full because this package has its own Week view class.
        ArrayList<com.norrelor.embarazosemanaasemana.models.weeks.Week> arrWeeks =
                new ArrayList<com.norrelor.embarazosemanaasemana.models.weeks.Week>();
        JSONArray jsonArray = null;
        try {
            // A string that is not a JSON array throws JSONException and the empty list is
            // returned.
            jsonArray = new JSONArray(json);
            for(int i=0;i < jsonArray.length(); i++){
                // Tratar cada elemento
                int id = jsonArray.getJSONObject(i).optInt("id");
                String imageWeek = jsonArray.getJSONObject(i).optString("img");
                // Each element must hold "baby", "mom" and "recommendations" objects, since
                // optJSONObject returns null for a missing key and the next line dereferences it.
                JSONObject objectBaby = jsonArray.getJSONObject(i).optJSONObject("baby");
                String BabyTitle = objectBaby.optString("title");
                String BabyDescription = objectBaby.optString("description");
                String BabyWeight = objectBaby.optString("weight");
                String BabyMeasure = objectBaby.optString("measure");

                Baby baby = new Baby(BabyTitle, BabyDescription, BabyWeight, BabyMeasure);

                JSONObject objectMom = jsonArray.getJSONObject(i).optJSONObject("mom");
                String MomTitle = objectMom.optString("title");
                String MomDescription = objectMom.optString("description");

                Mom mom = new Mom(MomTitle, MomDescription);

                JSONObject objectRecommendation = jsonArray.getJSONObject(i).optJSONObject("recommendations");
                String RecommendationDescription = objectRecommendation.optString("description");

                Recommendation recommendation = new Recommendation(RecommendationDescription);

                com.norrelor.embarazosemanaasemana.models.weeks.Week allWeek =
                        new com.norrelor.embarazosemanaasemana.models.weeks.Week(id, imageWeek, baby,  mom,  recommendation);
                // Entries are appended one by one, so a JSONException on a later element still
                // returns the weeks already added.
                arrWeeks.add(allWeek);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrWeeks;
    }

    /**
     * Get Data for care
     * @param json is string data of json file with care population
     * @return list of Care objects, empty on parse error
     */
    public static ArrayList<Care> getCareDataJSON(String json){
        // Each element needs only id, title and description; opt getters give 0 or an empty string
        // when a key is missing.
        ArrayList<Care> arrCares = new ArrayList<Care>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
            for(int i=0;i < jsonArray.length(); i++){
                // Tratar cada elemento
                int id = jsonArray.getJSONObject(i).optInt("id");
                String title = jsonArray.getJSONObject(i).optString("title");
                String description = jsonArray.getJSONObject(i).optString("description");

                Care care = new Care(id, title, description);
                arrCares.add(care);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrCares;
    }

    /**
     * Get Data for birth
     * @param json is string data of json file with birth population
     * @return list of Birth objects, empty on parse error
     */
    public static ArrayList<Birth> getBirthDataJSON(String json){
        // Same parsing as getCareDataJSON, building Birth objects instead.
        ArrayList<Birth> arrBirths = new ArrayList<Birth>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
            for(int i=0;i < jsonArray.length(); i++){
                // Tratar cada elemento
                int id = jsonArray.getJSONObject(i).optInt("id");
                String title = jsonArray.getJSONObject(i).optString("title");
                String description = jsonArray.getJSONObject(i).optString("description");

                Birth birth = new Birth(id, title, description);
                arrBirths.add(birth);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrBirths;
    }


    /**
     * Get Data for warnings
     * @param json is string data of json file with warnings population
     * @return list of Warning objects, empty on parse error
     */
    public static ArrayList<Warning> getWarningDataJSON(String json){
        // Same parsing as getCareDataJSON, building Warning objects instead.
        ArrayList<Warning> arrWarnings = new ArrayList<Warning>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
            for(int i=0;i < jsonArray.length(); i++){
                // Tratar cada elemento
                int id = jsonArray.getJSONObject(i).optInt("id");
                String title = jsonArray.getJSONObject(i).optString("title");
                String description = jsonArray.getJSONObject(i).optString("description");

                Warning warning = new Warning(id, title, description);
                arrWarnings.add(warning);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrWarnings;
    }

    /**
     * Get Data for tips
     * @param json is string data of json file with tips population
     * @return list of Tips objects, empty on parse error
     */
    public static ArrayList<Tips> getTipsDataJSON(String json){
        // Same parsing as getCareDataJSON, building Tips objects instead.
        ArrayList<Tips> arrTipss = new ArrayList<Tips>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
            for(int i=0;i < jsonArray.length(); i++){
                // Tratar cada elemento
                int id = jsonArray.getJSONObject(i).optInt("id");
                String title = jsonArray.getJSONObject(i).optString("title");
                String description = jsonArray.getJSONObject(i).optString("description");

                Tips tips = new Tips(id, title, description);
                arrTipss.add(tips);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrTipss;
    }


    /**
     * Reads an asset file into a string; a missing file makes AssetManager.open throw IOException
     * to the caller.
     */
    public static String assetJSONFile (String filename, Context context) throws IOException {
        AssetManager manager = context.getAssets();
        InputStream file = manager.open(filename);
        // The buffer is sized from available() and filled by a single read call.
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();

        // The bytes are decoded with the platform default charset.
        return new String(formArray);
    }
}

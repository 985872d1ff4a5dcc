/*
 * Holds the shared string keys for preferences, local JSON file names and remote data nodes, the
 * numeric body-mass categories, and two helpers that read colors from the current theme. A key
 * works only if every reader and writer uses the same constant: WeightPreference, for example,
 * keeps its list in the file named by WEIGHT_FILE, keeps its id counter under ID_WEIGHT_ITEM, and
 * sends data only when IS_AUTHENTICATED is true.
 */
package com.fentaza.exercises.model;

import android.content.Context;
import android.util.TypedValue;

import com.fentaza.fentaza_exercises_lib.R;

public class ExerciseConstants {
    public static final String BIRTHDAY = "birthday";
    public static final String DUE_DATE = "dueDate";

    /**
     * Body-mass categories are numbered 1 to 4 in rising order, so callers can compare them as
     * ints; 0 is not one of them.
     */
    public static final int IMC_INFERIOR = 1;
    public static final int IMC_NORMAL = 2;
    public static final int IMC_SUPERIOR = 3;
    public static final int IMC_OBESIDAD = 4;

    public static final String START_CONTRACTION = "timeStartContraction";
    public static final String STATE_CONTRACTION = "StateContraction";
    public static final String IS_CONTRACTION = "isContraction";
    public static final String PERFIL = "perfil";

    /**
     * TTS_ROUTINE and TICK_ROUTINE have the same values as ACTIVAR_MOTOR_VOZ and
     * ACTIVAR_SONIDO_SEGUNDOS below, so each pair reads and writes one preference entry; changing
     * one value without the other splits them into two entries.
     */
    public static final String TTS_ROUTINE = "tts_routine";
    public static final String TICK_ROUTINE = "tick_routine";
    public static final String WEEK_ALERT = "week_alert";
    public static final String ROUTINES = "MASTER_ROUTINE";
    public static final String CALENDAR = "calendarItems.json";
    public static final String WEIGHT = "weight";
    /**
     * Built from WEIGHT, so it evaluates to "weight.json"; WeightPreference passes this name to
     * openFileInput and openFileOutput, so changing WEIGHT also moves where weight items are
     * stored.
     */
    public static final String WEIGHT_FILE = WEIGHT+".json";
    public static final String ALARMS = "masterAlarms";
    public static final String KEY_WEIGHT_MONTH_1 = "weight_month_1";
    public static final String KEY_WEIGHT_MONTH_2 = "weight_month_2";
    public static final String KEY_WEIGHT_MONTH_3 = "weight_month_3";
    public static final String KEY_WEIGHT_MONTH_4 = "weight_month_4";
    public static final String KEY_WEIGHT_MONTH_5 = "weight_month_5";
    public static final String KEY_WEIGHT_MONTH_6 = "weight_month_6";
    public static final String KEY_WEIGHT_MONTH_7 = "weight_month_7";
    public static final String KEY_WEIGHT_MONTH_8 = "weight_month_8";
    public static final String KEY_WEIGHT_MONTH_9 = "weight_month_9";

    //PREFERENCES VARIABLES
    public static final String ACTIVAR_MOTOR_VOZ = "tts_routine";
    public static final String ACTIVAR_SONIDO_SEGUNDOS = "tick_routine";
    public static final String ACTIVAR_DEMO_RUTINA = "SHOW_DEMO";
    public static final String KEY_NUM_REPETITION = "numRepetition";
    public static final String KEY_NUM_SERIES = "numSeries";
    public static final String KEY_NUM_TIME = "numTime";
    public static final String KEY_NUM_REPETITION_TIME= "numRepetitionTime";

    public static final String WARMUP_REST = "warmupRest";
    public static final String WORKOUT_REST = "workoutsRest";
    public static final String COOL_DOWN_REST = "coolDownRest";

    public static final String NODE_USERS = "users";
    public static final String NODE_USUARIOS = "usuarios";
    public static final String NODE_USER_DATA = "user_data";
    public static final String NODE_PROFILE = "profile";
    public static final String NODE_PREFERENCES = "preferences";
    public static final String NODE_MY_ROUTINES= "myRoutines";

    public static final String NODE_RUTINAS = "rutinas";
    public static final String NODE_ALARMS= "alarmas";
    public static final String NODE_PROGRESS = "progress";
    public static final String NODE_PESOS= "pesos";
    public static final String NODE_PATADAS = "patadas";
    public static final String NODE_DIAS = "dias";
    public static final String NODE_PHOTOS = "photos";
    public static final String NODE_TRAINING= "historial";
    public static final String NODE_EXECISE = "ejercicios";

    public static final String BABY_NAME = "babyName";
    public static final String HEIGHT = "height";
    public static final String GENDER = "gender";

    public static final String IMG_USER ="imgUser";
    public static final String NAME ="name";
    public static final String EMAIL ="email";
    public static final String USER_ID ="userId";
    public static final String ID_CALENDAR_ITEM = "idCalendarItem";
    /**
     * Preference key for the weight-item id counter: WeightPreference sets it to the largest id in
     * the file after a bulk replace and increments it for each new id.
     */
    public static final String ID_WEIGHT_ITEM = "idWeightItem";

    public static final String DURATION_CONTRACTION="timeDutarionContraction";
    public static final String IS_CM="isCm";
    public static final String IS_KG="isKg";

    /**
     * WeightPreference sends data only when IS_AUTHENTICATED is true; the FB and GP flags pick the
     * userTypeId sent with it, 1 or 2, and the FB flag wins if both are set.
     */
    public static final String IS_AUTHENTICATED = "isAuthenticated";
    public static final String IS_AUTHENTICATED_FB = "isAuthenticatedFB";
    public static final String IS_AUTHENTICATED_GP="isAuthenticatedGPlus";
    public static final String IS_AUTHENTICATED_FIREBASE = "isAuthenticatedFirebase";

    public static final String EXPIRATION_NO_ADS_YEAR = "expirationNoAdsYear";
    public static final String NO_ADS_YEAR = "noAdsYear";
    public static final String IS_PREMIUM = "isPremium";
    public static final String IS_PREMIUM_BY_HOURS = "isPremiumByHours";
    public static final String IS_PREMIUM_FIREBASE = "isPremiumFirebase";
    public static final String KEY_UNITY_SYSTEM ="unitySystem";

    public static final String NODE_PURCHASES="purchase";
    public static final String NODE_PRODUCT_ID="productId";
    public static final String NODE_PURCHASE_TOKEN="purchaseToken";
    public static final String NODE_PURCHASE_VALIDATED="purchaseValidated";
    public static final String NODE_ORDER_ID="orderId";
    public static final String NODE_PURCHASE_DATE="purchaseDate";

    public static final String SYNC_DATE = "SYNC_DATE";
    /**
     * Holds epoch milliseconds; an absent value reads back as 0.
     */
    public static final String SYNC_DATE_WEIGHT = "syncDateWeight";

    public static final String SYNC_PROFILE = "syncProfile";

    public static final String OUT_OF_DATE = "OUTDATE";
    public static final String DATA_PURCHASE = "dataPurchase";
    public static final String DATABASE_VERSION = "databaseVersion";

    //WEB SERVICES
    public static final String _urlWS ="http://ws.appmaker.example/services.asmx";
    /**
     * WeightPreference does not read these web-service constants; it loads its own values from
     * string resources named urlWS, namespaceWS and soapWS.
     */
    public static final String _namespaceWS="http://www.appmaker.example/";
    public static final String _soapActionWS="http://www.appmaker.example/";

    /**
     * WeightPreference sends an identical literal as its sParam value rather than this constant,
     * so the two must change together.
     */
    public static final String S_PARAM = "S_PARAM_PLACEHOLDER";

    public static final String SUSCRIPTION_CANCEL = "isSuscriptionCancel";
    public static final String SUSCRIPTION_CANCELED = "isSuscriptionCanceled";

    /**
     * Resolves colorPrimary through the context's theme, following references because the third
     * argument is true, and returns the raw data word, which is a packed ARGB int when the
     * attribute is a plain color. If the theme does not define the attribute, the new TypedValue
     * stays untouched and 0 is returned.
     */
    public static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }
    /**
     * Same lookup as getPrimaryColor, for colorAccent, with the same 0 result when the theme does
     * not define it.
     */
    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }
}

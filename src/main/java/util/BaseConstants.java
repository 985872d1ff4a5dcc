/*
 * Holds shared string constants (preference-style keys, node names and package-style names) plus
 * one int reward count. Code that uses a constant gets its string value, not its Java name, so
 * changing a value changes what every lookup through that constant matches.
 */
package util;

public class BaseConstants {

    public static final String WEIGHT = "weight";

    public static final String VALIDATING_EMAIL = "validatingEmail";
    public static final String EMAIL_VALIDATED = "emailValidated";

    public static final String CURRENT_TIME_MILL = "currentTimeMill";
    public static final String TU_LLAVE_ALARM = "tuLlaveAlarm";

    public static final String IMG_USER = "imgUser";
    public static final String IS_IMAGES = "isImages";
    public static final String IS_KG = "isKg";
    public static final String LOGIN_EMAIL = "login_email";
    public static final String IS_AUTHENTICATED_ANONYMOUS = "isAuthenticatedAnonymous";//Estando anónimo
    public static final String IS_AUTHENTICATED_FB = "isAuthenticatedFB";
    /**
     * The value says Firebase although the name says email; any code storing or reading through
     * this constant uses the value.
     */
    public static final String IS_AUTHENTICATED_EMAIL = "isAuthenticatedFirebase";
    public static final String IS_AUTHENTICATED_GP = "isAuthenticatedGPlus";
    public static final String SYNC_DATE = "syncDate";
    public static final String USER_ID = "userId";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String PLACES = "places";
    public static final String HOME_PLACE = "homePlace";
    public static final String WORK_PLACE = "workPlace";
    public static final String WHATSAPP = "whatsApp";

    public static final String IS_PREMIUM = "isPremium";
    public static final String IS_AUTHENTICATED = "isAuthenticated";
    public static final String IS_HOME = "isHome";
    public static final String IS_WORK = "isWork";

    public static final String TERMS = "terms";

    public static final String IS_NOTIFICATION = "isNotification";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    /* NOMBRES DE LOS NODOS */
    public static final String NODE_BUSES = "buses";
    /**
     * Each node name pairs a list with its favorites list: buses with buses_favorites, and
     * estaciones with estaciones_favorites.
     */
    public static final String NODE_BUSES_FAVORITES = "buses_favorites";
    public static final String NODE_ESTACIONES = "estaciones";
    public static final String NODE_ESTACIONES_FAVORITES = "estaciones_favorites";
    /* NOMBRES DE LOS NODOS */

    public static final String SHOW_CUSTOM_ADS = "show_custom_ads";
    public static final String S_PARAM = "nuhbokmij";

    public static final String URL_ZONA_WIFI = "zonawifi";
    /**
     * From here to URL_SALUD_EJERCICIOS_CASEROS the values are package-style names despite the URL
     * prefix, while URL_ZONA_WIFI above holds a plain word.
     */
    public static final String URL_TAXIMETRO_GPS = "com.fentaza.taximetrogps";
    public static final String URL_VELOCIMETRO_GPS = "com.ixrivik.speedometer";
    public static final String URL_PEDIDO_EXPRESS = "com.ixrivik.pedidoexpress";
    public static final String URL_SALUD_EMBARAZO_SEMANA = "com.norrelor.embarazosemanaasemana";
    public static final String URL_SALUD_EJERCICIOS_CASEROS = "com.peltarel";

    /**
     * FAVORITES_BUS is just favorites, which differs from the buses_favorites node name, so the
     * two constants cannot be swapped.
     */
    public static final String FAVORITES_BUS = "favorites";
    public static final String FAVORITES_STATION = "favorites_station";

    public static final String EXPIRATION_NO_ADS_YEAR = "expirationNoAdsYear";
    public static final String SHOW_CUSTOM_ADS_DATE = "show_custom_ads_date";

    public static final String DATABASE_VERSION = "databaseVersion";
    public static final String FIREBASE_USER_ID = "firebaseUserId";
    public static final String ACTIVATE_WORTISE_ADS = "activate_wortise_ads";
    public static final String SHOW_WORTISE = "show_new_wortise";

    public static final String CODE_CITY = "code_city";//CP de la ciudad del usuario
    public static final String CODE_COUNTRY = "code_country";//Código del pais del usuario

    /* PARA RECOMPENSAS REWARDED VIDEO */
    public static final int REWARDED_VIDEO_RECOMPENSE = 6;
}

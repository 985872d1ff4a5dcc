/*
 * Holds fixed string constants: keys named for user-profile, authentication, sync and ad-free
 * values, and an ordered list of five exercise names.
 */
package com.norrelor.embarazosemanaasemana.models;

public class ChallengeConstants {

    //User profile
    public final static String EMAIL = "email";
    public final static String NAME = "name";
    public final static String USER_ID = "userId";
    public final static String IS_AUTHENTICATED = "isAuthenticated";
    public final static String IS_AUTHENTICATED_GP = "isAuthenticatedGPlus";
    public final static String IS_AUTHENTICATED_FB = "isAuthenticatedFB";
    public final static String NO_ADS_YEAR = "noAdsYear";
    public final static String SYNC_DATE = "SYNC_DATE";
    public final static String OUT_OF_DATE = "OUTDATE";
    public final static String IMG_USER = "imgUser";
    public final static String EXPIRATION_NO_ADS_YEAR = "expirationNoAdsYear";

    /**
     * Array position is the only link between an index and a name, so inserting or reordering
     * entries changes the name that any existing index reads; appending keeps earlier indexes the
     * same.
     */
    public static final String[] exercises = {
            "Chinup",
            "Dip",
            "Abdominals",
            "Pushups",
            "Squat",
    };
}

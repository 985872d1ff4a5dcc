/*
 * Provides the app's single Room database, which holds alarm, kick and photo records, along with
 * the DAO accessors that Room implements for it.
 */
package com.norrelor.embarazosemanaasemana.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.norrelor.embarazosemanaasemana.db.objects.AlarmDao;
import com.norrelor.embarazosemanaasemana.db.objects.KickDao;
import com.norrelor.embarazosemanaasemana.db.objects.PhotoDao;

public abstract class AppDatabase extends RoomDatabase {
    private static final String LOG_TAG = AppDatabase.class.getSimpleName();
    private static final Object LOCK = new Object();
    private static final String DATABASE_NAME = "AppEmbarazoDatabase";
    private static volatile AppDatabase mInstance;
    
    /**
     * Uses double-checked locking: the volatile field lets later calls skip the lock, and the
     * second null check inside the lock stops two threads from both building a database. Only the
     * first call's context is used, and its application context is taken so no activity is kept
     * alive.
     */
    public static AppDatabase getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, AppDatabase.DATABASE_NAME)
                                    .build();
                }
            }
        }
        
        return mInstance;
    }
    
    public abstract AlarmDao getAlarmDao();
    public abstract KickDao getKickDao();
    public abstract PhotoDao getPhotoDao();
}

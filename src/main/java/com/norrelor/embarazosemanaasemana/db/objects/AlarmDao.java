/*
 * Declares the Room access methods for the alarm table: single-row writes matched on creationDate,
 * three list reads split by the isSync value, and one lookup by creationDate.
 */
package com.norrelor.embarazosemanaasemana.db.objects;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface AlarmDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAlarm(Alarm alarm);

    @Delete
    void deleteAlarm(Alarm alarm);

    @Update
    void updateAlarm(Alarm alarm);

    /**
     * Leaves out isSync 2 and 3, while getAllAlarm leaves out only 3; getAllPendingDeleteAlarm
     * returns exactly the rows that both of those skip.
     */
    @Query("SELECT * FROM alarm WHERE isSync<>2 AND isSync<>3")
    public List<Alarm> getAllPendingAlarm();

    @Query("SELECT * FROM alarm WHERE isSync<>3")
    public List<Alarm> getAllAlarm();

    @Query("SELECT * FROM alarm WHERE isSync=3")
    public List<Alarm> getAllPendingDeleteAlarm();


    @Query("SELECT * FROM alarm WHERE creationDate=:creationDate")
    public Alarm getAlarm(long creationDate);

}

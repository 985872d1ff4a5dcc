/*
 * Declares the Room access methods for the kick table, with the same write trio and isSync-based
 * filters as the alarm table; only the full list is sorted.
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
public interface KickDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addKick(Kick kick);

    @Delete
    void deleteKick(Kick kick);

    @Update
    void updateKick(Kick kick);

    @Query("SELECT * FROM kick WHERE isSync=3")
    public List<Kick> getAllPendingDeletekick();

    @Query("SELECT * FROM kick WHERE isSync<>2 AND isSync<>3")
    public List<Kick> getAllPendingKicks();

    /**
     * Sorts by isSync ascending, then newest creationDate first within each isSync value.
     */
    @Query("SELECT * FROM kick WHERE isSync<>3 ORDER BY isSync, creationDate DESC")
    public List<Kick> getAllKicks();

}

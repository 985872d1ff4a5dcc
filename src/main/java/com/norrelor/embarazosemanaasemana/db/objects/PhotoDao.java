/*
 * Declares the Room access methods for the photo table, mirroring the kick table: single-row
 * writes, a read excluding isSync 2 and 3, a sorted list excluding 3, and a read of only 3.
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
public interface PhotoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addPhoto(Photo photo);

    @Delete
    void deletePhoto(Photo photo);

    @Update
    void updatePhoto(Photo photo);

    @Query("SELECT * FROM photo WHERE isSync<>2 AND isSync<>3")
    public List<Photo> getAllPendingPhotos();

    /**
     * Sorted by isSync ascending, then newest creationDate first within each isSync value.
     */
    @Query("SELECT * FROM photo WHERE isSync<>3 ORDER BY isSync, creationDate DESC")
    public List<Photo> getAllPhotos();

    @Query("SELECT * FROM photo WHERE isSync=3")
    public List<Photo> getAllPendingDeletePhoto();

}

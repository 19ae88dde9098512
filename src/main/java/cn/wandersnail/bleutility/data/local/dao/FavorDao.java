/*
 * Declares the FavorDevice operations that FavorDeviceDaoImpl implements: Completable insert and
 * update, a LiveData of all rows, a Single lookup by addr, and a blocking delete by addr.
 */
package cn.wandersnail.bleutility.data.local.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import cn.wandersnail.bleutility.data.local.entity.FavorDevice;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Dao
public interface FavorDao {
    /**
     * REPLACE makes an insert that clashes with an existing row overwrite that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @NotNull
    Completable insert(@NotNull FavorDevice favorite);

    @Query("select * from FavorDevice")
    @Transaction
    @NotNull
    LiveData<List<FavorDevice>> getAll();

    @Query("select * from FavorDevice where addr = :addr")
    @NotNull
    Single<FavorDevice> load(@NotNull String addr);

    @Query("delete from FavorDevice where addr = :addr")
    void deleteByAddr(@NotNull String addr);

    @Update
    @NotNull
    Completable update(@NotNull FavorDevice favorite);
}

/*
 * Declares Room operations on the older WriteHistory rows, which are filtered by a boolean hex
 * flag. Inserts return a Completable, delete, deleteAll and getAll run directly on the calling
 * thread, and two LiveData queries give the newest rows first.
 */
package cn.wandersnail.bleutility.data.local.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import cn.wandersnail.bleutility.data.local.entity.WriteHistory;

import io.reactivex.Completable;

import java.util.List;

import kotlin.ReplaceWith;

/**
 * Superseded by WriteHistory2Dao; kept so old rows can be copied into WriteHistory2.
 */
@kotlin.Deprecated(
        message = "弃用",
        replaceWith = @ReplaceWith(expression = "使用WriteHistory2Dao", imports = {})
)
@Dao
public interface WriteHistoryDao {
    // Returns a Completable, so the insert runs only when it is subscribed. A conflicting row is
    // replaced.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(WriteHistory history);

    @Delete
    void delete(WriteHistory history);

    @Query("delete from WriteHistory")
    void deleteAll();

    @Transaction
    @Query("select * from WriteHistory order by updateTime desc limit :size")
    LiveData<List<WriteHistory>> observeRecent(int size);

    // Room binds the boolean as 0 or 1 for the comparison with the hex column.
    @Transaction
    @Query("select * from WriteHistory where hex = :hex order by updateTime desc limit :size")
    LiveData<List<WriteHistory>> observeByHex(boolean hex, int size);

    // Runs directly on the calling thread. Room rejects that on the main thread unless the
    // database allows main-thread queries.
    @Query("select * from WriteHistory")
    List<WriteHistory> getAll();
}

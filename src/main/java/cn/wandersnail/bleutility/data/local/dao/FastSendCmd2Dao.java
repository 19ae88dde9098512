package cn.wandersnail.bleutility.data.local.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Room DAO for the FastSendCmd2 table. The suspend methods appear to Java as methods taking a
 * Continuation and returning Object.
 */
@Dao
public interface FastSendCmd2Dao {
    /**
     * Resolves to null when no row has this id.
     */
    @Query("select * from FastSendCmd2 where _id = :id")
    @Nullable
    Object getById(long id, @NotNull Continuation<? super FastSendCmd2> continuation);

    /**
     * Returns the first matching row, or null when none matches. Duplicates are not rejected by
     * this query.
     */
    @Query("select * from FastSendCmd2 where encoding = :encoding and cmd = :cmd")
    @Nullable
    Object getByEncodingAndCmd(boolean encoding, @NotNull String cmd, @NotNull Continuation<? super FastSendCmd2> continuation);

    /**
     * REPLACE: a row with the same _id is deleted and rewritten instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insert(@NotNull FastSendCmd2 fastSendCmd, @NotNull Continuation<? super Unit> continuation);

    /**
     * All rows are written in one transaction, so a failure part way leaves none of them stored.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insertAll(@NotNull List<FastSendCmd2> fastSendCmdList, @NotNull Continuation<? super Unit> continuation);

    /**
     * Matches on _id. A row with no matching _id changes nothing.
     */
    @Update
    @Nullable
    Object update(@NotNull FastSendCmd2 fastSendCmd, @NotNull Continuation<? super Unit> continuation);

    @Transaction
    @Update
    @Nullable
    Object updateAll(@NotNull List<FastSendCmd2> fastSendCmdList, @NotNull Continuation<? super Unit> continuation);

    /**
     * Emits again each time the table changes, sorted by the index column.
     */
    @Query("select * from FastSendCmd2 order by `index`")
    @NotNull
    LiveData<List<FastSendCmd2>> getAll();

    @Query("delete from FastSendCmd2 where _id = :id")
    @Nullable
    Object deleteById(long id, @NotNull Continuation<? super Unit> continuation);

    @Query("delete from FastSendCmd2")
    @Nullable
    Object deleteAll(@NotNull Continuation<? super Unit> continuation);
}

/*
 * Declares the older Room access interface for FastSendCmd rows, marked deprecated in favor of the
 * replacement named in its annotation. insert and update return RxJava Completable, and the lookup
 * by hex and cmd returns a Single. getAllList, deleteById and deleteAll run synchronously on the
 * calling thread, while getAll returns LiveData ordered by `index`.
 */
package cn.wandersnail.bleutility.data.local.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import cn.wandersnail.bleutility.data.local.entity.FastSendCmd;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import kotlin.ReplaceWith;

import org.jetbrains.annotations.NotNull;

@kotlin.Deprecated(
        message = "弃用",
        replaceWith = @ReplaceWith(expression = "使用FastSendCmdDao2", imports = {})
)
@Dao
public interface FastSendCmdDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @NotNull
    public Completable insert(@NotNull FastSendCmd fastSendCmd);
    @Update
    @NotNull
    public Completable update(@NotNull FastSendCmd fastSendCmd);
    @Query("select * from FastSendCmd")
    @NotNull
    public List<FastSendCmd> getAllList();
    @Query("select * from FastSendCmd order by `index`")
    @Transaction
    @NotNull
    public LiveData<List<FastSendCmd>> getAll();
    
    // Room's Single signals an error, rather than emitting, when no row matches both hex and cmd.
    @Query("select * from FastSendCmd where hex = :hex and cmd = :cmd")
    @NotNull
    public Single<FastSendCmd> getSingleByHexAndCmd(boolean hex, @NotNull String cmd);
    @Query("delete from FastSendCmd where _id = :id")
    public void deleteById(long id);
    @Query("delete from FastSendCmd")
    public void deleteAll();
}

/*
 * Room DAO for the Logs table, with an insert, RxJava Single reads filtered by creation date, and
 * deletes of all rows or of one date's rows.
 */
package cn.wandersnail.bleutility.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import cn.wandersnail.bleutility.data.local.entity.Logs;

import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Dao
@SuppressWarnings({"deprecation"})
public interface LogsDao {
  @Insert
  public void insert(@NotNull Logs logs);

  // group by returns each distinct createDate once, newest first by string order.
  @Transaction
  @Query("select createDate from Logs group by createDate order by createDate desc")
  @NotNull
  public Single<List<String>> getDates();

  @Query("select * from Logs where createDate = :date")
  @NotNull
  public Single<List<Logs>> load(@NotNull String date);

  @Query("delete from Logs")
  public void deleteAll();

  @Query("delete from Logs where createDate = :date")
  public void deleteByDate(@NotNull String date);

  // The argument is wrapped in % on both sides so it matches anywhere in content; any % or _
  // inside it still acts as a LIKE wildcard.
  @Query("select * from Logs where createDate = :date and content like '%' || :like || '%'")
  @NotNull
  public Single<List<Logs>> searchByDateAndContent(@NotNull String date, @NotNull String like);
}

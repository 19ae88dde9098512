package cn.wandersnail.bleutility.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DAO for the single last-written characteristic per address. Room builds the SQL from these
 * annotations.
 */
@Dao
@SuppressWarnings({"deprecation"})
public interface LastWriteCharacteristicDao {
  // Resumes with null when no row matches; if several rows match, only the first is returned.
  @Query("select * from LastWriteCharacteristic where address = :address")
  @Nullable
  public Object getByAddress(@NotNull String address,
      @NotNull Continuation<? super LastWriteCharacteristic> $completion);

  @Transaction
  @Query("select * from LastWriteCharacteristic")
  @Nullable
  public Object getAll(
      @NotNull Continuation<? super List<LastWriteCharacteristic>> $completion);

  // onConflict 1 is REPLACE, so inserting an existing key overwrites that row instead of failing.
  @Insert(
      onConflict = 1
  )
  @Nullable
  public Object insert(@NotNull LastWriteCharacteristic characteristic,
      @NotNull Continuation<? super Unit> $completion);

  // The update matches rows by address only, as the generated SQL below shows.
  @Update
  @Nullable
  public Object update(@NotNull LastWriteCharacteristic characteristic,
      @NotNull Continuation<? super Unit> $completion);
}

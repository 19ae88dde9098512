package cn.wandersnail.bleutility.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import cn.wandersnail.bleutility.data.local.entity.LastNotifyCharacteristic;

import java.util.List;
import java.util.UUID;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 上次已启用通知的特征的DAO
 */
@Dao
public interface LastNotifyDao {
    /**
     * Every method here is a suspend function, seen from Java as taking a Continuation and
     * returning Object. REPLACE overwrites a row that conflicts on the entity's key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insert(@NotNull LastNotifyCharacteristic characteristic, @NotNull Continuation<? super kotlin.Unit> continuation);

    @Transaction
    @Nullable
    @Query("select * from LastNotifyCharacteristic")
    Object getAll(@NotNull Continuation<? super List<LastNotifyCharacteristic>> continuation);

    @Nullable
    @Query("select * from LastNotifyCharacteristic where address = :address")
    Object getByAddress(@NotNull String address, @NotNull Continuation<? super List<LastNotifyCharacteristic>> continuation);

    /**
     * This matches one characteristic of one device. It still returns a list, which is empty when
     * nothing is stored.
     */
    @Nullable
    @Query("select * from LastNotifyCharacteristic where address = :address and service = :service and characteristic = :characteristic")
    Object getByServiceCharacteristic(@NotNull String address, @NotNull UUID service, @NotNull UUID characteristic, @NotNull Continuation<? super List<LastNotifyCharacteristic>> continuation);

    /**
     * Deleting a combination that is not stored removes nothing and raises no error.
     */
    @Nullable
    @Query("delete from LastNotifyCharacteristic where address = :address and service = :service and characteristic = :characteristic")
    Object deleteByServiceCharacteristic(@NotNull String address, @NotNull UUID service, @NotNull UUID characteristic, @NotNull Continuation<? super kotlin.Unit> continuation);

    /**
     * This removes every remembered characteristic for the address, across all of its services.
     */
    @Nullable
    @Query("delete from LastNotifyCharacteristic where address = :address")
    Object deleteByAddress(@NotNull String address, @NotNull Continuation<? super kotlin.Unit> continuation);
}

/*
 * Hands out one shared instance of each data source, created on the first read of its property.
 * Every getter locks on the provider object, so threads racing on a first read still get the same
 * instance. The four characteristic, history and command sources wrap DAOs from
 * AppDatabase.instance, so reading any of them first also builds the database; the two token
 * sources take no arguments.
 */
package cn.wandersnail.bleutility.data.local

import cn.wandersnail.bleutility.data.local.source.FastSendCmd2DataSource
import cn.wandersnail.bleutility.data.local.source.LastNotifyCharacteristicDataSource
import cn.wandersnail.bleutility.data.local.source.LastWriteCharacteristicDataSource
import cn.wandersnail.bleutility.data.local.source.WriteHistory2DataSource
import cn.wandersnail.bleutility.data.remote.source.ClientTokenDataSource
import cn.wandersnail.bleutility.data.remote.source.UserTokenDataSource

/**
 * 数据源提供者，按需初始化
 */
object DataSourceProvider {
    /**
     * Each field stays null until its property is first read, and it is written only inside that
     * getter's synchronized block.
     */
    private var clientTokenSource: ClientTokenDataSource? = null
    private var userTokenSource: UserTokenDataSource? = null
    private var lastWriteSource: LastWriteCharacteristicDataSource? = null
    private var lastNotifySource: LastNotifyCharacteristicDataSource? = null
    private var writeHistory2Source: WriteHistory2DataSource? = null
    private var fastSendCmd2Source: FastSendCmd2DataSource? = null

    val clientTokenDataSource: ClientTokenDataSource
        get() = synchronized(this) {
            if (clientTokenSource == null) {
                clientTokenSource = ClientTokenDataSource()
            }
            // The !! cannot fail here: the field was set just above under the same lock, and
            // nothing in this object sets it back to null.
            clientTokenSource!!
        }

    val userTokenDataSource: UserTokenDataSource
        get() = synchronized(this) {
            if (userTokenSource == null) {
                userTokenSource = UserTokenDataSource()
            }
            userTokenSource!!
        }

    val lastWriteCharacteristicDataSource: LastWriteCharacteristicDataSource
        get() = synchronized(this) {
            if (lastWriteSource == null) {
                // Fetching the DAO here rather than in a field keeps the database unbuilt until a
                // database-backed source is first needed.
                lastWriteSource = LastWriteCharacteristicDataSource(
                    AppDatabase.instance.lastWriteCharacteristicDao()
                )
            }
            lastWriteSource!!
        }

    val lastNotifyCharacteristicDataSource: LastNotifyCharacteristicDataSource
        get() = synchronized(this) {
            if (lastNotifySource == null) {
                lastNotifySource = LastNotifyCharacteristicDataSource(
                    AppDatabase.instance.lastNotifyCharacteristicDao()
                )
            }
            lastNotifySource!!
        }

    val writeHistory2DataSource: WriteHistory2DataSource
        get() = synchronized(this) {
            if (writeHistory2Source == null) {
                writeHistory2Source = WriteHistory2DataSource(
                    AppDatabase.instance.writeHistory2Dao()
                )
            }
            writeHistory2Source!!
        }

    val fastSendCmd2DataSource: FastSendCmd2DataSource
        get() = synchronized(this) {
            if (fastSendCmd2Source == null) {
                fastSendCmd2Source = FastSendCmd2DataSource(
                    AppDatabase.instance.fastSendCmd2Dao()
                )
            }
            fastSendCmd2Source!!
        }
}

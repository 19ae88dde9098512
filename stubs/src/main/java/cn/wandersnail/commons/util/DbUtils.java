/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: table
 * changes for Room migrations.
 */
package cn.wandersnail.commons.util;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class DbUtils {
    /** Drops the table if it exists. */
    public static void deleteTable(SupportSQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
    }

    public static void renameTable(SupportSQLiteDatabase db, String oldName, String newName) {
        db.execSQL("ALTER TABLE `" + oldName + "` RENAME TO `" + newName + "`");
    }
}

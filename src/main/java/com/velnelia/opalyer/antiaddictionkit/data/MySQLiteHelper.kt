/*
 * Stores one user record in SQLite under the fixed name "default_user". getInstance lazily builds
 * a single helper using double-checked locking on a volatile field. insertOrUpdateUser forces the
 * name column, so each insert replaces that same row. getUserCursor queries that row, and
 * getUserResult turns a cursor into a LoginResult and closes the cursor. The schema is created
 * from DBConstant the first time the database is opened.
 */
package com.velnelia.opalyer.antiaddictionkit.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult

/**
 * 数据库 帮助类
 */
class MySQLiteHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, DBConstant.DB_NAME, null, DBConstant.DB_VERSION) {
    companion object {

        /**
         * 数据库帮助类实例
         */
        @Volatile
        private var instance: MySQLiteHelper? = null

        /**
         * 获取数据库帮助类
         */
        fun getInstance(context: Context): MySQLiteHelper {
            // The outer check skips locking once the instance exists. The inner check stops two
            // threads that both saw null from each constructing a helper.
            if (instance == null) {
                synchronized(MySQLiteHelper::class.java) {
                    if (instance == null) {
                        // The context from the first caller is the one kept, and contexts passed
                        // later are ignored.
                        instance = MySQLiteHelper(context)
                    }
                }
            }

            return instance!!
        }


        /**
         * 从cursor中转换用户实体bean
         * @param cursor 用户数据库cursor
         */
        fun getUserResult(cursor: Cursor?): LoginResult? {
            // Returns null for a null or empty cursor. Otherwise only the first row is read, and
            // the cursor is closed on every non-null path.
            if (cursor == null) {
                return null
            }
            if (cursor.count == 0) {
                cursor.close()
                return null
            }
            //跳到首位
            cursor.moveToFirst()

            val uuid = cursor.getString(cursor.getColumnIndex(DBConstant.DB_TABLE_USER_COL_UUID))
            val age = cursor.getInt(cursor.getColumnIndex(DBConstant.DB_TABLE_USER_COL_AGE))
            val uid = cursor.getString(cursor.getColumnIndex(DBConstant.DB_TABLE_USER_COL_UID))
            val time = cursor.getLong(cursor.getColumnIndex(DBConstant.DB_TABLE_USER_COL_USER_TIME))
            val loginName = cursor.getString(cursor.getColumnIndex(DBConstant.DB_TABLE_USER_COL_USER_NAME))
            val loginPwd = cursor.getString(cursor.getColumnIndex(DBConstant.DB_TABLE_USER_COL_USER_PWD))
            cursor.close()

            val loginResult = LoginResult()
            loginResult.uuid = uuid
            loginResult.age = age
            // uid is stored as text. Null or non-numeric text such as "12a" leaves loginResult.uid
            // at its default instead of failing the whole conversion.
            try {
                loginResult.uid = uid.toInt()
            } catch (error: Throwable) {
            }

            loginResult.time = time
            loginResult.loginName = loginName
            loginResult.loginPassword = loginPwd
            return loginResult
        }
    }


    /**
     * 获取游标
     */
    fun getUserCursor(): Cursor? {
        // Selects all columns of the row whose name is default_user. An empty cursor is closed and
        // null is returned, so callers get either null or an open cursor with at least one row,
        // which they must close.
        val cursor = readableDatabase
            .query(DBConstant.DB_TABLE_NAME_USER,
                   null, "${DBConstant.DB_TABLE_USER_COL_NAME} = ?",
                   arrayOf(DBConstant.DEFAULT_DB_TABLE_NAME_USER), null, null, null
                  )
        if (cursor.count == 0) {
            cursor.close()
            return null
        }
        return cursor
    }

    /**
     * 插入或更新用户数据
     *
     * @param contentValues 数据集合
     */
    fun insertOrUpdateUser(contentValues: ContentValues?) {
        // Puts the name into the caller's own ContentValues. With name as the primary key and
        // CONFLICT_REPLACE, a second insert deletes the existing row and inserts a new one, so any
        // column missing from the new values becomes NULL rather than keeping its old value.
        if (contentValues == null) {
            return
        }
        contentValues.put(DBConstant.DB_TABLE_USER_COL_NAME, DBConstant.DEFAULT_DB_TABLE_NAME_USER)
        writableDatabase.insertWithOnConflict(
            DBConstant.DB_TABLE_NAME_USER, null, contentValues,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.run {
            execSQL(DBConstant.DB_CREATE_USER_TABLE)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }


    /**
     * 数据库常量
     */
    object DBConstant {
        const val DB_NAME = "CgAntiAddictionDB.db"
        const val DB_VERSION = 1

        /**
         * name is the primary key with ON CONFLICT REPLACE, and insertOrUpdateUser always sets it
         * to default_user, so inserts through that method leave at most one row. SQLite does not
         * enforce the varchar lengths, and the declared type long gets NUMERIC affinity, so time
         * values are still stored as integers.
         */
        const val DB_TABLE_NAME_USER = "user"
        const val DB_TABLE_USER_COL_NAME = "name"
        /**
         * The fixed key that getUserCursor filters on and insertOrUpdateUser writes.
         */
        const val DEFAULT_DB_TABLE_NAME_USER = "default_user"
        const val DB_TABLE_USER_COL_UUID = "uuid"
        const val DB_TABLE_USER_COL_AGE = "age"
        const val DB_TABLE_USER_COL_UID = "uid"
        const val DB_TABLE_USER_COL_USER_TIME = "time"
        const val DB_TABLE_USER_COL_USER_NAME = "loginName"
        const val DB_TABLE_USER_COL_USER_PWD = "loginPassword"
        const val DB_TABLE_USER_COL_EXPAND = "expand"

        /**
         * 创建表
         */
        const val DB_CREATE_USER_TABLE = """
            CREATE TABLE IF NOT EXISTS $DB_TABLE_NAME_USER ($DB_TABLE_USER_COL_NAME varchar(15) PRIMARY KEY UNIQUE ON CONFLICT REPLACE, $DB_TABLE_USER_COL_UUID varchar(30),
$DB_TABLE_USER_COL_AGE integer, $DB_TABLE_USER_COL_UID varchar(30), $DB_TABLE_USER_COL_USER_TIME long, $DB_TABLE_USER_COL_USER_NAME varchar(30), $DB_TABLE_USER_COL_USER_PWD varchar(20), $DB_TABLE_USER_COL_EXPAND text)
        """
    }
}

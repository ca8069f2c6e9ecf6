/*
 * Opens the app's local SQLite database through OrmLite, with its file location, schema version
 * and table list all read from Config. The constructor works out the path and version before the
 * superclass opens anything. When the open helper first creates the database it calls onCreate,
 * which turns the configured class names into Classes via getTables and creates one table per
 * class.
 */
package com.meltara.zhwj.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meltara.zhwj.core.config.Config;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.core.util.NumberUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>本地数据库表。<br>
 *	    表类名从配置 com.j256.ormlite.tables 读取，以逗号分隔。
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {


    
    public static final String TAG = "DBHelper";

    private static final String DB_NAME = "default.db";
    
    Context mContext;

    public DBHelper(Context pContext) {
        // The version falls back to 1 when the setting is absent; a higher version than the stored
        // one makes the open helper call onUpgrade instead of onCreate.
        super(pContext, getPath(pContext), null, NumberUtil.toInt(Config.getValue("com.j256.ormlite.version", "1")));
        this.mContext = pContext;
        
        getTables();
    }

    /**
     * Returns either a full path on the SD card or just the file name; a bare name makes Android
     * place the file in the app's private database directory. Example: useSdCard true, card
     * present, no directory or name set gives <sd path>/<package name>/default.db.
     */
    private static String getPath(Context ct) {
        boolean useSdcard = NumberUtil.toBoolean(Config.getValue("com.j256.ormlite.useSdCard", "false"));
        String mDirectory = Config.getValue("com.j256.ormlite.directory", ct.getPackageName());
        String mName = Config.getValue("com.j256.ormlite.name", DB_NAME);
        // Both conditions must hold: the setting alone is not enough, and when MobileUtil reports
        // no usable card the private location is used without any message.
        if (useSdcard && MobileUtil.checkSdcardEnable()) {
            mName = MobileUtil.getSDCardPath() + File.separator + mDirectory + File.separator + mName;
        }
        return mName;
    }

    /**
     * Parses the comma-separated tables setting into Class objects in the order listed. Names go
     * to Class.forName exactly as split, so each must be fully qualified with no surrounding
     * spaces. A name that fails to load is logged and skipped while the rest still load; a blank
     * setting yields an empty list.
     */
    @SuppressWarnings("rawtypes")
    private List<Class<?>> getTables() {
        List<Class<?>> mListTable = new ArrayList<Class<?>>();
        String mTableStr = Config.getValue("com.j256.ormlite.tables", "");
        if (!TextUtils.isEmpty(mTableStr.trim())) {
            String[] mTables = mTableStr.split(",");
            for (int i = 0; i < mTables.length; i++) {

                try {
                    mListTable.add(Class.forName(mTables[i]));
                } catch (Exception e) {
                    Logger.getLogger(TAG).error("", e);
                }
            }
        }
        return mListTable;
    }

    /**
     * Creates a table for each configured class in list order; the first SQLException stops the
     * loop, so the later tables are not created.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void onCreate(SQLiteDatabase pDatabase, ConnectionSource pConnectionSource) {
    	List mListTable = getTables();
        try {

            for (Iterator iterator = mListTable.iterator(); iterator.hasNext();) {
                Class<?> mClass = (Class<?>) iterator.next();

                TableUtils.createTable(pConnectionSource, mClass);
            }
        } catch (SQLException e) {
            Logger.getLogger(TAG).error("", e);
            // Fails the open, so the database is not marked created and the next open creates the tables.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0,
            ConnectionSource arg1, int arg2, int arg3) {

    }

    @Override
    public void close() {
        super.close();
    }
}

/*
 * Opens the SQLite file zuochan.db through ORMLite at schema version 1 and builds the record table
 * from the Record class when the database is first created. Each instance is the helper that
 * ORMLite DAOs for that table get their connection from.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.bean.Record;

/**
 * The meditation database (zuochan.db) holding table record.
 */
public class BaseDao extends OrmLiteSqliteOpenHelper {

    public BaseDao(Context context) {
        // The null argument means no custom cursor factory is used. The version 1 is what Android
        // compares against the stored version to decide whether onUpgrade runs.
        super(context, "zuochan.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Record.class);
        } catch (SQLException e) {
            // A checked SQLException cannot leave onCreate, so it is wrapped, and a failed table
            // build aborts opening the database.
            throw new RuntimeException(e);
        }
    }

    /**
     * Nothing runs here, so raising the version number would leave the existing record table
     * exactly as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}

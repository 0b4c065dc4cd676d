package com.priteren.rb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.priteren.core.log.AppLog;
import com.priteren.rb.jobsettings.model.JobSettingsModel;
import com.priteren.rb.model.BaseDeviceDataRefrigerant;
import com.priteren.rb.model.HisRecordModel;

import java.sql.SQLException;

/**
 * The app's database: saved jobs, refrigerant records waiting for upload and the history records.
 * Callers take their DAOs with getDao(model class).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "rb.db";
    private static final int DATABASE_VERSION = 1;
    private static final Class<?>[] TABLES = {JobSettingsModel.class, BaseDeviceDataRefrigerant.class, HisRecordModel.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            AppLog.error(e, "create tables failed");
            throw new RuntimeException(e);
        }
    }

    /**
     * Version 1 is the only one; an upgrade adds the tables that are missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }
}

/*
 * Defines a two-table database schema at version 1 and gives access to it through DAOs for picture
 * book follows and records. createAllTables and dropAllTables run each DAO's own DDL, and the open
 * helpers call them when Android creates or upgrades the database file. The constructor registers
 * both DAO classes so that every session started by newSession gets configurations for both.
 * PictureBookDevOpenHelper handles any version change by dropping and recreating both tables, so
 * all stored rows are lost.
 */
package com.melnodex.picturebooks.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class PictureBookDaoMaster extends AbstractDaoMaster {
    /**
     * This value goes to the open helper and to AbstractDaoMaster. Raising it makes existing
     * databases run onUpgrade, which the dev helper handles by wiping every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        PictureBookFollowDao.createTable(db, ifNotExists);
        PictureBookRecordDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        PictureBookFollowDao.dropTable(db, ifExists);
        PictureBookRecordDao.dropTable(db, ifExists);
    }

    public static abstract class PictureBookOpenHelper extends DatabaseOpenHelper {
        public PictureBookOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is used because onCreate only runs on a fresh database, where neither table
            // exists yet.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class PictureBookDevOpenHelper extends PictureBookOpenHelper {
        public PictureBookDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table already missing does not fail the drop before
            // onCreate rebuilds both tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public PictureBookDaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database abstraction, then continues in the
        // other constructor.
        this(new StandardDatabase(db));
    }

    public PictureBookDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registering a class adds its entry to daoConfigMap, which newSession passes to each
        // session. A DAO that is not registered here gets no entry there.
        registerDaoClass(PictureBookFollowDao.class);
        registerDaoClass(PictureBookRecordDao.class);
    }

    public PictureBookDaoSession newSession() {
        // With the Session identity scope, loading the same row twice in one session returns the
        // same object.
        return new PictureBookDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public PictureBookDaoSession newSession(IdentityScopeType type) {
        return new PictureBookDaoSession(db, type, daoConfigMap);
    }

}

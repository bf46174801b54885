/*
 * greenDAO mapping between PictureBookFollow entities and the PICTURE_BOOK_FOLLOW table.
 * createTable and dropTable manage the schema, the bindValues overloads write an entity's fields
 * into insert or update statements, and the readEntity overloads and readKey turn cursor rows back
 * into entities. Everything relies on one fixed column order, shared by the Properties ordinals,
 * the CREATE TABLE text, the bind indexes and the cursor offsets. The row key is the entity's
 * primitive id, which is written back after each insert.
 */
package com.melnodex.picturebooks.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.picturebooks.model.PictureBookFollow;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PICTURE_BOOK_FOLLOW".
*/
public class PictureBookFollowDao extends AbstractDao<PictureBookFollow, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, which write it out again
     * instead of using this constant.
     */
    public static final String TABLENAME = "PICTURE_BOOK_FOLLOW";

    /**
     * Properties of entity PictureBookFollow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position, so a cursor column is offset plus ordinal and a
         * bind index is ordinal plus one; for example, name has ordinal 4, is read at offset + 4
         * and is bound at index 5.
         */
        public final static Property id = new Property(0, long.class, "id", true, "_id");
        public final static Property pictureBookId = new Property(1, String.class, "pictureBookId", false, "PICTURE_BOOK_ID");
        public final static Property pic = new Property(2, String.class, "pic", false, "PIC");
        public final static Property playcnt = new Property(3, int.class, "playcnt", false, "PLAYCNT");
        public final static Property name = new Property(4, String.class, "name", false, "NAME");
        public final static Property album = new Property(5, String.class, "album", false, "ALBUM");
        public final static Property timestamp = new Property(6, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property pid = new Property(7, int.class, "pid", false, "PID");
    }


    /**
     * The session passed here is handed to AbstractDao, which uses it for identity scope and query
     * support.
     */
    public PictureBookFollowDao(DaoConfig config, PictureBookDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, so it
        // can run on every schema setup without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Text columns may hold NULL, while the columns behind primitive fields are NOT NULL, so
        // readEntity checks isNull only for the text columns.
        db.execSQL("CREATE TABLE " + constraint + "\"PICTURE_BOOK_FOLLOW\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"PICTURE_BOOK_ID\" TEXT," + // 1: pictureBookId
                "\"PIC\" TEXT," + // 2: pic
                "\"PLAYCNT\" INTEGER NOT NULL ," + // 3: playcnt
                "\"NAME\" TEXT," + // 4: name
                "\"ALBUM\" TEXT," + // 5: album
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 6: timestamp
                "\"PID\" INTEGER NOT NULL );"); // 7: pid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PICTURE_BOOK_FOLLOW\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PictureBookFollow entity) {
        // Statements are reused across entities, so clearing first stops a previous entity's
        // strings from staying bound where this entity has null fields.
        stmt.clearBindings();
        // The id is a primitive and is always bound, so SQLite stores the entity's own id as _id
        // instead of picking one.
        stmt.bindLong(1, entity.getId());
 
        // A null string is left unbound, and after clearBindings that column is written as NULL.
        String pictureBookId = entity.getPictureBookId();
        if (pictureBookId != null) {
            stmt.bindString(2, pictureBookId);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(3, pic);
        }
        // Primitive fields are bound unconditionally, which satisfies the NOT NULL columns.
        stmt.bindLong(4, entity.getPlaycnt());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(6, album);
        }
        stmt.bindLong(7, entity.getTimestamp());
        stmt.bindLong(8, entity.getPid());
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the platform statement type; both must
     * change together when a column is added or moved.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PictureBookFollow entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String pictureBookId = entity.getPictureBookId();
        if (pictureBookId != null) {
            stmt.bindString(2, pictureBookId);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(3, pic);
        }
        stmt.bindLong(4, entity.getPlaycnt());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(6, album);
        }
        stmt.bindLong(7, entity.getTimestamp());
        stmt.bindLong(8, entity.getPid());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, read at the given offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PictureBookFollow readEntity(Cursor cursor, int offset) {
        // The offset lets the entity be read from a row whose columns start partway along, such as
        // a joined query; column k is read at offset + k.
        PictureBookFollow entity = new PictureBookFollow(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pictureBookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pic
            cursor.getInt(offset + 3), // playcnt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // album
            cursor.getLong(offset + 6), // timestamp
            cursor.getInt(offset + 7) // pid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PictureBookFollow entity, int offset) {
        // Overwrites every field of an existing instance from the row, following the same null
        // rules as the constructing overload.
        entity.setId(cursor.getLong(offset + 0));
        entity.setPictureBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlaycnt(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAlbum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimestamp(cursor.getLong(offset + 6));
        entity.setPid(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PictureBookFollow entity, long rowId) {
        // For an INTEGER PRIMARY KEY column SQLite's rowid equals _id, so storing it keeps the
        // entity in step with its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PictureBookFollow entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PictureBookFollow entity) {
        // Callers reaching this method get an exception; the primitive id always holds some value.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update and refresh on these entities.
        return true;
    }
    
}

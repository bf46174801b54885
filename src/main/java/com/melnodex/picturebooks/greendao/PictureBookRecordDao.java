/*
 * Maps PictureBookRecord objects to rows of the PICTURE_BOOK_RECORD table and back. Properties
 * fixes each field's ordinal and column name. createTable lays the columns out in that same order,
 * bindValues writes them at bind index ordinal+1, and readEntity reads them at cursor
 * offset+ordinal, so all four must change together. The primitive long id is the primary key, and
 * after an insert the new row id is written back into the entity.
 */
package com.melnodex.picturebooks.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.picturebooks.model.PictureBookRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PICTURE_BOOK_RECORD".
 */

public class PictureBookRecordDao extends AbstractDao<PictureBookRecord, Long> {

    public static final String TABLENAME = "PICTURE_BOOK_RECORD";

    /**
     * Properties of entity PictureBookRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, and the order of the ordinals is the column order that binding and
         * reading depend on. For example, pid has ordinal 9, is bound at index 10 and is read at
         * offset+9.
         */
        public final static Property id = new Property(0, long.class, "id", true, "_id");
        public final static Property pictureBookId = new Property(1, String.class, "pictureBookId", false, "PICTURE_BOOK_ID");
        public final static Property currentPage = new Property(2, int.class, "currentPage", false, "CURRENT_PAGE");
        public final static Property isCompleted = new Property(3, boolean.class, "isCompleted", false, "IS_COMPLETED");
        public final static Property pic = new Property(4, String.class, "pic", false, "PIC");
        public final static Property playcnt = new Property(5, int.class, "playcnt", false, "PLAYCNT");
        public final static Property name = new Property(6, String.class, "name", false, "NAME");
        public final static Property album = new Property(7, String.class, "album", false, "ALBUM");
        public final static Property timestamp = new Property(8, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property pid = new Property(9, int.class, "pid", false, "PID");
    }


    public PictureBookRecordDao(DaoConfig config, PictureBookDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With false, CREATE TABLE fails when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive int, long and boolean fields become NOT NULL columns, and String fields become
        // nullable TEXT. The boolean is stored as an INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"PICTURE_BOOK_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"PICTURE_BOOK_ID\" TEXT," + // 1: pictureBookId
                "\"CURRENT_PAGE\" INTEGER NOT NULL ," + // 2: currentPage
                "\"IS_COMPLETED\" INTEGER NOT NULL ," + // 3: isCompleted
                "\"PIC\" TEXT," + // 4: pic
                "\"PLAYCNT\" INTEGER NOT NULL ," + // 5: playcnt
                "\"NAME\" TEXT," + // 6: name
                "\"ALBUM\" TEXT," + // 7: album
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 8: timestamp
                "\"PID\" INTEGER NOT NULL );"); // 9: pid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PICTURE_BOOK_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PictureBookRecord entity) {
        // Statements can be reused, and clearing them first is what leaves a null string as SQL
        // NULL. Without it, a null field would keep the previous entity's value. For example,
        // after one entity is bound with name "A", a second entity with a null name would also be
        // written as "A".
        stmt.clearBindings();

        // The primitive id is always bound, so an insert writes the entity's current id value as
        // the key.
        stmt.bindLong(1, entity.getId());

        String pictureBookId = entity.getPictureBookId();
        if (pictureBookId != null) {
            stmt.bindString(2, pictureBookId);
        }
        stmt.bindLong(3, entity.getCurrentPage());
        // True is stored as 1 and false as 0.
        stmt.bindLong(4, entity.getIsCompleted() ? 1L : 0L);

        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(5, pic);
        }
        stmt.bindLong(6, entity.getPlaycnt());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }

        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(8, album);
        }
        stmt.bindLong(9, entity.getTimestamp());
        stmt.bindLong(10, entity.getPid());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PictureBookRecord entity) {
        // These are the same bindings as the DatabaseStatement overload, made on the platform
        // SQLiteStatement. The two overloads must be kept in step.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());

        String pictureBookId = entity.getPictureBookId();
        if (pictureBookId != null) {
            stmt.bindString(2, pictureBookId);
        }
        stmt.bindLong(3, entity.getCurrentPage());
        stmt.bindLong(4, entity.getIsCompleted() ? 1L : 0L);

        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(5, pic);
        }
        stmt.bindLong(6, entity.getPlaycnt());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }

        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(8, album);
        }
        stmt.bindLong(9, entity.getTimestamp());
        stmt.bindLong(10, entity.getPid());
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. It is nonzero when they
        // come after other columns.
        return cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public PictureBookRecord readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's parameter order. Only the TEXT columns get a null
        // check, because the others are NOT NULL.
        PictureBookRecord entity = new PictureBookRecord( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pictureBookId
                cursor.getInt(offset + 2), // currentPage
                cursor.getShort(offset + 3) != 0, // isCompleted
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pic
                cursor.getInt(offset + 5), // playcnt
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // album
                cursor.getLong(offset + 8), // timestamp
                cursor.getInt(offset + 9) // pid
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PictureBookRecord entity, int offset) {
        // Overwrites every field of an existing instance from the row, using the same column
        // positions as the constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setPictureBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCurrentPage(cursor.getInt(offset + 2));
        entity.setIsCompleted(cursor.getShort(offset + 3) != 0);
        entity.setPic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlaycnt(cursor.getInt(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAlbum(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTimestamp(cursor.getLong(offset + 8));
        entity.setPid(cursor.getInt(offset + 9));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(PictureBookRecord entity, long rowId) {
        // Replaces whatever id the entity held with the row id that SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(PictureBookRecord entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(PictureBookRecord entity) {
        // This method always throws, so it cannot be used to test whether an entity has a key on
        // this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }


}

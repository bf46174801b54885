/*
 * Builds one session's pair of DAOs from the master's shared configuration map and exposes them
 * through getters. Each session clones the configurations and gives them their own identity scope,
 * so sessions do not share cached entities.
 */
package com.melnodex.picturebooks.greendao;

import com.melnodex.picturebooks.model.PictureBookFollow;
import com.melnodex.picturebooks.model.PictureBookRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class PictureBookDaoSession extends AbstractDaoSession {

    private final DaoConfig followConfig;
    private final DaoConfig recordConfig;

    private final PictureBookFollowDao followDao;
    private final PictureBookRecordDao recordDao;

    public PictureBookDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The clone matters because the map's configs are shared by every session of the master.
        // Initialising the scope on the original would leak cached entities between sessions. A
        // class missing from the map would make this line throw.
        followConfig = daoConfigMap.get(PictureBookFollowDao.class).clone();
        followConfig.initIdentityScope(type);

        recordConfig = daoConfigMap.get(PictureBookRecordDao.class).clone();
        recordConfig.initIdentityScope(type);

        // The DAOs are created after their configs are scoped, because each DAO takes its config
        // at construction.
        followDao = new PictureBookFollowDao(followConfig, this);
        recordDao = new PictureBookRecordDao(recordConfig, this);

        // Registering by entity class lets the base session's generic insert, load and delete
        // calls find the right DAO.
        registerDao(PictureBookFollow.class, followDao);
        registerDao(PictureBookRecord.class, recordDao);
    }
    
    public PictureBookFollowDao getPictureBookFollowDao() {
        return followDao;
    }

    public PictureBookRecordDao getPictureBookRecordDao() {
        return recordDao;
    }

}

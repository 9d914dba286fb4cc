/*
 * Holds one greenDAO session with two DAOs, one for ImageZip rows and one for ResourceInfo rows,
 * sharing a single Database. The constructor clones each DAO's config from the map passed in, sets
 * up an identity scope of the requested type, builds the DAO and registers it under its entity
 * class. clear() empties both identity caches.
 */
package com.zalnerex.cwpmaker.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig imageZipDaoConfig;
    private final DaoConfig resourceInfoDaoConfig;

    private final ImageZipDao imageZipDao;
    private final ResourceInfoDao resourceInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope is not shared with other sessions
        // built from the same map; the map must hold an entry for both DAO classes, or get returns
        // null and the clone call throws.
        imageZipDaoConfig = daoConfigMap.get(ImageZipDao.class).clone();
        imageZipDaoConfig.initIdentityScope(type);

        resourceInfoDaoConfig = daoConfigMap.get(ResourceInfoDao.class).clone();
        resourceInfoDaoConfig.initIdentityScope(type);

        imageZipDao = new ImageZipDao(imageZipDaoConfig, this);
        resourceInfoDao = new ResourceInfoDao(resourceInfoDaoConfig, this);

        registerDao(ImageZip.class, imageZipDao);
        registerDao(ResourceInfo.class, resourceInfoDao);
    }

    /**
     * This only drops the cached entity instances in both scopes; no database rows are touched.
     */
    public void clear() {
        imageZipDaoConfig.clearIdentityScope();
        resourceInfoDaoConfig.clearIdentityScope();
    }

    public ImageZipDao getImageZipDao() {
        return imageZipDao;
    }

    public ResourceInfoDao getResourceInfoDao() {
        return resourceInfoDao;
    }

}

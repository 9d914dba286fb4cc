/*
 * Wraps the greenDAO ResourceInfoDao from the application's DaoSession as a shared instance for
 * saving, listing, finding and deleting ResourceInfo records. Lookups by sourceId or zip URL
 * return the first match or null, and the type-filtered lists are ordered newest first by
 * CreateTime.
 */
package com.zalnerex.resourcecenter.resourcehelper;

import android.text.TextUtils;

import com.xh.common.base.MakerApplication;
import com.zalnerex.cwpmaker.bean.ResourceInfo;
import com.zalnerex.cwpmaker.bean.ResourceInfoDao;

import java.util.ArrayList;
import java.util.List;

public class ResourceInfoDaoHelper {

    /**
     * Taken when the instance is built, so the application context and its DaoSession must be
     * ready before the first getInstance call.
     */
    private ResourceInfoDao resourceInfoDao = MakerApplication.getAppContext().getDaoSession().getResourceInfoDao();

    private static ResourceInfoDaoHelper resourceInfoDaoHelper;


    public static ResourceInfoDaoHelper getInstance() {
        Class<ResourceInfoDaoHelper> cls = ResourceInfoDaoHelper.class;
        synchronized (cls) {
            if (resourceInfoDaoHelper == null) {
                synchronized (cls) {
                    if (resourceInfoDaoHelper == null) {
                        resourceInfoDaoHelper = new ResourceInfoDaoHelper();
                    }
                }
            }
        }
        return resourceInfoDaoHelper;
    }

    public void insert(ResourceInfo resourceInfo) {
        // A record whose key already exists is replaced instead of duplicated.
        resourceInfoDao.insertOrReplace(resourceInfo);
    }

    public ArrayList<ResourceInfo> getAllResource() {
        ArrayList<ResourceInfo> resourceInfos = (ArrayList<ResourceInfo>) resourceInfoDao.queryBuilder().orderDesc(ResourceInfoDao.Properties.CreateTime).list();
        return resourceInfos;
    }

    /**
     * Only records with type 5, newest first.
     */
    public List<ResourceInfo> getPPtResource() {
        List<ResourceInfo> resourceInfos = resourceInfoDao.queryBuilder()
                .where(ResourceInfoDao.Properties.Type.eq(5)).orderDesc(ResourceInfoDao.Properties.CreateTime).list();
        return resourceInfos;
    }


    /**
     * Only records with type 3, newest first.
     */
    public ArrayList<ResourceInfo> getCourseResource() {
        ArrayList<ResourceInfo> resourceInfos = (ArrayList<ResourceInfo>) resourceInfoDao.queryBuilder()
                .where(ResourceInfoDao.Properties.Type.eq(3)).orderDesc(ResourceInfoDao.Properties.CreateTime).list();
        return resourceInfos;
    }

    /**
     * Null or empty IDs return null without querying. With several matching rows the first in the
     * unordered query result is returned.
     */
    public ResourceInfo getResourceById(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return null;
        }
        ArrayList<ResourceInfo> list = (ArrayList<ResourceInfo>) resourceInfoDao.queryBuilder().where(ResourceInfoDao.Properties.SourceId.eq(resourceId)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public ResourceInfo getResourceByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ArrayList<ResourceInfo> list = (ArrayList<ResourceInfo>) resourceInfoDao.queryBuilder().where(ResourceInfoDao.Properties.ZipUrl.eq(url)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 根据ID删除数据
     */
    public void deleteResourceById(String resourceId) {
        try {
            // Removes every row with this sourceId without detaching already loaded entity objects
            // from the session. Exceptions are printed and swallowed, so callers get no failure
            // signal.
            resourceInfoDao.queryBuilder()
                    .where(ResourceInfoDao.Properties.SourceId.eq(resourceId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

package com.zalnerex.cwpmaker.bean;


import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The picture-zip cache of MainPresenter (IMAGES_ZIP): a row maps a zip's MD5 to the folder it
 * was unzipped into, and a later start with the same zip finds that folder again.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageZipDaoTest {

    private static List<ImageZip> queryByMd5(ImageZipDao dao, String md5) {
        // Same query as MainPresenter.
        return dao.queryBuilder()
                .limit(1)
                .where(ImageZipDao.Properties.ImageZipMD5.eq(md5))
                .build().list();
    }

    private static ImageZipDao openDao(Application context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "imageZip.db", null);
        return new DaoMaster(helper.getWritableDb()).newSession().getImageZipDao();
    }

    @Test
    public void unzipPathIsFoundByMd5AfterReopeningTheDatabase() {
        Application context = RuntimeEnvironment.getApplication();
        ImageZipDao dao = openDao(context);
        assertTrue(queryByMd5(dao, "0123456789abcdef0123456789abcdef").isEmpty());

        ImageZip imageZip = new ImageZip();
        imageZip.setImageZipMD5("0123456789abcdef0123456789abcdef");
        imageZip.setImageUnzipPath("/data/files/images_unzip123");
        dao.insert(imageZip);
        dao.insert(new ImageZip(null, "ffffffffffffffffffffffffffffffff", "/data/files/images_unzip456"));
        assertNotNull(imageZip.getId());

        // A fresh helper and session read the row from the file, not from the identity scope.
        List<ImageZip> found = queryByMd5(openDao(context), "0123456789abcdef0123456789abcdef");
        assertEquals(1, found.size());
        assertEquals("/data/files/images_unzip123", found.get(0).getImageUnzipPath());
        assertEquals(imageZip.getId(), found.get(0).getId());
    }
}

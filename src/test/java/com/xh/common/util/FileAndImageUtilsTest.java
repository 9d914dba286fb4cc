package com.xh.common.util;


import com.xh.common.util.other.Base64;
import com.xh.common.util.other.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * Rules other code rests on: the picture list PackCwpFile walks by key 0..size-1 when it writes
 * the ObjectFile pictures into the package, the MD5 that keys the picture-zip cache (job 7), and
 * the inline pictures whose Base64 keeps the "=" of "Graphic=".
 */
@RunWith(RobolectricTestRunner.class)
public class FileAndImageUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void imagesAreKeyedFromZeroInNameOrderWithoutOtherEntries() throws IOException {
        File dir = tmp.newFolder("ObjectFile");
        File b = write(dir, "b-ObjectPic.png", "x");
        File a = write(dir, "a-ObjectPic.JPG", "x");
        write(dir, "notes.txt", "x");
        new File(dir, "sub.png").mkdir();

        HashMap<Integer, String> images = FileUtils.getImagesPath(dir.getPath());
        assertEquals(2, images.size());
        assertEquals(a.getPath(), images.get(0));
        assertEquals(b.getPath(), images.get(1));

        // PackCwpFile treats null as "no picture".
        assertNull(FileUtils.getImagesPath(tmp.newFolder("empty").getPath()));
        assertNull(FileUtils.getImagesPath(new File(dir, "missing").getPath()));
    }

    @Test
    public void md5OfFileIsTheCacheKey() throws IOException {
        File dir = tmp.newFolder();
        String key = EncryptUtils.encryptMD5File2String(write(dir, "one.zip", "abc").getPath());
        assertEquals("900150983CD24FB0D6963F7D28E17F72", key);
        // The key follows the bytes, not the path.
        assertEquals(key, EncryptUtils.encryptMD5File2String(write(dir, "copy.zip", "abc").getPath()));
        assertNotEquals(key, EncryptUtils.encryptMD5File2String(write(dir, "other.zip", "abd").getPath()));
        // MainPresenter skips the cache on null.
        assertNull(EncryptUtils.encryptMD5File2String(new File(dir, "missing.zip").getPath()));
    }

    @Test
    public void base64DecodeDropsTheLeadingEqualsOfGraphic() {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        String encoded = java.util.Base64.getEncoder().encodeToString(png);
        assertArrayEquals(png, Base64.decode("=" + encoded));
        assertArrayEquals(png, Base64.decode(encoded));
    }
}

// Stand-in for lib7z's Z7Extractor (a native 7-Zip binding), which is not served: it extracts 7z archives with
// commons-compress and zip archives with java.util.zip, on the calling thread.
package com.hzy.lib7z;

import com.xh.common.listener.ExtractCallBack;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Z7Extractor {

    private static final byte[] SEVEN_Z_SIGNATURE = {'7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C};

    /**
     * Extracts every entry of archive into outDir: onGetFileNum, onProgress per entry, then onSucceed, or
     * onError on the first failure. Returns 0 on success, 1 on failure.
     */
    public static int extractFile(String archive, String outDir, ExtractCallBack callBack) {
        try {
            if (isSevenZ(archive)) {
                try (SevenZFile sevenZ = new SevenZFile(new File(archive))) {
                    List<SevenZArchiveEntry> entries = new ArrayList<>();
                    for (SevenZArchiveEntry entry : sevenZ.getEntries()) {
                        entries.add(entry);
                    }
                    callBack.onGetFileNum(entries.size());
                    SevenZArchiveEntry entry;
                    while ((entry = sevenZ.getNextEntry()) != null) {
                        write(entry.getName(), entry.isDirectory(), sevenZ.getInputStream(entry), outDir);
                        callBack.onProgress(entry.getName(), entry.getSize());
                    }
                }
            } else {
                // Anything that does not start with the 7z signature is opened as a zip here, so
                // other archive formats that the native 7-Zip binding reads end in onError with
                // code 1 instead.
                try (ZipFile zip = new ZipFile(archive)) {
                    List<? extends ZipEntry> entries = Collections.list(zip.entries());
                    callBack.onGetFileNum(entries.size());
                    for (ZipEntry entry : entries) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            write(entry.getName(), entry.isDirectory(), in, outDir);
                        }
                        callBack.onProgress(entry.getName(), entry.getSize());
                    }
                }
            }
        } catch (IOException e) {
            callBack.onError(1, e.getMessage() == null ? e.toString() : e.getMessage());
            return 1;
        }
        callBack.onSucceed();
        return 0;
    }

    private static boolean isSevenZ(String archive) throws IOException {
        byte[] head = new byte[SEVEN_Z_SIGNATURE.length];
        try (InputStream in = new FileInputStream(archive)) {
            if (in.read(head) != head.length) {
                return false;
            }
        }
        for (int i = 0; i < head.length; i++) {
            if (head[i] != SEVEN_Z_SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    private static void write(String name, boolean directory, InputStream in, String outDir) throws IOException {
        File target = new File(outDir, name);
        if (directory) {
            target.mkdirs();
            return;
        }
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}

package com.xh.common.util.other;

import android.graphics.Bitmap;
import android.os.Environment;

import com.xh.common.constant.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

/**
 * File and directory helpers. Text is written in Config.FILE_ENCODING (GBK), the encoding the
 * .tcwe readers use; action and amplitude files are ASCII, so their UTF-8 readers read it alike.
 */
public class FileUtils {

    private static final String[] IMAGE_SUFFIXES = {".png", ".jpg", ".jpeg", ".bmp", ".gif", ".webp"};

    private FileUtils() {
    }

    /**
     * True when the path is null or empty, or nothing exists there.
     */
    public static boolean invalidFile(String path) {
        return path == null || path.length() == 0 || !new File(path).exists();
    }

    public static boolean createOrExistsDir(String dirPath) {
        return dirPath != null && createOrExistsDir(new File(dirPath));
    }

    /**
     * True if the directory exists afterwards; false if a plain file is in the way.
     */
    public static boolean createOrExistsDir(File dir) {
        if (dir == null) {
            return false;
        }
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Creates the directory with its parents and returns it; callers check exists() themselves.
     */
    public static File creatSDDir(File dir) {
        createOrExistsDir(dir);
        return dir;
    }

    public static boolean createDirs(String dirPath) {
        return createOrExistsDir(dirPath);
    }

    /**
     * The regular files directly inside dirPath (sub-directories are skipped), in no set order.
     * Null if dirPath is not a directory.
     */
    public static List<File> listFilesInDir(String dirPath) {
        if (dirPath == null) {
            return null;
        }
        File[] children = new File(dirPath).listFiles();
        if (children == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        for (File child : children) {
            if (child.isFile()) {
                files.add(child);
            }
        }
        return files;
    }

    /**
     * The image files (png, jpg, jpeg, bmp, gif, webp, any case) directly inside dirPath, sorted by
     * file name and keyed 0 to n-1 in that order: a.png, b.jpg gives {0=.../a.png, 1=.../b.jpg}.
     * Null when the directory is missing or holds no image.
     */
    public static HashMap<Integer, String> getImagesPath(String dirPath) {
        List<File> files = listFilesInDir(dirPath);
        if (files == null) {
            return null;
        }
        List<File> images = new ArrayList<>();
        for (File file : files) {
            if (isImageName(file.getName())) {
                images.add(file);
            }
        }
        if (images.isEmpty()) {
            return null;
        }
        images.sort(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        HashMap<Integer, String> paths = new HashMap<>();
        for (int i = 0; i < images.size(); i++) {
            paths.put(i, images.get(i).getPath());
        }
        return paths;
    }

    private static boolean isImageName(String name) {
        String lower = name.toLowerCase();
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breadth first search below dirPath for files named fileName, so shallower matches come
     * first: the package's top-level index.html before one in a sub-folder. Empty if none.
     */
    public static List<File> searchFileInDir(String dirPath, String fileName) {
        List<File> found = new ArrayList<>();
        Deque<File> dirs = new ArrayDeque<>();
        dirs.add(new File(dirPath));
        while (!dirs.isEmpty()) {
            File[] children = dirs.poll().listFiles();
            if (children == null) {
                continue;
            }
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    dirs.add(child);
                } else if (child.getName().equals(fileName)) {
                    found.add(child);
                }
            }
        }
        return found;
    }

    /**
     * The root of shared storage with a trailing separator, e.g. "/storage/emulated/0/".
     */
    public static String getSDCardRoot() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    /**
     * A path relative to the storage root made absolute: "xuehaimarker/re_maker/" gives
     * "/storage/emulated/0/xuehaimarker/re_maker/".
     */
    public static String getFilePath(String relativePath) {
        return getSDCardRoot() + relativePath;
    }

    /**
     * "/a/b/pic.png" gives "pic.png".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * "/a/b/p-ObjectPic.png" gives "p-ObjectPic".
     */
    public static String getFileNameNoFormat(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Deletes a file, or a directory with everything in it. True if nothing is left at the path.
     */
    public static boolean deleteFile(String path) {
        return path == null || deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            return deleteDir(file);
        }
        return file.delete();
    }

    public static boolean deleteFileWithPath(String path) {
        return deleteFile(path);
    }

    public static boolean deleteFilePath(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDir(String dirPath) {
        return dirPath == null || deleteDir(new File(dirPath));
    }

    /**
     * Deletes the directory and its contents. True if it is gone (or never existed).
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        deleteFilesInDir(dir);
        return dir.delete();
    }

    /**
     * Empties the directory, keeping the directory itself.
     */
    public static boolean deleteFilesInDir(File dir) {
        if (dir == null) {
            return true;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return true;
        }
        boolean ok = true;
        for (File child : children) {
            ok &= child.isDirectory() ? deleteDir(child) : child.delete();
        }
        return ok;
    }

    /**
     * Creates the file and its parent directories if missing. True if the file exists afterwards.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.isFile();
        }
        createOrExistsDir(file.getParentFile());
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes whatever is at the path, then creates an empty file (and its parents).
     */
    public static boolean createFileByDeleteOldFile(File file) {
        if (file.exists() && !file.delete()) {
            return false;
        }
        createOrExistsDir(file.getParentFile());
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Renames the file within its directory. A file already holding the new name is replaced
     * (rename(2) on Android), e.g. "a.amr_bak" back to "a.amr".
     */
    public static boolean rename(File file, String newName) {
        if (file == null || !file.exists()) {
            return false;
        }
        File target = new File(file.getParent(), newName);
        return file.renameTo(target);
    }

    public static boolean changeFileName(String path, String newName) {
        return rename(new File(path), newName);
    }

    /**
     * Copies the bytes of src to dest, replacing dest and creating its parents. False if src is not
     * a file or the copy fails.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        File dest = new File(destPath);
        createOrExistsDir(dest.getParentFile());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            CloseUtils.closeIOQuietly(in);
            CloseUtils.closeIOQuietly(out);
        }
    }

    /**
     * Writes content in GBK, appending or replacing, creating the file's parent directories.
     */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = new File(path);
        createOrExistsDir(file.getParentFile());
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), Config.FILE_ENCODING);
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            CloseUtils.closeIOQuietly(writer);
        }
    }

    /**
     * Same as writeFile: the action file is appended to, the PDF .tcwe replaced.
     */
    public static boolean writeAppendFile(String path, String content, boolean append) {
        return writeFile(path, content, append);
    }

    /**
     * True if every path names a file with at least one byte. An empty collection gives true.
     */
    public static boolean isFilesNotEmpty(Collection<String> paths) {
        for (String path : paths) {
            if (!isFilesNotEmpty(path)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isFilesNotEmpty(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Saves the bitmap as PNG under dir (created if missing) with exactly the given name, no
     * extension added, e.g. "<section>/StandardPicture/1700000000000_image". Returns the file's
     * path, or null if it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        createOrExistsDir(dir);
        File file = new File(dir, name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getPath() : null;
        } catch (IOException e) {
            return null;
        } finally {
            CloseUtils.closeIOQuietly(out);
        }
    }
}

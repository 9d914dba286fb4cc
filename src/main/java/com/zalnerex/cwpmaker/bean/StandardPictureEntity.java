/*
 * Describes one picture placed on a page, read from a key=value text file at rootPath/path.
 * initEntity scans that file line by line: it turns X1/Y1/X2/Y2 into a left/top origin plus a
 * width and height, and it collects a bracketed graphic path, an image value and an object file
 * name. The setters let callers fill or adjust the same fields without a file, and hasGraphic and
 * hasImage tell which of the two values was set.
 */
package com.zalnerex.cwpmaker.bean;

import com.xh.xhcore.common.util.XHLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class StandardPictureEntity {

    private static final String TAG = "StandardPicture";
    private final int NUMBER2 = 2;
    private static final String KEY_X1 = "X1=";
    private static final String KEY_Y1 = "Y1=";
    private static final String KEY_X2 = "X2=";
    private static final String KEY_Y2 = "Y2=";
    private static final String KEY_GRAPHIC = "Graphic=[";
    private static final String KEY_GRAPHIC_2 = "Graphic=";
    private static final String KEY_OBJECT_FILENAME = "ObjectFilename=";
    private String objectFilename;
    /**
     * The default origin of 21 stays when the file lacks X1 or Y1 or gives them empty values.
     */
    private float left = 21;
    private float top = 21;
    private float width;
    private float height;
    private String graphic;
    private String image;
    private final String path;
    private final String rootPath;
    private String name;

    public StandardPictureEntity(String path, String rootPath) {
        this.path = path;
        this.rootPath = rootPath;
    }

    public String getFilePath() {
        return rootPath + File.separator + path;
    }

    /**
     * Reads the file once; a failure to open or read is only logged, and the fields keep their
     * defaults. Only IOException is caught, so a non-numeric coordinate throws
     * NumberFormatException out of this method, although the reader is still closed in finally.
     */
    public void initEntity() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(rootPath + File.separator + path)));
            String line = reader.readLine();
            while (line != null) {
                line = line.trim();
                // After a match, line is replaced by its value, so the second chain below tests
                // only that value and cannot match the same line again.
                if (line.startsWith(KEY_X1)) {
                    line = line.substring(KEY_X1.length());
                    if (line.length() > 0) {
                        setLeft(Float.parseFloat(line));
                    }
                } else if (line.startsWith(KEY_Y1)) {
                    line = line.substring(KEY_Y1.length());
                    if (line.length() > 0) {
                        setTop(Float.parseFloat(line));
                    }
                }
                if (line.startsWith(KEY_X2)) {
                    line = line.substring(KEY_X2.length());
                    if (line.length() > 0) {
                        // Width is X2 minus the current left, so X1 must come before X2: X1=10
                        // followed by X2=110 gives a width of 100, but if X2 comes first the width
                        // is measured from the default 21. Height depends on Y1 in the same way.
                        setWidth(Float.parseFloat(line) - getLeft());
                    }
                } else if (line.startsWith(KEY_Y2)) {
                    line = line.substring(KEY_Y2.length());
                    if (line.length() > 0) {
                        setHeight(Float.parseFloat(line) - getTop());
                    }
                } else if (line.startsWith(KEY_GRAPHIC)) {
                    // Cutting one character short keeps the opening bracket, which setGraphic then
                    // strips together with the last character.
                    line = line.substring(KEY_GRAPHIC.length() - 1);
                    setGraphic(line);
                } else if (line.startsWith(KEY_GRAPHIC_2)) {
                    line = line.substring(KEY_GRAPHIC_2.length() - 1);
                    if (line.length() > 0) {
                        image = line;
                    }
                } else if (line.startsWith(KEY_OBJECT_FILENAME)) {
                    line = line.substring(KEY_OBJECT_FILENAME.length() - 1);
                    if (line.length() > 0) {
                        objectFilename = line;
                    }
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            XHLog.d(TAG, "initEntity: " + e.getLocalizedMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    XHLog.d(TAG, "initEntity: " + e.getLocalizedMessage());
                }
            }
        }
    }

    public String getObjectFilename() {
        return objectFilename;
    }

    public void setObjectFilename(String objectFilename) {
        this.objectFilename = objectFilename;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getGraphic() {
        return graphic;
    }

    public String getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    /**
     * Strips the enclosing brackets and turns backslashes into "/".
     */
    private void setGraphic(String graphic) {
        // Values of two characters or fewer, such as [], are ignored, and graphic keeps its
        // previous value. For [pics\a.png] the result is pics/a.png, because the regex replaces
        // every single backslash.
        if (null == graphic || graphic.length() <= NUMBER2) return;
        this.graphic = graphic.substring(1, graphic.length() - 1).replaceAll("\\\\", "/");
    }

    public boolean hasGraphic() {
        return null != graphic && graphic.length() > 0;
    }

    public boolean hasImage() {
        return null != image && image.length() > 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

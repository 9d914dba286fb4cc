/*
 * Reads a picture description file made of "key=value" lines and fills in the placement and file
 * references for one picture. The path is folder plus file name, or whatever setImagePath sets
 * later. initEntity trims each line and checks it against two separate groups of keys. The first
 * group sets the left/top corner from X1/Y1. The second sets width/height from X2/Y2 minus that
 * corner, or stores the Graphic, image or object file name. Left and top default to 21, and width
 * and height to 0, until a matching line is read.
 */
package com.zalnerex.cwpmaker.bean;

import com.xh.xhcore.common.util.XHLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PictureEntity {

    private static final String TAG="PictureEntity";

    /**
     * The key constants include their "=", so the value starts right after the constant's length.
     */
    private static final String KEY_X1 = "X1=";
    private static final String KEY_Y1 = "Y1=";
    private static final String KEY_X2 = "X2=";
    private static final String KEY_Y2 = "Y2=";
    /**
     * "Graphic=[" must be tested before "Graphic=", because every bracketed line also starts with
     * the shorter key.
     */
    private static final String KEY_GRAPHIC = "Graphic=[";
    private static final String KEY_GRAPHIC_2 = "Graphic=";
    private static final String KEY_OBJECT_FILENAME = "ObjectFilename=";


    private String imagePath;
    private String objectFilename;
    private float left = 21;
    private float top = 21;
    private float width;
    private float height;
    private String graphic;
    private String image;

    /**
     * Lower length limit for setGraphic: a value needs more than two chars, i.e. more than just
     * the surrounding brackets.
     */
    private final int NUMBER2 = 2;

    public PictureEntity(String picName, String fileFullPath) {
        this.imagePath = fileFullPath + File.separator + picName;
    }

    public void setImagePath(String path) {
        this.imagePath=path;
    }

    /**
     * 对一些属性值赋初值 相关图片文件的信息和图片路径信息等
     */
    public void initEntity() {

        BufferedReader buffReader = null;
        try {
            String lineStr;
            // A missing file raises FileNotFoundException, an IOException, which is logged; all
            // fields then keep their defaults.
            buffReader = new BufferedReader(new FileReader(new File(imagePath)));
            lineStr = buffReader.readLine();
            while (lineStr != null) {
                lineStr = lineStr.trim();
                if (lineStr.startsWith(KEY_X1)) {
                    lineStr = lineStr.substring(KEY_X1.length());
                    if (lineStr.length() > 0) {
                        // Float.parseFloat throws NumberFormatException on a non-numeric value;
                        // the IOException catch does not handle it, so it leaves this method,
                        // while finally still closes the reader.
                        setLeft(Float.parseFloat(lineStr));
                    }
                } else if (lineStr.startsWith(KEY_Y1)) {
                    lineStr = lineStr.substring(KEY_Y1.length());
                    if (lineStr.length() > 0) {
                        setTop(Float.parseFloat(lineStr));
                    }
                }
                // This second group is a separate if chain from X1/Y1, and it tests lineStr after
                // the first group may already have cut off its key.
                if (lineStr.startsWith(KEY_X2)) {
                    lineStr = lineStr.substring(KEY_X2.length());
                    if (lineStr.length() > 0) {
                        // Width is X2 minus the current left, so X1 must come before X2; for
                        // example X1=10 then X2=110 gives width 100, but with the order reversed
                        // the default left 21 is used and width is 89.
                        setWidth(Float.parseFloat(lineStr) - getLeft());
                    }
                } else if (lineStr.startsWith(KEY_Y2)) {
                    lineStr = lineStr.substring(KEY_Y2.length());
                    if (lineStr.length() > 0) {
                        setHeight(Float.parseFloat(lineStr) - getTop());
                    }
                } else if (lineStr.startsWith(KEY_GRAPHIC)) {
                    // 保留"["，由setGraphic去掉首尾括号
                    lineStr = lineStr.substring(KEY_GRAPHIC_2.length());
                    // The substring keeps the brackets, e.g. "Graphic=[a\b.png]" passes
                    // "[a\b.png]", which setGraphic turns into "a/b.png".
                    setGraphic(lineStr);
                } else if (lineStr.startsWith(KEY_GRAPHIC_2)) {
                    // 取值时保留了"="
                    lineStr = lineStr.substring(KEY_GRAPHIC_2.length() - 1);
                    if (lineStr.length() > 0) {
                        this.image = lineStr;
                    }
                } else if (lineStr.startsWith(KEY_OBJECT_FILENAME)) {
                    // 取值时保留了"="
                    lineStr = lineStr.substring(KEY_OBJECT_FILENAME.length() - 1);
                    if (lineStr.length()>0) {
                        this.objectFilename = lineStr;
                    }
                }
                // Reading the next line at the end of the body ends the loop when readLine returns
                // null at end of file.
                lineStr = buffReader.readLine();
            }
        } catch (IOException e) {
            XHLog.d(TAG, "initEntity: "+e.getLocalizedMessage());
        } finally {
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (IOException e) {
                    XHLog.d(TAG,"initEntity: "+e.getLocalizedMessage());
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

    private void setGraphic(String graphic) {
        // Values of two chars or fewer, such as "[]", are ignored and leave any earlier graphic in
        // place; longer ones lose their first and last char, and backslashes become forward
        // slashes.
        if (graphic!=null&&graphic.length()>NUMBER2) {
            this.graphic = graphic.substring(1, graphic.length() - 1)
                    .replaceAll("\\\\","/");
        }
    }

    /**
     * True only after setGraphic has stored a non-empty value.
     */
    public boolean hasGraphic() {
        return graphic != null && graphic.length() > 0;
    }

    public boolean hasImage() {
        return image != null&& image.length() > 0;
    }



}

/*
 * Plain entity mapped by ImageZipDao that pairs the MD5 of an image archive with the folder it was
 * unpacked to, under a Long key. The key is a boxed Long, so it can stay null. The no-argument
 * constructor leaves all three fields null.
 */
package com.zalnerex.cwpmaker.bean;

public class ImageZip {

    /**
     * 照片处理
     */
    // 主键
    private Long id;
    // 照片压缩包MD5
    private String imageZipMD5;
    // 照片解压后路径
    private String imageUnzipPath;

    public String getImageUnzipPath() {
        return imageUnzipPath;
    }

    public void setImageUnzipPath(String imageUnzipPath) {
        this.imageUnzipPath = imageUnzipPath;
    }

    public String getImageZipMD5() {
        return imageZipMD5;
    }

    public void setImageZipMD5(String imageZipMD5) {
        this.imageZipMD5 = imageZipMD5;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The full constructor sets all three columns at once, for example when a row is built from
     * stored values.
     */
    public ImageZip(Long id, String imageZipMD5, String imageUnzipPath) {
        this.id = id;
        this.imageZipMD5 = imageZipMD5;
        this.imageUnzipPath = imageUnzipPath;
    }

    public ImageZip() {
    }
}

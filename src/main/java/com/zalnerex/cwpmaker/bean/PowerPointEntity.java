/*
 * Holds the index-file path and the pixel size of one PowerPoint section, plus the course canvas
 * height. Values are set through setters after construction. The three sizes start at 0 and the
 * index-file path starts null.
 */
package com.zalnerex.cwpmaker.bean;

public class PowerPointEntity {

    /**
     * 用于存放某一节不同张的动作文件
     */

    private String pptIndexFile;

    /**
     * The sizes stay 0 until a setter is called, so callers reading them early get 0 rather than a
     * real size.
     */
    private int pptHeight = 0;

    private int pptWidth = 0;

    private int courseCanvasHeight = 0;

    /**
     * The no-argument constructor leaves pptIndexFile null.
     */
    public PowerPointEntity() {
    }

    public int getCourseCanvasHeight() {
        return courseCanvasHeight;
    }

    public void setCourseCanvasHeight(int courseCanvasHeight) {
        this.courseCanvasHeight = courseCanvasHeight;
    }

    public int getPptHeight() {
        return pptHeight;
    }

    public void setPptHeight(int pptHeight) {
        this.pptHeight = pptHeight;
    }

    public int getPptWidth() {
        return pptWidth;
    }

    public void setPptWidth(int pptWidth) {
        this.pptWidth = pptWidth;
    }


    public String getPptIndexFile() {
        return pptIndexFile;
    }

    public void setPptIndexFile(String pptIndexFile) {
        this.pptIndexFile = pptIndexFile;
    }
}

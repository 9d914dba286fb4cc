package com.zalnerex.cwpmaker.other.model;

import android.os.Bundle;

public interface IMainModel {

    /**
     * 处理入参
     *
     * @param bundle extras
     */
    void handlerExtras(Bundle bundle);

    Bundle getExtras();

    /**
     * 初始化数据存储根目录
     *
     * @return path
     */
    String initMakerDirPath();

    /**
     * 获取 cwp 解压路径
     *
     * @return unzip path
     */
    String initMakerUZipPath();

    /**
     * 创建 cwp 解压目录
     *
     * @return root path
     */
    String createCourseRootDir();

    /**
     * Tells whether the course can be reopened for editing, judged from its description file.
     * Returns false on an empty path.
     */
    boolean checkCourseType(String courseRootDir, String courseDescPath);
}

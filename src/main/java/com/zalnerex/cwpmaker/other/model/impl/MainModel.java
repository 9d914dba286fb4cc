/*
 * Copies launch extras into global Config fields, builds the maker's working paths, and checks
 * whether an unpacked course can be edited again. handlerExtras must run first: it keeps the
 * bundle that getExtras returns, fills in a courseware type when one is missing, and empties the
 * used-image directory. Paths build on each other: a root from the package name, an "unzip" folder
 * under it, and a randomly named course folder under that, which createCourseRootDir only names
 * and does not create. checkCourseType reads the course description as GBK text and accepts either
 * a "JSON" first line or a first NewLayer entry whose AMR voice file has a supported frame length.
 */
package com.zalnerex.cwpmaker.other.model.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xh.common.constant.Config;
import com.xh.common.util.other.FileUtils;
import com.xh.common.util.other.Util;
import com.xh.common.util.time.DateUtils;
import com.xh.microrecord.constant.AMRConstant;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.cwpmaker.other.model.IMainModel;
import com.zalnerex.cwpmaker.utils.CloseableMaster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class MainModel implements IMainModel {
    private static final String TAG = "MainModel";

    private Bundle bundle;

    @Override
    public void handlerExtras(Bundle bundle) {
        // The bundle must not be null; it is kept and changed below, so getExtras returns the
        // adjusted copy.
        this.bundle = bundle;

        Config.uploadBroadcastReceiverStr = bundle.getString("upload_broadcast_receiver");

        //当前用户ID
        Config.userId = bundle.getString("userId");

        //当前堂ID
        Config.classRoomId = bundle.getString("classRoomId");

        Config.app_tea_code = bundle.getString("app_tea_code");
        Config.app_tea_version_name = bundle.getString("app_tea_version_name");

        // The server address is logged from Config but is not read from the bundle here.
        Log.d(TAG, "服务器地址: " + Config.lykServerIp
                + "\n"
                + " userId:" + Config.userId
                + "\n"
                + " classRoomId:" + Config.classRoomId
                + "\n"
                + " app_tea_code:" + Config.app_tea_code
                + "\n"
                + " app_tea_version_name:" + Config.app_tea_version_name
        );

        Config.path = bundle.getString("path");

        // An explicit type is kept. With no type and no path the course becomes IMAGE and its path
        // comes from the background-image key. With no type but a path it becomes CWP.
        if (TextUtils.isEmpty(bundle.getString("courseware_type"))) {
            if (TextUtils.isEmpty(Config.path)) {
                bundle.putString("courseware_type", "IMAGE");
                Config.path = bundle.getString("backgroud_image");
            } else {
                bundle.putString("courseware_type", "CWP");
            }
        }

        XHLog.d(TAG, "handlerExtras: config.path=" + Config.path);

        Config.hoId = bundle.getString("hoid");
        Config.trId = bundle.getString("trid");

        Config.usId = bundle.getString("us_id");
        Config.bggName = bundle.getString("section_name");

        Config.url = bundle.getString("url");

        Config.semeId = bundle.getString("seme_id");
        //原来课堂id
        Config.sourceTrId = bundle.getString("source_trid");

        //作业ID
        Config.hwHoId = bundle.getString("hw_ho_id");
        Config.packagename_v = bundle.getString("package_name");

        //班级ID
        Config.classId = bundle.get("class_id") != null ? bundle.getInt("class_id") : 0;

        //是否为作业
        Config.isHomeWork = bundle.get("is_homework") != null && bundle.getBoolean("is_homework");

        Config.unique = bundle.getString("unique");

        // Leftover used images are deleted each time extras are handled.
        FileUtils.deleteDir(Config.imageUsedDirPath);
    }

    @Override
    public Bundle getExtras() {
        return bundle;
    }

    @Override
    public String initMakerDirPath() {
        return FileUtils.getFilePath(Util.getPackageName(XhBaseApplication.mContext));
    }

    @Override
    public String initMakerUZipPath() {
        // Example: a root of R gives R/unzip.
        return initMakerDirPath() + File.separator + "unzip";
    }

    @Override
    public String createCourseRootDir() {
        // Each call produces a new random name, so callers must keep the returned path rather than
        // call again.
        return initMakerUZipPath() + File.separator + DateUtils.randomFileName("", "-");
    }

    @Override
    public boolean checkCourseType(String courseRootDir, String filePath) {
        // A null or empty path fails without touching the file system.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        BufferedReader bf = null;
        try {
            File file = new File(filePath);
            FileInputStream is = new FileInputStream(file);
            // The description is decoded as GBK; other encodings may misread non-ASCII layer
            // names.
            InputStreamReader reader = new InputStreamReader(is, "gbk");
            bf = new BufferedReader(reader);
            String line = bf.readLine();
            // An empty file makes readLine return null; the exception from equals is caught below
            // and yields false.
            if (line.equals("JSON")) {
                return true;
            }
            while (line != null) {
                line = line.trim();
                // Only the first NewLayer line decides the result; every branch inside returns.
                if (line.startsWith("NewLayer ")) {
                    line = line.substring("NewLayer ".length());
                    String[] datas = line.split(",");
                    // At least 11 comma-separated fields are needed: field 7 names the layer
                    // folder and field 3 the audio file's base name.
                    if (datas.length < 11) {
                        return false;
                    }
                    String layerName = datas[7];
                    String path = courseRootDir + File.separator + layerName;
                    path += File.separator + "VoiceFile";
                    String amrName = datas[3] + ".amr";
                    // Example: fields 3 = a and 7 = L give root/L/VoiceFile/a.amr.
                    String amrPath = path + File.separator + amrName;
                    File amrFile = new File(amrPath);

                    if (!amrFile.exists()) {
                        Log.e(TAG, "amrFile不存在:" + amrPath);
                        return false;
                    }

                    int amrMode = AMRConstant.readHeader(amrFile);
                    Log.d(TAG, "amrMode:" + amrMode);
                    // A header result of -1 means the file is not AMR.
                    if (amrMode == -1) {
                        Log.e(TAG, "不是AMR文件");
                        return false;
                    }
                    int frameLength = AMRConstant.readFrameLength(amrFile);
                    Log.d(TAG, "frameLength:" + frameLength);
                    // Only frame lengths 32 and 33 are accepted; any other length rejects editing.
                    switch (frameLength) {
                        case 32:
                        case 33:
                            break;
                        default:
                            Log.e(TAG, "不支持该音频二次编辑");
                            return false;
                    }
                    return true;
                }
                line = bf.readLine();

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the reader on every path, including the early returns above.
            CloseableMaster.close(bf);
        }
        // Reached when the file has no NewLayer line at all.
        return false;
    }
}

package com.zalnerex.cwpmaker.utils;

import com.xh.common.util.other.FileUtils;

/**
 * Writes the recorded-action file of a section.
 */
public class CwpRecordActionHelper {

    /**
     * Writes content to the file at path, creating its folders. cover true replaces what the file
     * held (so ("", true) empties it); false appends.
     */
    public static boolean appendContent(String path, String content, boolean cover) {
        return FileUtils.writeFile(path, content, !cover);
    }
}

package com.xh.player.util;

import com.xh.player.action.base.BaseAction;
import com.xh.player.action.ppt.VideoInsertAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos a course uses.
 */
public class CWPVideoUrlUtils {

    /**
     * The urls of the inserted videos, each once, in the order of their first insert.
     */
    public static List<String> getVideoUrlsList(List<BaseAction> actions) {
        List<String> urls = new ArrayList<>();
        for (BaseAction action : actions) {
            if (action instanceof VideoInsertAction) {
                String url = ((VideoInsertAction) action).getVideoUrl();
                if (url != null && !urls.contains(url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }
}

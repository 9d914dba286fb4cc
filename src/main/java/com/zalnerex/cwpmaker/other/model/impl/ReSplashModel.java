/*
 * Returns the courseware path string, possibly comma-separated, from the "cwp_path" extra, or null
 * when that key is absent.
 */
package com.zalnerex.cwpmaker.other.model.impl;

import android.os.Bundle;

import com.zalnerex.cwpmaker.other.model.IReSplashModel;

public class ReSplashModel implements IReSplashModel {
    @Override
    public String handlerExtras(Bundle extras) {
        return extras.getString("cwp_path");
    }
}

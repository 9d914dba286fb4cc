/*
 * Contract for a model that reports ids, background bitmaps paired with int arrays, a duration and
 * a status, and takes a Bundle of extras.
 */
package com.zalnerex.cwpmaker.other.model;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;

public interface IReMakerModel {
    int[] currClickUnableIds();

    Pair<Bitmap, int[]>[] getCwpBgPictures();

    int getDuration();

    int getCurrentStatus();

    void handlerExtras(Bundle extras);
}

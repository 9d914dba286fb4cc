/*
 * Contract for a model that reads a Bundle and returns a String from it.
 */
package com.zalnerex.cwpmaker.other.model;

import android.os.Bundle;

public interface IReSplashModel {

    String handlerExtras(Bundle bundle);
}

/*
 * Contract for the startup presenter: reading launch extras, running progress animation, opening
 * the editor and cleanup.
 */
package com.zalnerex.cwpmaker.other.presenter;

import android.os.Bundle;

public interface IMainPresenter {

    void playAnimation(int progress);

    void onDestroy();

    void startMakerActivity();

    void handlerExtras(Bundle extras) throws Exception;

}

/*
 * Declares no methods, so an implementing class takes on no obligations.
 */
package com.zalnerex.cwpmaker.other.presenter;

public interface IVideoPlayerPresenter {

}

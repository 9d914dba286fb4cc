// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.base;

/**
 * Holds the view of an MVP pair. XhBaseActivity sets mView when it creates the presenter and
 * clears it in onDestroy, so a null mView means the screen is gone.
 */
public class XhBasePresenter<V> implements IBasePresenter {

    // Public because Kotlin callers outside any subclass read it (ReplacePowerPointCallBack).
    public V mView;

    public XhBasePresenter() {
    }

    public XhBasePresenter(V view) {
        this.mView = view;
    }
}

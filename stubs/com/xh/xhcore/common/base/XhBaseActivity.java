// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base screen of the framework's MVP pairs. onCreate creates the presenter, attaches this
 * activity to it as the view, sets the layout, binds the views and then calls initView.
 */
public abstract class XhBaseActivity<V, T extends XhBasePresenter<V>> extends AppCompatActivity {

    protected T presenter;

    public abstract T initPresenter();

    /**
     * Called before the content view is set, so window features may still be requested here.
     */
    public abstract int getLayoutResId();

    /**
     * Runs after the layout is set and the views are bound.
     */
    public abstract void initView();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = initPresenter();
        presenter.mView = (V) this;
        setXHContentView();
        ButterKnife.bind(this);
        initView();
    }

    protected void setXHContentView() {
        setContentView(getLayoutResId());
    }

    @Override
    protected void onDestroy() {
        presenter.mView = null;
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}

/*
 * Binds ReSplashActivity's three views, the version label, the unzip progress bar and its
 * percentage label, by id, type-checks each with castView, and attaches no listeners; unbind nulls
 * the same three fields.
 */
package com.zalnerex.cwpmaker.other.ui.impl;

import android.view.View;

import butterknife.ButterKnife;

import com.zalnerex.cwpmaker.R;

public class ReSplashActivity$$ViewBinder<T extends com.zalnerex.cwpmaker.other.ui.impl.ReSplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id throws out of bind with the field name in the message.
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
    view = finder.findRequiredView(source, R.id.pb_unzip_progress, "field 'pbUnzipProgress'");
    target.pbUnzipProgress = finder.castView(view, R.id.pb_unzip_progress, "field 'pbUnzipProgress'");
    view = finder.findRequiredView(source, R.id.tv_progress, "field 'tvProgress'");
    target.tvProgress = finder.castView(view, R.id.tv_progress, "field 'tvProgress'");
  }

  @Override public void unbind(T target) {
    target.tvVersion = null;
    target.pbUnzipProgress = null;
    target.tvProgress = null;
  }
}

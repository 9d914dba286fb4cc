/*
 * Binds the activity's videoPlayer field to the view with id video_player through ButterKnife's
 * finder, which throws if that view is missing. unbind sets the field back to null.
 */
package com.zalnerex.cwpmaker.other.ui.impl;

import android.view.View;

import butterknife.ButterKnife;

import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.widget.XHVideoPlayer;

public class VideoPlayerActivity$$ViewBinder<T extends VideoPlayerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.video_player, "field 'videoPlayer'");
        target.videoPlayer = finder.castView(view, R.id.video_player, "field 'videoPlayer'");
    }

    @Override
    public void unbind(T target) {
        target.videoPlayer = null;
    }
}

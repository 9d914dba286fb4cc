/*
 * Binds each resource picture item to a list row by loading its file URL into the row's image view
 * with Glide. The image is decoded at a fixed size, center-cropped, rounded, and cached on disk in
 * its transformed form.
 */
package com.zalnerex.cwpmaker.resource;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.xh.common.util.other.Util;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.resource.model.ResourceItemBean;
import com.zalnerex.cwpmaker.widget.GlideRoundTransform;

import java.util.List;

public class ResourcePicListAdapter extends BaseQuickAdapter<ResourceItemBean, BaseViewHolder> {

    public ResourcePicListAdapter(int layoutResId, List<ResourceItemBean> picResourceIdListInfoList) {
        super(layoutResId, picResourceIdListInfoList);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResourceItemBean item) {
        loadImage((ImageView) helper.getView(R.id.iv_pic_image),
                helper.itemView.getContext(), item.getFileUrl());
    }

    /**
     * The placeholder shows while loading and the error drawable shows if the load fails;
     * dontAnimate makes the image appear without a cross-fade.
     */
    private void loadImage(ImageView imageView, Context context, String fileUrl) {
        // The request is decoded to 280×154 dp converted to pixels, then CenterCrop and
        // GlideRoundTransform run in that order; DiskCacheStrategy.RESOURCE keeps only the
        // decoded, transformed result on disk and not the source data.
        Glide.with(context)
                .load(fileUrl)
                .placeholder(R.drawable.icon_deault_resouce_img)
                .error(R.drawable.icon_resource_img_error)
                .override(Util.dipToPX(context, 280.0F), Util.dipToPX(context, 154.0F))
                .centerCrop()
                .transform(new BitmapTransformation[]{new CenterCrop(), new GlideRoundTransform(context)})
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .into(imageView);
    }
}

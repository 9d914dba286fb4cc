/*
 * A drop-down panel shown under an anchor view that offers a camera shot, an album pick, a pick
 * from a supplied picture list, or a move to the resource center. The constructor inflates the
 * layout, wires one listener for the option buttons and fills a RecyclerView with the list;
 * tapping a row passes a file path to the listener and dismisses. selectedId remembers whether the
 * local-picture pane or the resource-center pane is shown and is applied again on each showPop.
 * Show and hide events, picked paths and the resource-center request all go to the listener. The
 * context is cast to MakerActivity, so any other context throws.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.xh.common.util.ImageUtils;
import com.xh.common.util.other.Util;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.bean.StandardPictureEntity;
import com.zalnerex.cwpmaker.other.presenter.impl.MakerPresenter;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;
import com.zalnerex.cwpmaker.resource.ResourcePicListLayout;
import com.zalnerex.cwpmaker.resource.presenter.ResourceCenterPresenter;
import com.zalnerex.cwpmaker.utils.AsyncBitmapLoader;
import com.zalnerex.cwpmaker.utils.DialogUtils;
import com.zalnerex.cwpmaker.utils.TakePhotoUtils;

import java.util.List;

/**
 * 选择资源面板，使用PopupWindow实现
 */
public class SelectResourcesPopupWindow extends PopupWindow implements
		PopupWindow.OnDismissListener, ResourceCenterPresenter.IResourcePictureListener {

	private static final String TAG = "SelectResourcesPopupWindow";
	private MakerActivity mMakerActivity;
	private View mPopView;
	private ResourcePicListLayout resourcePicListLayout;

	/**
	 * 可切换选中状态的按钮
	 */
	private int[] ids = new int[] { R.id.take_photo, R.id.choose_pic, R.id.choose_resource_list };
	private List<StandardPictureEntity> sectionPictureList;
	//定义监听器，委托相应的presenter处理结果
	private SelectResourcesPopupWindowListener listener;

	public SelectResourcesPopupWindow(Context c,List<StandardPictureEntity> sectionPictureList,MakerPresenter listener) {
		mMakerActivity = (MakerActivity) c;
		this.sectionPictureList = sectionPictureList;
		this.listener = listener;
		// The window pans rather than resizes when the soft keyboard opens.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		createPopupWindow();
	}

	/**
	 * 初始化组件及视图
	 */
	private void createPopupWindow() {
		mPopView = mMakerActivity.getLayoutInflater().inflate(
				R.layout.layout_select_resources_popup_window, null);
		this.setContentView(mPopView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup receive key events such as back.
		this.setFocusable(true);
		// 设置PopupWindow层布局的背景
		this.setBackgroundDrawable(new ColorDrawable(0));
		intiChooseButton();
	}

	private RecyclerView rvPic;
	private RelativeLayout mLinearLayoutPic;
	private RelativeLayout mLinearLayoutPicFromResourceCenter;

	/**
	 * 初始化选择按钮及其点击监听
	 */
	private void intiChooseButton() {

		rvPic = mPopView.findViewById(R.id.rv_func_pic);
		mLinearLayoutPic = (RelativeLayout) mPopView
				.findViewById(R.id.ll_pic_layout);
		mLinearLayoutPicFromResourceCenter = (RelativeLayout) mPopView
				.findViewById(R.id.ll_resource_pic_layout);
		//直接选中整个布局，解决布局点击穿透问题
		LinearLayout llPopupContent = mPopView.findViewById(R.id.ll_popup_content);
		// The handler does nothing; making the content clickable is what stops taps on blank areas
		// reaching views beneath.
		llPopupContent.setOnClickListener(noDoubleClickListener);

		mPopView.findViewById(R.id.take_photo).setOnClickListener(picOrVideoListener);
		mPopView.findViewById(R.id.tv_choose_from_album).setOnClickListener(picOrVideoListener);
		mPopView.findViewById(R.id.choose_pic).setOnClickListener(picOrVideoListener);
		mPopView.findViewById(R.id.choose_resource_list).setOnClickListener(picOrVideoListener);
		initPicSelected();
		// On first build selectedId is choose_pic, so the local-picture pane is shown and that
		// button marked selected.
		initSelected();
	}

	/**
	 * 点击事件转移
	 * @Fields noDoubleClickListener : 将整个布局作为按钮
	 */
	private View.OnClickListener noDoubleClickListener = new AbstractNoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			// 仅消费点击，不做处理
			v.getId();
		}

	};

	private AsyncBitmapLoader asyncBitmapLoader;
	private RvPicAdapter mPicAdapter;

	/**
	 * 初始化功能图片选择布局
	 *
	 */
	private void initPicSelected() {
		asyncBitmapLoader = new AsyncBitmapLoader();
		mPicAdapter = new RvPicAdapter(R.layout.func_pic_list_item, sectionPictureList);
		rvPic.setLayoutManager(new LinearLayoutManager(mMakerActivity));
		rvPic.setAdapter(mPicAdapter);
		View emptyView = LayoutInflater.from(rvPic.getContext()).inflate(R.layout.layout_local_pic_empty, rvPic, false);
		// With an empty list the adapter shows this empty layout instead of rows.
		mPicAdapter.setEmptyView(emptyView);
		mPicAdapter.setOnItemClickListener(((adapter, view, position) -> {
			// The listener receives the path returned by ImageUtils.copyImageFormData for the
			// row's file, then the panel closes, which also sends the hide callback through
			// dismiss.
			String filePath = ImageUtils.copyImageFormData(sectionPictureList.get(position).getFilePath());
			listener.onFuncPicListOnItemClick(filePath);
			dismiss();
		}));
		rvPic.setVerticalScrollBarEnabled(false);
	}

	/**
	 * 点击事件监听
	 * @Fields picOrVideoListener : 监听相关按钮的单击事件
	 */
	private android.view.View.OnClickListener picOrVideoListener = new AbstractNoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			// Panes change first; only choose_pic and choose_resource_list affect them, while the
			// camera and album buttons leave them as they are.
			showAndHideLinearLayout(v.getId());
			int id = v.getId();
			if (id == R.id.take_photo) {
				//打开相机app拍照
				TakePhotoUtils.getImageFromCamera(mMakerActivity);
			} else if (id == R.id.tv_choose_from_album) {
				//打开相册选择图片
				TakePhotoUtils.getImageFromAlbum(mMakerActivity);
				// The album button returns before the selection update; it is not in ids and never
				// gets a selected state.
				return;
			} else if (id == R.id.choose_resource_list) {
				listener.onForwardResourceCenter();
			}
			// For choose_pic and choose_resource_list this records the new pane; take_photo is
			// ignored inside.
			setSwitchBtnSelected(v.getId());

		}

	};

	/**
	 * 具体点击情况触发显示相应布局
	 * @param resId
	 */
	private void showAndHideLinearLayout(int resId) {
		// Any other id falls through and leaves both panes unchanged.
		if (resId == R.id.choose_pic) {
			mLinearLayoutPicFromResourceCenter.setVisibility(View.GONE);
			mLinearLayoutPic.setVisibility(View.VISIBLE);
		} else if (resId == R.id.choose_resource_list) {
			mLinearLayoutPicFromResourceCenter.setVisibility(View.VISIBLE);
			mLinearLayoutPic.setVisibility(View.GONE);
		}
	}

	private int selectedId = R.id.choose_pic;

	/**
	 * 切换选中按钮，拍照按钮不参与选中
	 */
	private void setSwitchBtnSelected(int resId) {

		// take_photo never becomes selected and selectedId keeps the previous pane.
		if (resId == R.id.take_photo) {
			return;
		}
		selectedId = resId;
		for (int id : ids) {
			mPopView.findViewById(id).setSelected(id == resId);
		}
	}

	/**
	 * popupwindow加载位置
	 * @Title: showPop
	 * @param anchor
	 */
	public void showPop(boolean isNewArea, View anchor) {
		notifyPictureListChange();
		this.setOutsideTouchable(true);
		View contentView = getContentView();
		measureView(contentView);
		// Centers the panel under the anchor: an anchor 300 px wide and a panel 200 px wide give
		// 150 - 100 = 50 px; a panel wider than the anchor gives a negative offset.
		int leftRightRoom = anchor.getWidth() / 2- contentView.getMeasuredWidth() / 2;
		// 插入资源的位置
		View location = anchor;
		// 离哪个View的底部间距
		int dy = Util.dipToPX(contentView.getContext(), 20);
		DialogUtils.hidePopWindowNav(this);
		this.showAsDropDown(location, leftRightRoom, dy);
		// Applied after showing so pane visibility and button states match selectedId on every
		// open.
		initSelected();
		listener.onSelectResourcesPopupWindowShow();
	}

	private void measureView(View v) {
		// UNSPECIFIED specs let the WRAP_CONTENT layout report its natural size before the popup
		// has a window.
		int wms = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int hms = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(wms, hms);
	}

	private void initSelected() {
		showAndHideLinearLayout(selectedId);
		setSwitchBtnSelected(selectedId);
	}

	/**
	 * 关闭面板并通知监听器
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// Called directly here so the listener's hide callback runs whenever the panel closes
		// through this method.
		onDismiss();
	}
	
	private boolean checkNetworkAvailable(){
		// Shows a toast and returns false when Util reports no network.
		if (!Util.isNetworkAvailable(mMakerActivity)) {
			mMakerActivity.showToast(R.string.please_check_net);
			return false;
		}
		return true;
	}
	@Override
	public void onDismiss() {
		listener.onSelectResourcesPopupWindowHide();
	}

	@Override
	public void onPictureReady(String filePath) {
		// Pictures reported by the resource center use the same callback as list picks, but the
		// panel is not dismissed.
		listener.onFuncPicListOnItemClick(filePath);
	}

	/**
	 * 刷新功能图片数据
	 *
	 */
	private void notifyPictureListChange() {
		if (mPicAdapter != null)
			mPicAdapter.notifyDataSetChanged();
	}

	/**
	 * #SelectResourcesPopupWindow中的回调接口，用于展示，隐藏，选择图片时的监听
	 */
	public interface SelectResourcesPopupWindowListener{

		/**
		 * 选择面板显示
		 */
		void onSelectResourcesPopupWindowShow();
		/**
		 * 选择面板隐藏
		 */
		void onSelectResourcesPopupWindowHide();
		/**
		 * 图片选中
		 */
		void onFuncPicListOnItemClick(String filePath);
		/**
		 * 跳转资源中心
		 */
		void onForwardResourceCenter();

	}

	/**
	 * RecyclerView适配器，实现功能图片布局
	 */
	private class RvPicAdapter extends
			BaseQuickAdapter<StandardPictureEntity, BaseViewHolder> {

		RvPicAdapter(int resId, List<StandardPictureEntity> datas) {
			super(resId, datas);
		}

		@Override
		protected void convert(BaseViewHolder holder, StandardPictureEntity pictureEntity) {
			// 图片名称
			holder.setText(R.id.tv_pic_title, pictureEntity.getName());
			// 异步加载图片
			String imgFilePath = pictureEntity.getFilePath();
			ImageView iv = (ImageView) holder.getView(R.id.iv_pic_image);

			// Decode target of 560 by 308 dp, converted to pixels.
			int reqWidth = Util.dpToPx(560,rvPic.getResources());
			int reqHeight = Util.dpToPx(308,rvPic.getResources());
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(iv, imgFilePath,
					reqWidth, reqHeight, mMakerActivity,
					new AsyncBitmapLoader.ImageCallBack() {

						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			// A null return shows the launcher icon for now; the callback sets the loaded bitmap
			// on the view when it arrives.
			if (bitmap == null) {
				iv.setImageResource(R.mipmap.maker_launcher);
			} else {
				iv.setImageBitmap(bitmap);
			}
		}
	}
}

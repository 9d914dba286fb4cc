/*
 * Records usage events for the recording screen through DataCollectionUtil.setBury.
 * bindViewDataCollection walks a view tree and installs one shared accessibility delegate on every
 * view that has an id. When such a view reports a click, the delegate takes a label from the
 * current record status, from a fixed id-to-label table or from the view's own text. As a recorder
 * listener, the class keeps the latest status and cursor-mode flag that the click labels and the
 * selection report read, and it times the session from onStartMaker to onSaveCourse.
 */
package com.zalnerex.cwpmaker.collection;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.xh.xhcore.common.statistic.DataCollectionUtil;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.other.model.IRecorderDataChangeListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MakerViewDataCollection implements IRecorderDataChangeListener {
    private static String TAG = "MakerViewDataCollection";
    /**
     * Maps view ids to fixed labels. Ids missing here fall back to the clicked view's text, and
     * the record and preview buttons take their label from status instead.
     */
    private static Map<Integer, String> pointNameMap = new HashMap<>();

    /**
     * Holds the last value from onRecordStatusChange; only the values 0 and 3 change the labels
     * chosen for the record and preview buttons.
     */
    private int status = 1;
    private long startMakerTime = 0;
    private boolean isCursorModeOnRecordOrPreview;

    static {
        pointNameMap.put(R.id.record_pencil, "笔");
        pointNameMap.put(R.id.btn_black_color, "黑笔");
        pointNameMap.put(R.id.btn_blue_color, "蓝笔");
        pointNameMap.put(R.id.btn_red_color, "红笔");
        pointNameMap.put(R.id.btn_withe_color, "白笔");
        pointNameMap.put(R.id.btn_number_axis, "数轴");
        pointNameMap.put(R.id.btn_coordinate, "坐标系");
        pointNameMap.put(R.id.btn_oval, "圆形");
        pointNameMap.put(R.id.btn_trapezium, "梯形");
        pointNameMap.put(R.id.btn_rectangle, "矩形");
        pointNameMap.put(R.id.btn_triangle, "三角形");
        pointNameMap.put(R.id.btn_curve_line, "曲线");
        pointNameMap.put(R.id.btn_line, "直线");
        pointNameMap.put(R.id.btn_dash_line, "虚直线");
        pointNameMap.put(R.id.btn_circle_inclusive_center, "同心圆");
        pointNameMap.put(R.id.btn_compasses, "圆规");
        pointNameMap.put(R.id.take_photo, "使用拍照");
        pointNameMap.put(R.id.choose_pic, "使用相册");
        pointNameMap.put(R.id.tv_ok_sel_video, "插入视频成功");
        pointNameMap.put(R.id.tv_cancel_sel_video, "取消插入视频");
        pointNameMap.put(R.id.iv_ok_sel_image, "插入图片成功");
        pointNameMap.put(R.id.iv_cancel_sel_image, "取消插入图片");
        pointNameMap.put(R.id.iv_video_add_btn, "添加视频");
        pointNameMap.put(R.id.iv_video_preview_btn, "预览视频");
        pointNameMap.put(R.id.record_quit_edit, "退出编辑模式");
    }

    /**
     * Depth-first: the view itself is bound before its children, so a ViewGroup with an id is
     * reported too. Only children present at call time are covered; views added later need another
     * call.
     */
    public void bindViewDataCollection(View view) {
        if (view == null) {
            return;
        }
        bindViewClick(view);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                bindViewDataCollection(childView);
            }
        }
    }

    private void bindViewClick(View view){
        if (view.getId() == View.NO_ID) {
            return;
        }
        // Replaces any delegate the view already had. Clicks reach it because View.performClick
        // sends a TYPE_VIEW_CLICKED accessibility event.
        view.setAccessibilityDelegate(accessibilityDelegate);
    }

    private View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate() {
        @Override
        public void sendAccessibilityEvent(View view, int eventType) {
            // Calling super first keeps normal accessibility delivery; the logging only adds to
            // it.
            super.sendAccessibilityEvent(view, eventType);

            if (eventType != AccessibilityEvent.TYPE_VIEW_CLICKED) {
                return;
            }

            String text = null;
            switch (view.getId()) {
                case R.id.record_start_or_pause:
                    if (status == 0) {
                        text = "录制";
                    } else {
                        text = "录制暂停";
                    }
                    break;
                case R.id.record_preview:
                    if (status == 3) {
                        text = "预览";
                    } else {
                        text = "预览暂停";
                    }
                    break;
                default:
                    text = pointNameMap.get(view.getId());
                    if (text == null && view instanceof TextView) {
                        text = ((TextView) view).getText().toString();
                    }
                    break;
            }

            // A null or empty label sends nothing, for example an unmapped view that is not a
            // TextView or has no text.
            if (TextUtils.isEmpty(text)) {
                return;
            }

            DataCollectionUtil.setBury(0, text);
        }
    };

    // -----------------------------------IRecorderDataChangeListener------------------------------------
    @Override
    public void onRecordStatusChange(int status) {
        this.status = status;
    }

    @Override
    public void onRecordStart(long startPosition, long endPosition, boolean isFullRecord,
                              boolean isCursorModeOnRecordOrPreview) {
        // Stored before the range check, so onCursorHide sees the mode even when nothing is
        // reported here. A start at or past the end, such as 500 to 500, logs no re-record.
        this.isCursorModeOnRecordOrPreview = isCursorModeOnRecordOrPreview;
        if (startPosition >= endPosition) {
            return;
        }
        if ((isCursorModeOnRecordOrPreview)) {
            DataCollectionUtil.setBury(0, "选区间重录");
        } else {
            DataCollectionUtil.setBury(0, "普通重录");
        }
    }

    @Override
    public void onPreviewStart(boolean isCursorModeOnRecordOrPreview) {
        this.isCursorModeOnRecordOrPreview = isCursorModeOnRecordOrPreview;
    }

    @Override
    public void onCursorHide(long savePointPosition, long endPointPosition) {
        if (!isCursorModeOnRecordOrPreview) {
            return;
        }
        // Cleared so that only the first cursor hide after a record or preview start reports a
        // duration. A save point of 2000 and an end point of 5000 log a duration of 3000.
        isCursorModeOnRecordOrPreview = false;

        long duration = endPointPosition - savePointPosition;
        try {
            DataCollectionUtil.setBury(1,
                    "有效选区间时长", new JSONObject().put("duration", duration).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartMaker() {
        startMakerTime = System.currentTimeMillis();
    }

    @Override
    public void onSaveCourse(int assembleDuration) {
        // Wall-clock time since onStartMaker; if that was never called, startMakerTime is 0 and
        // this value equals the current epoch milliseconds. This local value is stored under
        // makerDuration, while assembleDuration goes under courseDuration.
        long courseDuration = System.currentTimeMillis() - startMakerTime;
        JSONObject object = new JSONObject();
        try {
            object.put("courseDuration", assembleDuration);
            object.put("makerDuration", courseDuration);
            DataCollectionUtil.setBury(2, "录课成本",
                    object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

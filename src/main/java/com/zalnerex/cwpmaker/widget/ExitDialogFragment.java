/*
 * Shows a two-button confirmation dialog whose title, message, button texts and size are set
 * through setters before it is shown. onCreateView inflates the layout with no title bar and a
 * transparent window background, and hides the bottom navigation. It then looks up the views,
 * applies the stored texts and wires the buttons, and onResume sizes the window in dp. Button
 * clicks only notify the registered observer; they do not dismiss the dialog themselves.
 */
package com.zalnerex.cwpmaker.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.xh.common.util.other.Util;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.utils.DialogUtils;

public class ExitDialogFragment extends DialogFragment {

    private static final String TAG = "ExitDialogFragment";

    private View mParentView;
    private Button yes;
    private Button no;
    /**
     * Single observer: registering again replaces it, and while it is null both buttons do
     * nothing.
     */
    private ExitDialogFragment.ExitClickObserver mExitClickObserver;
    private TextView tvTitle;
    private String yesStr;
    private String noStr;
    private String title;
    private String messageStr;
    private TextView messageTv;

    /**
     * Window size in dp, applied on each resume; if never set, both stay 0.
     */
    private int widthInDp;
    private int heightInDp;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidthInDp(int widthInDp) {
        this.widthInDp = widthInDp;
    }

    public void setHeightInDp(int heightInDp) {
        this.heightInDp = heightInDp;
    }

    public void setYesStr(String yesStr) {
        this.yesStr = yesStr;
    }

    public void setNoStr(String noStr) {
        this.noStr = noStr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be removed before any content is added, so this runs ahead of
        // inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mParentView = inflater.inflate(R.layout.dialog_exit_layout, container);

        DialogUtils.hideBottomNav(getDialog());
        // Order matters: initData and initEvent use the views that initView looks up. Every setter
        // must be called before this point, because the texts are read only once, here.
        initView();
        initData();
        initEvent();

        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout(Util.dpToPx(widthInDp, getResources()), Util.dpToPx(heightInDp, getResources()));
        Util.initImmersionStatusBar(window);
    }

    private void initView() {
        tvTitle = mParentView.findViewById(R.id.tvTitle);
        yes = mParentView.findViewById(R.id.yes);
        no = mParentView.findViewById(R.id.no);
        messageTv = mParentView.findViewById(R.id.message);
    }

    private void initData() {
        // A null text leaves whatever the layout defines.
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }

        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }

        // A null or empty title hides the title view instead of leaving a blank gap.
        tvTitle.setVisibility(TextUtils.isEmpty(this.title) ? View.GONE : View.VISIBLE);
        tvTitle.setText(this.title == null ? "" : this.title);
    }

    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExitClickObserver != null) {
                    mExitClickObserver.onBtnYesClick();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExitClickObserver != null) {
                    mExitClickObserver.onBtnNoClick();
                }
            }
        });
    }

    public void setMessage(String message) {
        messageStr = message;
    }

    public void registerExitClickObserver(ExitDialogFragment.ExitClickObserver observer) {
        this.mExitClickObserver = observer;
    }

    public interface ExitClickObserver {
        void onBtnYesClick();

        void onBtnNoClick();
    }
}

/*
 * Dialog fragment with a message and yes/no buttons that forwards each button press to a
 * registered ExitClickObserver. onCreateView inflates the layout, finds the views, fills in the
 * message and wires the buttons in that order, and onResume fixes the window at 384 by 180 dp.
 * setMessage only takes effect if called before onCreateView, since the text is set once there.
 * The observer is read at each click, so it can be set or replaced at any time.
 */
package com.zalnerex.cwpmaker.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

public class ChooseResourceDialogFragment extends DialogFragment {

    private static final String TAG = "ExitDialogFragment";

    private String messageStr;
    private Button yes;
    private Button no;
    private TextView messageTv;
    private View mParentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the content is attached, since window features cannot be requested after
        // that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        mParentView = inflater.inflate(R.layout.dialog_choose_resource_layout, container);
        initView();
        initData();
        initEvent();
        DialogUtils.hideBottomNav(getDialog());
        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the fixed size is applied again each time the dialog comes
        // back.
        getDialog().getWindow().setLayout(Util.dpToPx(384, getResources()),
                Util.dpToPx(180, getResources()));
    }

    private void initView() {
        yes = mParentView.findViewById(R.id.yes);
        no = mParentView.findViewById(R.id.no);
        messageTv = mParentView.findViewById(R.id.message);
    }

    private void initData() {
        // A null message keeps whatever text the layout defines.
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }
    }

    private void initEvent() {

        // Neither button dismisses the dialog here; the observer decides what happens after a
        // press.
        yes.setOnClickListener(v -> {
            if (mExitClickObserver != null) {
                mExitClickObserver.onBtnYesClick();
            }
        });

        no.setOnClickListener(v -> {
            if (mExitClickObserver != null) {
                mExitClickObserver.onBtnNoClick();
            }
        });
    }

    public void setMessage(String messageStr) {
        this.messageStr = messageStr;
    }

    private ExitClickObserver mExitClickObserver;

    public void registerExitClickObserver(ExitClickObserver exitClickObserver) {
        this.mExitClickObserver = exitClickObserver;
    }

    public interface ExitClickObserver {

        void onBtnYesClick();

        void onBtnNoClick();
    }
}

/*
 * Builds a full-screen help dialog with a column of topic TextViews on the left and a scrolling
 * content frame, then shows one help page at a time in that frame. The constructor runs init,
 * which inflates the shell, sizes the window, makes this object the click listener of every topic
 * view and loads the main page. Each topic click resets the left-column backgrounds, highlights
 * the tapped view, scrolls to the top and swaps in that topic's layout, some of which then get
 * colored text ranges or inline check icons. cancel dismisses the dialog and drops the context and
 * dialog references.
 */
package com.zalnerex.cwpmaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xh.common.util.ImageUtils;
import com.xh.common.util.other.ScreenUtils;
import com.xh.common.util.other.Util;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.utils.DialogUtils;

/**
 * One instance is the shared OnClickListener for all 19 topic TextViews; onClick tells them apart
 * by view id.
 */
public class HelpCenterDialog implements View.OnClickListener {

    /**
     * Stays null when the context was null at construction and is set to null again by cancel;
     * show checks for that.
     */
    private Dialog dialog;
    private Context mContext;

    private ViewGroup root;


    private ScrollView svContent ;
    /**
     * Holds the current help page; onClick empties it before inflating the next one so only one
     * page is attached at a time.
     */
    private FrameLayout flContentRoot ;
    private ImageView ivClose;
    /**
     * Its direct TextView children are the ones clearBackground resets before a new highlight is
     * applied.
     */
    private LinearLayout llLeftRoot;

    private TextView tvHelpCenter0;
    private TextView tvHelp2Record;
    private TextView tvHelp3Toolbox;
    private TextView tvHelp21StartRecord;
    private TextView tvHelp22HowRerecord;
    private TextView tvHelp23Preview;
    private TextView tvHelp24Insert;
    private TextView tvHelp25Edit;
    private TextView tvHelp31Fold;
    private TextView tvHelp32Pen;
    private TextView tvHelp33MarkingPen;
    private TextView tvHelp34Eraser;
    private TextView tvHelp35Clear;
    private TextView tvHelp36Tool;
    private TextView tvHelp37SelectArea;
    private TextView tvHelp38InsertPicture;
    private TextView tvHelp39UndoRedo;
    private TextView tvHelp4Save;
    private TextView tvHelp5Quit;


    /**
     * Builds the whole dialog right away; a null context makes init return early, leaving the
     * dialog and every view field null.
     */
    public HelpCenterDialog(Context context) {
        mContext =  context;
        init();
    }

    /**
     * The Dialog must exist before setContentView and before its Window is sized, and views must
     * be looked up before listeners are attached; the main page is inflated last as the initial
     * content.
     */
    public void init(){
        if (this.mContext == null) return;
        View view = View.inflate(mContext, R.layout.dialog_help_center, null);
        DialogUtils.hideBottomNav(dialog = new Dialog(mContext, R.style.Dialog_FullScreen));
        dialog.setContentView(view);
        root = view.findViewById(R.id.fl_root);

        ivClose =  view.findViewById(R.id.iv_close);
        tvHelpCenter0 =  view.findViewById(R.id.tv_help_center_0);
        tvHelp2Record = view.findViewById(R.id.tv_help_2_record);
        tvHelp21StartRecord = view.findViewById(R.id.tv_help_2_1_start_record);
        tvHelp22HowRerecord = view.findViewById(R.id.tv_help_2_2_how_rerecord);
        tvHelp23Preview = view.findViewById(R.id.tv_help_2_3_preview);
        tvHelp24Insert = view.findViewById(R.id.tv_help_2_4_insert);
        tvHelp25Edit = view.findViewById(R.id.tv_help_2_5_edit);
        tvHelp3Toolbox = view.findViewById(R.id.tv_help_3_toolbox);
        tvHelp31Fold = view.findViewById(R.id.tv_help_3_1_fold);
        tvHelp32Pen = view.findViewById(R.id.tv_help_3_2_pen);
        tvHelp33MarkingPen = view.findViewById(R.id.tv_help_3_3_marking_pen);
        tvHelp34Eraser = view.findViewById(R.id.tv_help_3_4_eraser);
        tvHelp35Clear = view.findViewById(R.id.tv_help_3_5_clear);
        tvHelp36Tool = view.findViewById(R.id.tv_help_3_6_tool);
        tvHelp37SelectArea = view.findViewById(R.id.tv_help_3_7_select_area);
        tvHelp38InsertPicture = view.findViewById(R.id.tv_help_3_8_insert_picture);
        tvHelp39UndoRedo = view.findViewById(R.id.tv_help_3_9_undo_redo);

        tvHelp4Save = view.findViewById(R.id.tv_help_4_save);
        tvHelp5Quit = view.findViewById(R.id.tv_help_5_quit);

        flContentRoot = view.findViewById(R.id.fl_content_root);

        llLeftRoot = view.findViewById(R.id.ll_left_root);

        svContent = view.findViewById(R.id.sv_content);

        // The window is centered and sized to the screen width and to the second value returned by
        // ImageUtils.getDisplaySize, used here as the height.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        layoutParams.width = ScreenUtils.getScreenWidth(mContext) ;
        layoutParams.height = ImageUtils.getDisplaySize(mContext)[1];
        window.setAttributes(layoutParams);

        // The close icon goes through cancel rather than dialog.cancel alone, so the context and
        // dialog references are released too.
        ivClose.setOnClickListener(view1 -> {
            cancel();
        });
        dialog.setCanceledOnTouchOutside(false);

        tvHelpCenter0.setOnClickListener(this);
        tvHelp2Record.setOnClickListener(this);
        tvHelp21StartRecord.setOnClickListener(this);
        tvHelp22HowRerecord.setOnClickListener(this);
        tvHelp23Preview.setOnClickListener(this);
        tvHelp24Insert.setOnClickListener(this);
        tvHelp25Edit.setOnClickListener(this);
        tvHelp3Toolbox.setOnClickListener(this);
        tvHelp31Fold.setOnClickListener(this);
        tvHelp32Pen.setOnClickListener(this);
        tvHelp33MarkingPen.setOnClickListener(this);
        tvHelp34Eraser.setOnClickListener(this);
        tvHelp35Clear.setOnClickListener(this);
        tvHelp36Tool.setOnClickListener(this);
        tvHelp37SelectArea.setOnClickListener(this);
        tvHelp38InsertPicture.setOnClickListener(this);
        tvHelp39UndoRedo.setOnClickListener(this);
        tvHelp4Save.setOnClickListener(this);
        tvHelp5Quit.setOnClickListener(this);


        LayoutInflater.from(mContext).inflate(R.layout.layout_help_main, flContentRoot);

    }

    /**
     * Shows the dialog only while it exists, then applies Util.initImmersionStatusBar to its
     * window; any exception from either call is printed and swallowed.
     */
    public void show() {
        try {
            if (null != dialog) {
                dialog.show();
                Util.initImmersionStatusBar(dialog.getWindow());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Dismisses the dialog and clears the context, dialog and root fields, so this instance cannot
     * be shown again: a later show finds dialog null and does nothing.
     */
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
        this.mContext = null;
        dialog = null;
        root = null;
    }



    @Override
    public void onClick(View v) {
        clearBackground();
        if (v.getId() == R.id.tv_help_center_0) {
            v.setBackgroundResource(R.drawable.shape_help_center_left_selected);
        }else{
            v.setBackgroundColor(Color.parseColor("#E5E5E5"));
        }
        svContent.scrollTo(0,0);   // 每次换了视图跳回首页
        // inflate with a parent attaches the page to flContentRoot, so without this removal each
        // tap would stack another page under the previous one.
        flContentRoot.removeAllViews();
        switch (v.getId()) {
            case R.id.tv_help_2_1_start_record:
                // inflate with a non-null parent attaches the page and returns the parent itself,
                // so helpMain21 is flContentRoot and the later findViewById searches the page just
                // added.
                ViewGroup helpMain21 = (ViewGroup) LayoutInflater.from(this.mContext)
                        .inflate(R.layout.layout_help_2_1_start_record, flContentRoot);
                setUp_2_1_text(helpMain21);
                break;
            case R.id.tv_help_2_2_how_rerecord:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_2_2_how_rerecord, flContentRoot);
                break;
            case R.id.tv_help_2_3_preview:
                ViewGroup helpMain23 = (ViewGroup) LayoutInflater.from(this.mContext)
                        .inflate(R.layout.layout_help_2_3_preview, flContentRoot);
                setUp_2_3_text(helpMain23);
                break;
            case R.id.tv_help_2_4_insert:
                ViewGroup helpMain24 = (ViewGroup) LayoutInflater.from(this.mContext)
                        .inflate(R.layout.layout_help_2_4_insert, flContentRoot);
                setUp_2_4_text(helpMain24);
                break;
            case R.id.tv_help_2_5_edit:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_2_5_edit, flContentRoot);
                break;
            case R.id.tv_help_2_record:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_2_record, flContentRoot);
                break;
            case R.id.tv_help_3_1_fold:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_3_1_fold, flContentRoot);
                break;
            case R.id.tv_help_3_2_pen:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_3_2_pen, flContentRoot);
                break;
            case R.id.tv_help_3_3_marking_pen:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_3_3_marking_pen, flContentRoot);
                break;
            case R.id.tv_help_3_4_eraser:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_3_4_eraser, flContentRoot);
                break;
            case R.id.tv_help_3_5_clear:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_3_5_clear, flContentRoot);
                break;
            case R.id.tv_help_3_6_tool:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_3_6_tool, flContentRoot);
                break;
            case R.id.tv_help_3_7_select_area:
                ViewGroup helpMain37 = (ViewGroup) LayoutInflater.from(this.mContext)
                        .inflate(R.layout.layout_help_3_7_select_area, flContentRoot);
                setUp_3_7_text(helpMain37);
                break;
            case R.id.tv_help_3_8_insert_picture:
                ViewGroup helpMain38 = (ViewGroup) LayoutInflater.from(this.mContext)
                        .inflate(R.layout.layout_help_3_8_insert_picture, flContentRoot);
                setUp_3_8_text(helpMain38);
                break;
            case R.id.tv_help_3_9_undo_redo:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_3_9_undo_redo, flContentRoot);
                break;
            case R.id.tv_help_3_toolbox:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_3_toolbox, flContentRoot);
                break;
            case R.id.tv_help_4_save:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_4_save, flContentRoot);
                break;
            case R.id.tv_help_5_quit:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_5_quit, flContentRoot);
                break;
            case R.id.tv_help_center_0:
                LayoutInflater.from(mContext).inflate(R.layout.layout_help_main, flContentRoot);
                break;
            // All 19 registered views have their own case, so the default branch only covers ids
            // of views this object was never set on.
            default:
                break;
        }

    }


    /**
     * 清除左侧TextView的背景
     */
    private void clearBackground() {
        // Only direct children of the left column are visited and only TextViews are reset,
        // including the home topic, whose selected drawable is replaced by a transparent color.
        for (int i = 0; i < llLeftRoot.getChildCount(); i++) {
            View child = llLeftRoot.getChildAt(i);
            if (child instanceof TextView) {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    /**
     * Colors tv_help_2_1_content gray from character index 42 to the end; for a 60-character text,
     * indices 42 to 59 turn #999999 and the first 42 keep the layout color. The text must be at
     * least 42 characters long, or setSpan throws IndexOutOfBoundsException.
     */
    private void setUp_2_1_text(ViewGroup parent){
        TextView contentTV = parent.findViewById(R.id.tv_help_2_1_content);
        if(contentTV != null){
            String str = contentTV.getText().toString();
            SpannableString spannableStr = new SpannableString(str);
            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#999999"));
            spannableStr.setSpan(color, 42, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTV.setText(spannableStr);

        }
    }

    /**
     * Same treatment as setUp_2_1_text for tv_help_2_3_content, with the gray range starting at
     * index 39, so the text needs at least 39 characters.
     */
    private void setUp_2_3_text(ViewGroup parent){
        TextView contentTV = parent.findViewById(R.id.tv_help_2_3_content);
        if(contentTV != null){
            String str = contentTV.getText().toString();
            SpannableString spannableStr = new SpannableString(str);
            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#999999"));
            spannableStr.setSpan(color, 39, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentTV.setText(spannableStr);

        }
    }


    /**
     * Same gray-tail treatment for tv_help_2_4_2_content starting at index 24; a 30-character text
     * gets indices 24 to 29 grayed.
     */
    private void setUp_2_4_text(ViewGroup parent){
        TextView contentTV = parent.findViewById(R.id.tv_help_2_4_2_content);
        if(contentTV != null){
            String str = contentTV.getText().toString();
            SpannableString spannableStr = new SpannableString(str);
            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#999999"));
            spannableStr.setSpan(color, 24, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentTV.setText(spannableStr);

        }
    }



    /**
     * Puts the ic_help_check icon in place of one character in tv_help_3_7_content_2, content_3
     * and content_4, on passes 0, 1 and 2. The span covers [length-7, length-6), the seventh
     * character from the end; for a 20-character text that is index 13. A view that is not found
     * is skipped.
     */
    private void setUp_3_7_text(ViewGroup parent){

        TextView contentTV_2 = parent.findViewById(R.id.tv_help_3_7_content_2);
        // One Drawable instance is loaded and passed to all three CenterImageSpan objects.
        Drawable d = mContext.getResources().getDrawable(R.drawable.ic_help_check);

        int intrinsicWidth = d.getIntrinsicWidth();
        int intrinsicHeight = d.getIntrinsicHeight();
        // A freshly loaded drawable's bounds are empty, so they are set to its intrinsic size
        // before it is handed to the spans.
        d.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

        for(int i=0; i < 3; i++){
            if(i==1) contentTV_2 = parent.findViewById(R.id.tv_help_3_7_content_3);
            else if(i==2)  contentTV_2 = parent.findViewById(R.id.tv_help_3_7_content_4);

            if(contentTV_2 != null){
                String str = contentTV_2.getText().toString();
                SpannableString spannableStr = new SpannableString(str);
                CenterImageSpan span = new CenterImageSpan(d);
                spannableStr.setSpan(span, str.length()-7, str.length()-6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentTV_2.setText(spannableStr);

            }

        }



    }

    /**
     * Colors characters 5 through 32 of tv_help_3_8_content with #59D1AB (end index 33 is
     * exclusive); the text needs at least 33 characters.
     */
    private void setUp_3_8_text(ViewGroup parent){
        TextView contentTV_2 = parent.findViewById(R.id.tv_help_3_8_content);
        if(contentTV_2 != null){
            String str = contentTV_2.getText().toString();
            SpannableString spannableStr = new SpannableString(str);
            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#59D1AB"));
            spannableStr.setSpan(color, 5, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTV_2.setText(spannableStr);

        }

    }

}

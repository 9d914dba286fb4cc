/*
 * Starts the app as a device would and reports what it ends up showing. It builds the launcher
 * intent from the -Dextras property and follows each activity the previous one starts, letting the
 * main looper and worker threads run between checks. Once no new start has appeared for a while,
 * it prints the final activity's view tree and then each showing dialog of a DialogFragment. It
 * draws those dialogs onto a screenshot of the screen, each at its window's place, and writes the
 * PNG. main runs the test through JUnitCore and exits 1 on failure.
 */
package com.zalnerex.cwpmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric with the
 * extras given as -Dextras="key=value,key=value", follows the activities it starts until the screen
 * settles, prints that screen's state, then each dialog shown over it, and saves a screenshot to -Dshot
 * (default target/start.png).
 * Not a test: surefire runs it only when named (-Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        // Installs the shadow microphone and codecs before any activity starts, so audio work at
        // start finds them.
        MakerHost.feed();
        String extras = System.getProperty("extras", "");
        // "a=1,b=c=d" splits into the pairs "a=1" and "b=c=d", then at the first '=' of each,
        // giving [a, 1, b, c=d]; the limit of 2 keeps later '=' inside a value.
        Intent intent = MakerHost.launch(extras.isEmpty() ? new String[0]
                : Arrays.stream(extras.split(",")).flatMap(pair -> Arrays.stream(pair.split("=", 2))).toArray(String[]::new));
        // The class is loaded by the name in the intent's component, so whatever activity the
        // manifest marks as launcher is built.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Each round settles, then takes the next recorded start; the loop cannot stop before the
        // 22nd round (i = 21 with no start) and runs at most 100.
        for (int i = 0; i < 100; i++) {
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The newly started activity becomes the one reported; the earlier one stays as it
                // was left.
                activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                        .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } else if (i > 20) {
                break;
            }
        }
        // One more settle lets the last activity's posted work finish before it is printed.
        settle();
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root, 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // The dialogs shown over the screen, each where its window is placed (centred unless its gravity says otherwise).
        for (Fragment fragment : activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().getFragments() : Collections.<Fragment>emptyList()) {
            // Only DialogFragments whose dialog exists and is showing are reported; other
            // fragments are skipped.
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog == null || !dialog.isShowing()) {
                continue;
            }
            // The fragment's tag when it has one, otherwise its class name.
            System.out.println("dialog: " + (fragment.getTag() != null ? fragment.getTag() : fragment.getClass().getName()));
            View window = dialog.getWindow().getDecorView();
            print(window, 0);
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            Rect frame = new Rect();
            // Gravity.apply places the dialog's window inside the screen: a 400×300 window with
            // centre gravity and no offset on 1280×720 gets left 440, top 210.
            Gravity.apply(attributes.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, root.getWidth(), root.getHeight()), attributes.x, attributes.y, frame);
            // save and restore keep each dialog's translation from shifting the next one.
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        // The default path is relative to the working directory the command runs in.
        File shot = new File(System.getProperty("shot", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }

    /** Runs the main looper for a while in real time, so worker threads can post back. */
    private static void settle() throws InterruptedException {
        // Ten rounds, each moving the looper's clock 100 ms and sleeping 20 ms of real time: a
        // settle advances the clock 1 s in about 0.2 s of sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void print(View view, int depth) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that are not resource entries, such as ids
                // set in code; the number is printed then.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        line.append(" ").append(view.getWidth()).append("x").append(view.getHeight());
        // Text is shown only when non-empty, so bare TextViews stay short.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append("\"");
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            line.append(" url=").append(((WebView) view).getUrl());
        }
        if (!view.isEnabled()) {
            line.append(" disabled");
        }
        if (view.isSelected()) {
            line.append(" selected");
        }
        if (view instanceof ViewGroup) {
            line.append(" children=").append(((ViewGroup) view).getChildCount());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Children are printed depth-first, each one level deeper, so two spaces of indent per
            // level show the nesting.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + 1);
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

/*
 * Drives ActionDispatcher with hand-made action lists and logs, as strings, each call it makes on
 * the executor. renderCourseFrame(t) is expected to dispatch the actions whose time has passed
 * since the previous frame and never repeat one. The seek test replays the call order
 * MakerPresenter.seekToIndicator uses: close the open stroke, clear, reset, then preview up to the
 * new time. The model provider serves only the action list, and the audio provider reports the
 * playing field at speed 1.
 */
package com.xh.player.presenter;

import android.graphics.Bitmap;
import android.util.Pair;

import com.xh.player.action.base.BaseAction;
import com.xh.player.action.pdf.PDFStrokesAction;
import com.xh.player.action.ppt.PowerPointClearCanvasAction;
import com.xh.player.action.ppt.PowerPointPenAction;
import com.xh.player.action.ppt.PowerPointRevokeAction;
import com.xh.player.model.MouseAction;
import com.xh.player.ppt.PowerPointJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Replay: frames dispatch each action once its time has come, a seek replays up to the
 * new time, and an open stroke is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {

    /**
     * Call log in order, compared whole against the expected list, so an extra or missing call
     * fails.
     */
    private final List<String> calls = new ArrayList<>();
    private boolean playing;

    /**
     * A dynamic proxy stands in for each IActionExecutor method and logs the method name. It
     * appends "ACTION@time" when the first argument is a pen action, or "a,b" when there are two
     * arguments and the first is an Integer. Calls with other arguments appear by name alone, such
     * as "clearBlackBoard".
     */
    private final IActionExecutor executor = (IActionExecutor) Proxy.newProxyInstance(
            IActionExecutor.class.getClassLoader(), new Class<?>[]{IActionExecutor.class}, (proxy, method, args) -> {
                String call = method.getName();
                if (args != null && args[0] instanceof PowerPointPenAction) {
                    PowerPointPenAction pen = (PowerPointPenAction) args[0];
                    call += " " + pen.getAction() + "@" + pen.getTime();
                } else if (args != null && args.length == 2 && args[0] instanceof Integer) {
                    call += " " + args[0] + "," + args[1];
                }
                calls.add(call);
                return null;
            });

    /**
     * axisX is time/10 so each pen action can be told apart in the log; for example, time 100
     * gives the 10 seen in "drawPenMark 10,0".
     */
    private static PowerPointPenAction pen(MouseAction mouseAction, long time, int pptIndex) {
        PowerPointPenAction action = new PowerPointPenAction();
        action.setAction(mouseAction);
        action.setTime(time);
        action.setAxisX(time / 10f);
        action.setPptIndex(pptIndex);
        return action;
    }

    /**
     * The provider returns the given list, an empty background picture array and null index and
     * note paths.
     */
    private ActionDispatcher dispatcher(List<BaseAction> actions) {
        IActionModelProvider provider = new IActionModelProvider() {
            @Override
            public List<BaseAction> getAllActions() {
                return actions;
            }

            @Override
            public String getPptIndexFile() {
                return null;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Pair<Bitmap, int[]>[] getCwpBgPictures() {
                return new Pair[0];
            }

            @Override
            public String getStrokeActionNotePath(PDFStrokesAction action) {
                return null;
            }
        };
        IAudioPlayerStatusProvider audio = new IAudioPlayerStatusProvider() {
            @Override
            public boolean isPlaying() {
                return playing;
            }

            @Override
            public float getPlayerSpeed() {
                return 1f;
            }
        };
        return new ActionDispatcher(provider, executor, audio, null, new PowerPointJsInterface());
    }

    @Test
    public void framesDispatchEachActionOnceAtItsTime() {
        PowerPointClearCanvasAction clear = new PowerPointClearCanvasAction();
        clear.setAction(MouseAction.CLEAR_CANVAS);
        clear.setTime(400);
        PowerPointPenAction scroll = pen(MouseAction.WM_VSCROLL, 450, 0);
        scroll.setScrollY(700);
        List<BaseAction> actions = Arrays.asList(pen(MouseAction.LBUTTONDOWN, 100, 0),
                pen(MouseAction.MOUSEMOVE, 200, 0), pen(MouseAction.LBUTTONUP, 300, 0), clear, scroll);
        ActionDispatcher dispatcher = dispatcher(actions);
        playing = true;

        // A frame at 250 covers the actions at 100 and 200; the repeated frame at the same time
        // must log nothing new.
        dispatcher.renderCourseFrame(250);
        dispatcher.renderCourseFrame(250);
        assertEquals(Arrays.asList("drawAction LBUTTONDOWN@100", "drawPenMark 10,0",
                "drawAction MOUSEMOVE@200", "drawPenMark 20,0"), calls);

        calls.clear();
        // The jump to 1000 dispatches all remaining actions in list order. The clear is logged as
        // clearHandWritingView, and the scroll as actionScrollView with x 0 and its scrollY of
        // 700.
        dispatcher.renderCourseFrame(1000);
        assertEquals(Arrays.asList("drawAction LBUTTONUP@300", "drawPenMark 30,0", "clearHandWritingView",
                "actionScrollView 0,700"), calls);
    }

    @Test
    public void aSeekClosesTheOpenStrokeClearsAndReplaysUpToTheNewTime() {
        PowerPointRevokeAction revoke = new PowerPointRevokeAction();
        revoke.setAction(MouseAction.HANDWRITING_REVOKE);
        revoke.setTime(250);
        // The list is not time-sorted: the page-1 down at 150 comes last.
        List<BaseAction> actions = Arrays.asList(pen(MouseAction.LBUTTONDOWN, 100, 0),
                pen(MouseAction.MOUSEMOVE, 200, 0), revoke, pen(MouseAction.LBUTTONUP, 300, 0),
                pen(MouseAction.LBUTTONDOWN, 150, 1));
        ActionDispatcher dispatcher = dispatcher(actions);
        // After this frame the stroke is open: the down and the move are drawn, with no up yet.
        dispatcher.renderCourseFrame(200);
        calls.clear();

        // As MakerPresenter.seekToIndicator does
        dispatcher.repairMotionEventUp();
        // The repair has by now logged an LBUTTONUP stamped 200, the time of the last drawn move,
        // so the stroke is closed before clearCanvas(true) logs clearBlackBoard.
        dispatcher.clearCanvas(true);
        dispatcher.resetBaseActions();
        // Replays from the start up to 260: the down at 100, the move at 200 and the revoke at 250
        // run, while the up at 300 lies beyond. Replayed pen actions log drawAction without a
        // drawPenMark.
        dispatcher.previewBeforeActions(260);

        // The board is on page 0, so the page-1 stroke waits for its page
        assertEquals(Arrays.asList("drawAction LBUTTONUP@200", "clearBlackBoard", "drawAction LBUTTONDOWN@100",
                "drawAction MOUSEMOVE@200", "handWritingViewRevoke"), calls);
    }
}

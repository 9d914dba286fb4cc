/*
 * Checks that VideoPlayerActivity shows the title from its VideoPlayerNeedInfoBean, the total and
 * current time while playing, and that it finishes with a result once the video ends. The media
 * player is Robolectric's shadow, told that the file lasts 3000 ms. Time is moved forward on the
 * main looper in two steps: one to mid-play, one past the end.
 */
package com.zalnerex.cwpmaker.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.xh.common.constant.Setting;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.bean.VideoPlayerNeedInfoBean;
import com.zalnerex.cwpmaker.other.ui.impl.VideoPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VideoPlayerActivity plays the video its bean names and answers when it ends. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsTheVideoAndReturnsItsResultAtTheEnd() throws Exception {
        File video = tmp.newFile("clip.mp4");
        // Registers the empty file with ShadowMediaPlayer as lasting 3000 ms, with no preparation
        // delay, so the shadow player can report a duration without real media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(Setting.VIDEO_PLAYER_NEED_INFO_BEAN, new VideoPlayerNeedInfoBean(video.getAbsolutePath(), "Clip"))
                .putExtra(Setting.IF_PLAY_FINISHED_CONTINUE_PREVIEW, true);
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, start).setup().get();
        assertEquals("Clip", ((TextView) player.findViewById(R.id.title)).getText().toString());

        // After 1200 ms the current time shows 00:01, the whole seconds played, while the total
        // shows 3000 ms as 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("00:03", ((TextView) player.findViewById(R.id.total)).getText().toString());
        assertEquals("00:01", ((TextView) player.findViewById(R.id.current)).getText().toString());
        assertFalse(player.isFinishing());

        // Another 3 s brings the clock to 4200 ms, past the 3000 ms end, so the completion
        // handling has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isFinishing());
        assertEquals(VideoPlayerActivity.RESULT_CODE_WEB_PLAYER, shadowOf(player).getResultCode());
        // The flag given in the start intent comes back in the result intent.
        assertTrue(shadowOf(player).getResultIntent().getBooleanExtra(Setting.IF_PLAY_FINISHED_CONTINUE_PREVIEW, false));
    }
}

/*
 * Robolectric tests cover saving bitmaps and shown images as JPEG files, the states of the
 * AudioPlayer singleton, the WAV file AudioRecorder writes, and how WordWrapLayout places its
 * children in rows. Each test builds its own TransparentActivity. Saves and recording finish on
 * other threads, so the tests poll with Wait.until. The player tests release the singleton after
 * each use, because its state carries over between calls.
 */
package com.lorrovik.alib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.obtafen.wanyuanyun.Wait;

import com.lorrovik.alib.R;
import com.lorrovik.alib.base.TransparentActivity;
import com.lorrovik.alib.ui.simple.saveimg.SaveImageUtil;
import com.lorrovik.alib.utils.audio.play.AudioPlayer;
import com.lorrovik.alib.utils.audio.play.AudioState;
import com.lorrovik.alib.utils.audio.record.AudioRecorder;
import com.lorrovik.alib.views.WordWrapLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibTest {
    @Test
    public void savedImageIsAJpegAndAMissingBitmapFails() throws Exception {
        Activity activity = Robolectric.setupActivity(TransparentActivity.class);
        // utilcodex's provider starts it on a device; Robolectric starts no providers.
        com.blankj.utilcode.util.Utils.init(activity.getApplication());
        List<File> saved = new ArrayList<>();
        // The supplier provides the bitmap and the callback receives the saved file; the save
        // completes on another thread, so the test waits for the first file before starting the
        // second save.
        SaveImageUtil.saveBitmapToFile(activity, 80, () -> Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), saved::add);
        Wait.until(() -> saved.size() == 1);
        // A supplier returning null still gets exactly one callback, with a null file.
        SaveImageUtil.saveBitmapToFile(activity, 80, () -> null, saved::add);
        Wait.until(() -> saved.size() == 2);

        File jpeg = saved.get(0);
        assertTrue(jpeg.getPath().contains("/Thomas/images/") && jpeg.getName().endsWith(".jpg"));
        byte[] start = new byte[2];
        try (RandomAccessFile in = new RandomAccessFile(jpeg, "r")) {
            in.readFully(start);
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, start[0]);
        assertEquals((byte) 0xD8, start[1]);
        assertNull(saved.get(1));

        // A shown image's drawing cache is built on the UI thread, not on the saving thread.
        List<Thread> builders = new ArrayList<>();
        // Records the thread that builds the drawing cache, so the test can check it is the main
        // looper's thread.
        ImageView shown = new ImageView(activity) {
            @Override
            public void buildDrawingCache(boolean autoScale) {
                builders.add(Thread.currentThread());
                super.buildDrawingCache(autoScale);
            }
        };
        shown.setImageBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        // Without a layout the view has no size and nothing to draw.
        shown.layout(0, 0, 20, 10);
        SaveImageUtil.saveImageViewToFile(activity, shown);
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Looper.getMainLooper().getThread(), builders.get(0));
    }

    @Test
    public void playerGoesThroughItsStates() {
        Robolectric.setupActivity(TransparentActivity.class);
        String url = "http://127.0.0.1:9/voice.mp3";
        // Registers this URL with a 3000 ms duration and a 100 ms preparation delay; idling 200 ms
        // of main-looper time is enough to pass preparation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 100));
        List<MediaPlayer> prepared = new ArrayList<>();

        AudioPlayer.INS.init(url, prepared::add, null, (mp, what, extra) -> true);
        assertEquals(AudioState.PREPARING, AudioPlayer.INS.getStateFlag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(AudioState.PREPARED, AudioPlayer.INS.getStateFlag());
        assertEquals(1, prepared.size());
        assertEquals(3000, AudioPlayer.INS.getDuration());
        assertTrue(AudioPlayer.INS.play());

        AudioPlayer.INS.release();
        assertEquals(AudioState.NONE, AudioPlayer.INS.getStateFlag());
        // No media info is registered for this URL, so init ends in ERROR before it returns.
        AudioPlayer.INS.init("http://127.0.0.1:9/missing.mp3", null, null, null); // no such media
        assertEquals(AudioState.ERROR, AudioPlayer.INS.getStateFlag());
        AudioPlayer.INS.release();

        // An error outside the listed codes while preparing still ends preparation and is told.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener captures each new player's shadow, so the test can fire an error on
        // the player that init creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        List<Integer> errors = new ArrayList<>();
        AudioPlayer.INS.init(url, null, null, (mp, what, extra) -> errors.add(extra));
        players.get(0).invokeErrorListener(1, -5);
        assertEquals(AudioState.ERROR, AudioPlayer.INS.getStateFlag());
        assertEquals(-5, (int) errors.get(0));
        // Releasing resets the singleton to NONE, so the next init starts from a clean state.
        AudioPlayer.INS.release();
    }

    @Test
    public void recordingGetsAWavHeader() throws Exception {
        Activity activity = Robolectric.setupActivity(TransparentActivity.class);
        // Every read fills the whole buffer, so recording gets data without a microphone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return sizeInBytes;
            }
        });
        List<String> over = new ArrayList<>();
        AudioRecorder recorder = AudioRecorder.get().parent(activity.getCacheDir() + "/audio").name("memo").autoSave(true);

        // The test expects 1 from a fresh start and 3 from a start while already recording.
        assertEquals(1, recorder.start());
        assertEquals(3, recorder.start());
        // The pause lets the recording thread capture some buffers before stop.
        Thread.sleep(100);
        recorder.stop(over::add);
        Wait.until(() -> over.size() == 1);

        File wav = new File(over.get(0));
        assertEquals("memo.wav", wav.getName());
        byte[] header = new byte[44];
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            in.readFully(header);
        }
        // The standard 44-byte WAV header is little-endian: the RIFF size sits at offset 4,
        // channels at 22, sample rate at 24, byte rate at 28 and the data size at 40.
        ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
        assertEquals("WAVEfmt ", new String(header, 8, 8, "US-ASCII"));
        assertEquals(wav.length() - 8, fields.getInt(4));
        assertEquals(2, fields.getShort(22));
        assertEquals(44100, fields.getInt(24));
        assertEquals(88200, fields.getInt(28));
        assertEquals("data", new String(header, 36, 4, "US-ASCII"));
        assertEquals(wav.length() - 44, fields.getInt(40));

        // A folder that can't be made (here, under a file) fails start instead of recording nowhere.
        assertEquals(4, recorder.parent(wav.getPath() + "/audio").start());
    }

    private static View child(Activity activity, int width, int height) {
        // The child ignores the specs it is given and always measures to the fixed size.
        return new View(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(width, height);
            }
        };
    }

    @Test
    public void wordWrapLaysChildrenInRowsWithSpacingAndGravity() {
        Activity activity = Robolectric.setupActivity(TransparentActivity.class);
        // spacings sets a 10 px gap between children and between rows; row_gravity right|bottom
        // aligns each row to the right and each child to its row's bottom.
        WordWrapLayout layout = new WordWrapLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.spacings, "10px")
                .addAttribute(R.attr.row_gravity, "right|bottom")
                .build());
        layout.addView(child(activity, 100, 20));
        layout.addView(child(activity, 100, 40));
        layout.addView(child(activity, 150, 30));
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 300, layout.getMeasuredHeight());

        // With 300 px: 100 + 10 + 100 = 210 fits, but adding 10 + 150 gives 370, so the third
        // child wraps; the height is 40 + 10 + 30.
        assertEquals(40 + 10 + 30, layout.getMeasuredHeight());
        View first = layout.getChildAt(0);
        View second = layout.getChildAt(1);
        View third = layout.getChildAt(2);
        // Row one is 210 wide, so right gravity leaves 90 px and puts the children at 90 and 200;
        // the 20-high child sits at 40 − 20 = 20.
        assertEquals(90, first.getLeft());
        assertEquals(20, first.getTop());
        assertEquals(200, second.getLeft());
        assertEquals(0, second.getTop());
        // The wrapped child is 150 wide at the right edge, so its left is 300 − 150 = 150, and it
        // sits below row one plus the gap, at 40 + 10 = 50.
        assertEquals(150, third.getLeft());
        assertEquals(50, third.getTop());

        // Left padding is not content width, an exactly full row fits, and a gone child takes no room.
        WordWrapLayout padded = new WordWrapLayout(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.spacings, "10px").build());
        padded.setPadding(20, 0, 0, 0);
        padded.addView(child(activity, 100, 20));
        View gone = child(activity, 50, 20);
        gone.setVisibility(View.GONE);
        padded.addView(gone);
        padded.addView(child(activity, 90, 20));
        padded.addView(child(activity, 90, 20));
        // 320 minus the 20 px padding leaves 300, and 100 + 10 + 90 + 10 + 90 = 300 fills the row
        // exactly; the gone child is skipped, so everything stays on one 20-high row.
        padded.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        padded.layout(0, 0, 320, padded.getMeasuredHeight());
        assertEquals(20, padded.getMeasuredHeight());
        // With default gravity the children start after the padding: 20 + 100 + 10 = 130, then 130
        // + 90 + 10 = 230.
        assertEquals(130, padded.getChildAt(2).getLeft());
        assertEquals(230, padded.getChildAt(3).getLeft());
    }
}

/*
 * Fragment that trims a chosen video, with a layout built in code: a VideoView, a range label, two
 * SeekBars measured in milliseconds, and cancel and OK buttons. When the player is prepared, the
 * bars are sized to the duration and playback starts. Dragging a bar pauses the video, keeps start
 * at or before end, and seeks to that point. OK copies the range with MediaExtractor and
 * MediaMuxer into the cache directory, writes a cover JPEG, and returns both. Every exit finishes
 * the host activity.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;

import soldelia.forum.dto.TVideoFileInfo;
import soldelia.forum.ui.video.NeoK4LVideoTrimmerFragment;
import soldelia.forum.util.TUtil;

/**
 * Cuts a video before it is attached to a post: the video plays, two sliders choose where the
 * cut starts and ends, and "OK" writes that part to a new file (the whole video when nothing was
 * cut) and gives it back, with its first frame as the cover picture, to the post editor as
 * VideoCutActivity.RESULT_VIDEO_FILE_INFO (the editor takes no video without a cover). "Pick
 * again" goes back with VideoCutActivity.RESULT_CODE_REPICK.
 */
public class VideoCutFragment extends NeoK4LVideoTrimmerFragment {

    public static final String TAG = VideoCutFragment.class.getSimpleName();
    public static final String ARGS_VIDEO_FILE_INFO = "ARGS_VIDEO_FILE_INFO";

    /**
     * Holds the source video. It is null when the arguments lack it, and then onViewCreated goes
     * straight to finishWithRepick.
     */
    public TVideoFileInfo mVideoFileInfo;
    public VideoView mVideoView;
    public SeekBar mSbStart;
    public SeekBar mSbEnd;
    public TextView mTvRange;
    /**
     * Duration from the prepared MediaPlayer, in milliseconds. It stays 0 until onPrepared runs,
     * and while it is 0 finishWithCut skips cutting.
     */
    public int mDurationMs = 0;

    public static VideoCutFragment newInstance(TVideoFileInfo videoFileInfo) {
        VideoCutFragment fragment = new VideoCutFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_VIDEO_FILE_INFO, videoFileInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mVideoFileInfo = getArguments() != null ? (TVideoFileInfo) getArguments().getSerializable(ARGS_VIDEO_FILE_INFO) : null;

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        mVideoView = new VideoView(inflater.getContext());
        root.addView(mVideoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mTvRange = new TextView(inflater.getContext());
        root.addView(mTvRange);
        mSbStart = new SeekBar(inflater.getContext());
        mSbEnd = new SeekBar(inflater.getContext());
        root.addView(mSbStart);
        root.addView(mSbEnd);

        LinearLayout buttons = new LinearLayout(inflater.getContext());
        Button btnRepick = new Button(inflater.getContext());
        btnRepick.setText(R.string.xd_general_cancel);
        btnRepick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithRepick();
            }
        });
        Button btnDone = new Button(inflater.getContext());
        btnDone.setText(R.string.xd_general_ok);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCut();
            }
        });
        buttons.addView(btnRepick, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(btnDone, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a path there is nothing to play or cut, so the picker is asked to choose again.
        if (mVideoFileInfo == null || mVideoFileInfo.getFilePath() == null) {
            finishWithRepick();
            return;
        }
        mVideoView.setVideoPath(mVideoFileInfo.getFilePath());
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mDurationMs = mp.getDuration();
                onVideoPrepared();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoCompleted();
            }
        });
        // One listener serves both bars, and the seekBar argument tells them apart.
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled. The setProgress calls below and in onVideoPrepared
                // reach this callback with fromUser false, so they do not recurse.
                if (!fromUser) return;
                // The start never passes the end.
                if (seekBar == mSbStart && progress > mSbEnd.getProgress()) {
                    mSbStart.setProgress(mSbEnd.getProgress());
                } else if (seekBar == mSbEnd && progress < mSbStart.getProgress()) {
                    mSbEnd.setProgress(mSbStart.getProgress());
                }
                // Seeks to the bar's corrected progress, not the raw argument. For example, with
                // end at 5000 ms and start dragged to 6000, start snaps back to 5000 and the video
                // seeks there.
                mVideoView.seekTo(seekBar.getProgress());
                updateRangeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mVideoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mSbStart.setOnSeekBarChangeListener(rangeListener);
        mSbEnd.setOnSeekBarChangeListener(rangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) mVideoView.pause();
    }

    /**
     * By default the whole video is selected: start 0 and end at the duration, so a 65000 ms clip
     * reads 0:00 - 1:05.
     */
    @Override
    public void onVideoPrepared() {
        mSbStart.setMax(mDurationMs);
        mSbEnd.setMax(mDurationMs);
        mSbStart.setProgress(0);
        mSbEnd.setProgress(mDurationMs);
        updateRangeText();
        mVideoView.start();
    }

    @Override
    public void onVideoCompleted() {
        mVideoView.seekTo(mSbStart.getProgress());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithRepick();
            return true;
        }
        return false;
    }

    public final void updateRangeText() {
        mTvRange.setText(String.format(Locale.US, "%s - %s", formatTime(mSbStart.getProgress()), formatTime(mSbEnd.getProgress())));
    }

    /**
     * Truncates to whole seconds and leaves the minutes unpadded. For example, 125999 ms gives 125
     * s, shown as 2:05, and 3600000 ms gives 60:00.
     */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise the activity returns
     * RESULT_CODE_REPICK with no data and closes.
     */
    public final void finishWithRepick() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.setResult(VideoCutActivity.RESULT_CODE_REPICK);
        activity.finish();
    }

    public final void finishWithCut() {
        Activity activity = getActivity();
        if (activity == null || mVideoFileInfo == null) return;

        TVideoFileInfo result = mVideoFileInfo;
        // Both bar values are milliseconds. The 1000L below widens them to long before the
        // microsecond conversion.
        int startMs = mSbStart.getProgress();
        int endMs = mSbEnd.getProgress();
        // A cut happens only when the duration is known and the range is non-empty and differs
        // from the full video. With duration 60000, start 0 and end 60000 send the original file,
        // while start 5000 and end 20000 make a cut.
        if (mDurationMs > 0 && (startMs > 0 || endMs < mDurationMs) && endMs > startMs) {
            File out = new File(activity.getCacheDir(), "cut_" + System.currentTimeMillis() + ".mp4");
            try {
                cut(mVideoFileInfo.getFilePath(), out.getAbsolutePath(), startMs * 1000L, endMs * 1000L);
                result = new TVideoFileInfo();
                result.setFilePath(out.getAbsolutePath());
                result.setFileName(out.getName());
                result.setFromCamera(mVideoFileInfo.isFromCamera());
            } catch (IOException | RuntimeException e) {
                // The uncut video is sent when the cut fails.
                TUtil.printException(e);
            }
        }
        result.setDuration(endMs - startMs > 0 ? endMs - startMs : mDurationMs);
        // The cover comes from whichever file is returned, the cut one or the original. A null
        // path is stored when no frame could be written.
        result.setThumbPath(writeCover(result.getFilePath(), new File(activity.getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg")));

        Intent data = new Intent();
        data.putExtra(VideoCutActivity.RESULT_VIDEO_FILE_INFO, result);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /** Writes the video's first frame to the file as a JPEG; its path, or null when no frame can be read. */
    public static String writeCover(String videoPath, File cover) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            retriever.setDataSource(videoPath);
            // Asks for the frame at time 0 µs, the start of whichever file was passed in.
            Bitmap frame = retriever.getFrameAtTime(0);
            // JPEG quality is 90 of 100. A null frame and a failed compress both give null instead
            // of a path.
            return frame != null && frame.compress(Bitmap.CompressFormat.JPEG, 90, out) ? cover.getAbsolutePath() : null;
        } catch (IOException | RuntimeException e) {
            TUtil.printException(e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                TUtil.printException(e);
            }
        }
    }

    /**
     * Copies the samples of every track between startUs and endUs into a new MP4 file, without
     * re-encoding; the cut starts at the key frame before startUs.
     */
    public static void cut(String srcPath, String dstPath, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps extractor track indexes to muxer track indexes. Tracks that are neither video
            // nor audio are not selected and get no entry.
            HashMap<Integer, Integer> trackMap = new HashMap<>();
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE among the selected
            // tracks.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap.put(i, muxer.addTrack(format));
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            // All tracks must be added before start(), because MediaMuxer takes no addTrack
            // afterwards.
            muxer.start();
            // One seek moves every selected track back to the sync sample at or before startUs, so
            // the output can begin up to one key-frame interval early.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                // Stops at end of stream, where the size is negative, or at the first sample of
                // any track past endUs.
                if (info.size < 0 || extractor.getSampleTime() > endUs) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                // Only the sync flag is carried over, as the muxer's key-frame flag. Other sample
                // flags are dropped.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                Integer dstTrack = trackMap.get(extractor.getSampleTrackIndex());
                if (dstTrack != null) {
                    muxer.writeSampleData(dstTrack, buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}

// Stand-in for media.player.control.MediaPlayerController, written for this project: a process-wide
// player for one audio Uri on android.media.MediaPlayer. The play view starts and the pause view
// pauses playback (only the one that applies is visible); the seek bar shows the duration and the
// position (updated while playing) and seeks when dragged. prepare() prepares and starts playback;
// release() stops it and frees the player.
package media.player.control;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.IOException;

public class MediaPlayerController {

    private static final String TAG = "MediaPlayerController";
    private static final int UPDATE_INTERVAL_MS = 200;
    private static MediaPlayerController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared;
    private ImageView playView;
    private ImageView pauseView;
    private SeekBar seekBar;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && seekBar != null) {
                seekBar.setProgress(player.getCurrentPosition());
            }
            if (player != null && prepared && player.isPlaying()) {
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public static synchronized MediaPlayerController getInstance() {
        if (instance == null) {
            instance = new MediaPlayerController();
        }
        return instance;
    }

    public MediaPlayerController init(Context context, Uri uri) {
        release();
        player = new MediaPlayer();
        try {
            if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                player.setDataSource(uri.getPath());
            } else {
                player.setDataSource(context, uri);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot play " + uri, e);
            player.release();
            player = null;
            return this;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (seekBar != null) {
                    seekBar.setMax(mp.getDuration());
                }
                play();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updateViews();
            }
        });
        return this;
    }

    public MediaPlayerController setPlayView(ImageView playView) {
        this.playView = playView;
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        updateViews();
        return this;
    }

    public MediaPlayerController setPauseView(ImageView pauseView) {
        this.pauseView = pauseView;
        pauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        updateViews();
        return this;
    }

    public MediaPlayerController setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
        seekBar.setMax(player != null && prepared ? player.getDuration() : 0);
        seekBar.setProgress(player != null && prepared ? player.getCurrentPosition() : 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null && prepared) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return this;
    }

    public void prepare() {
        if (player != null && !prepared) {
            player.prepareAsync();
        }
    }

    public void release() {
        handler.removeCallbacks(updater);
        if (player != null) {
            if (prepared && player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        prepared = false;
        playView = null;
        pauseView = null;
        seekBar = null;
    }

    private void play() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(updater);
            handler.post(updater);
        }
        updateViews();
    }

    private void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(updater);
        updateViews();
    }

    private void updateViews() {
        boolean playing = player != null && prepared && player.isPlaying();
        if (playView != null) {
            playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseView != null) {
            pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }
}

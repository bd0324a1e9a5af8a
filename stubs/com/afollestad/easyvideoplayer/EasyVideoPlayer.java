// Stand-in for the EasyVideoPlayer library: a FrameLayout wrapping a plain VideoView.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class EasyVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private EasyVideoCallback callback;
    private Uri source;
    private boolean autoPlay, controlsDisabled;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSource(Uri source) {
        this.source = source;
        videoView.setVideoURI(source);
        if (callback != null) {
            callback.onPreparing(this);
        }
    }

    public Uri getSource() { return source; }

    public void disableControls() { controlsDisabled = true; }

    /**
     * The autoPlay flag is only stored; unlike the library, which starts playback once the video
     * is prepared, this stub never starts by itself.
     */
    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    public void setCallback(EasyVideoCallback callback) { this.callback = callback; }

    public void start() {
        videoView.start();
        if (callback != null) {
            callback.onStarted(this);
        }
    }

    public void pause() {
        videoView.pause();
        if (callback != null) {
            callback.onPaused(this);
        }
    }

    public boolean isPlaying() { return videoView.isPlaying(); }
}

/*
 * Hosts one MediaPlayer and draws its video into a full-size TextureView that this layout creates
 * itself. The player's listeners are attached only in onSurfaceTextureAvailable, so the surface
 * must exist before setVideoPath for the prepared callback to start playback.
 * setPlaybackController must be called before playback, since every callback calls the controller
 * without a null check. Status codes flow to the controller as 1 after a successful start, 2 when
 * start throws, and 3 on completion. Video size from the player and the size from onMeasure both
 * feed resizePlayerView, which aspect-fits the texture inside this view.
 */
package com.priveria.wisenetlife.android.activity.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.priveria.libs.hbird.util.LOG;

public class PlaybackPlayerView extends ConstraintLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "TempVideoActivity";
    private Context mContext;

    /**
     * Always null in this class; setVideoPath hands its path straight to the player instead.
     */
    private String video_uri = null;

    private TextureView tv;
    private Surface mSurface;
    private PlaybackController controller;
    private MediaPlayer mediaPlayer;

    /**
     * Mirrors the last code sent to the controller (1, 2 or 3); it is logged but never read to
     * make a decision.
     */
    private int playbackStatus;

    private int videoWidth;
    private int videoHeight;
    private int screenWidth;
    private int screenHeight;

    /**
     * Callback set the hosting screen implements; this view reports preparation start and end and
     * status codes, and forwards prev and next requests to it.
     */
    public interface PlaybackController {
        void setStatus(int status);
        void startPrepare();
        void stopPrepare();
        void next();
        void prev();
    }

    public PlaybackPlayerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PlaybackPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PlaybackPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // The player is created before the TextureView so it already exists when the surface
        // callback fires.
        mediaPlayer = new MediaPlayer();
        tv = new TextureView(mContext);
        ConstraintLayout.LayoutParams layoutParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        this.addView(tv, layoutParam);
        // Registers this view for surface callbacks; the player is wired up only when the surface
        // becomes available.
        tv.setSurfaceTextureListener(this);
    }

    public void releaseVideo() {
        if (mediaPlayer != null) {
            try {
                // Stop is guarded and its exceptions swallowed because stop throws
                // IllegalStateException in some player states; release still runs either way.
                if(mediaPlayer.isPlaying())mediaPlayer.stop();
            }catch(Exception e) {
                e.printStackTrace();
            }

            mediaPlayer.release();
        }
    }

    /**
     * Leaves the player stopped; playing again needs setVideoPath, which resets and prepares it
     * afresh.
     */
    public void stopVideo() {
        if (mediaPlayer != null) {
            try {
                if(mediaPlayer.isPlaying())mediaPlayer.stop();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            // Starts only if the player is not already running, then tells the controller that
            // preparation ended and playback status is 1.
            if(!mp.isPlaying()) {
                try {
                    LOG.d("Start Playback");
                    mp.start();
                    controller.stopPrepare();
                    controller.setStatus(1);
                    playbackStatus = 1;
                } catch (IllegalStateException e) {
                    controller.setStatus(2);
                    playbackStatus = 2;
                }
            }
        }
    };

    public void setVideoPath(String path) {
        try {
            if (mediaPlayer != null) {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                // reset returns the player to idle, which setDataSource requires, even when a
                // previous clip was prepared or completed.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                // Returns at once; playback begins later in mOnPreparedListener.onPrepared.
                mediaPlayer.prepareAsync();

                // Not reached when setDataSource or prepareAsync throws, so the controller is told
                // only about preparations that actually began.
                controller.startPrepare();
            }
        } catch (Exception e) {
            LOG.e(e.getMessage());
            e.printStackTrace();
        }
    }

    MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // The percentage, from 0 to 100, is only logged.
            LOG.d(percent);
        }
    };

    MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LOG.e("MediaPlayer.OnErrorListener", mp, what, extra);
            // Returning false tells MediaPlayer the error was not handled, so it goes on to call
            // the completion listener, which reports status 3.
            return false;
        }
    };

    public void setPlaybackController(PlaybackController controller) {
        this.controller = controller;
    }

    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // Stopping on completion means replay requires a new setVideoPath.
            mp.stop();
            controller.setStatus(3);
            playbackStatus = 3;
        }
    };

    MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;

            // A new video size is stored and the texture refitted at once.
            resizePlayerView();
        }
    };

    /**
     * Only forwards to the controller; this view does not track which clip is current.
     */
    public void setPrev() {
        controller.prev();
    }

    public void setNext() {
        controller.next();
    }

    boolean isStrechMode = false;

    /**
     * Status 1 resumes and 2 pauses; any other value does nothing, and neither playbackStatus nor
     * the controller is updated. The log shows the last stored status, not the requested one.
     */
    public void playerControll(int status) {
        LOG.d("[Playback] change Status : " + playbackStatus);
        if( status == 1 ) {
            mediaPlayer.start();
        } else if ( status == 2 ) {
            mediaPlayer.pause();
        }
    }


    /**
     * Runs the same start sequence as onPrepared, but on the player passed in rather than this
     * view's own and without an isPlaying check.
     */
    public void playCloud(MediaPlayer mediaPlayer) {
        try {
            LOG.d("Start Playback");
            mediaPlayer.start();
            controller.stopPrepare();
            controller.setStatus(1);
            playbackStatus = 1;
        } catch (IllegalStateException e) {
            controller.setStatus(2);
            playbackStatus = 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       // The sizes offered by the parent become the fit box for the video; resizePlayerView then
       // changes the texture's layout params, which requests another layout pass.
       screenWidth = MeasureSpec.getSize(widthMeasureSpec);
       screenHeight = MeasureSpec.getSize(heightMeasureSpec);

       LOG.d("LandMP4SizeError onMeasure ", screenWidth, screenHeight);

        resizePlayerView();
    }
    public void setStrechMode(boolean isStrechMode) {
        this.isStrechMode = isStrechMode;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (tv != null) {
            // Places the texture view at its measured, aspect-fit size, from this view's top-left corner.
            tv.layout(0, 0, tv.getMeasuredWidth(), 0 + tv.getMeasuredHeight());
            // Marks the texture view for a fresh layout and redraw after it is placed.
            tv.requestLayout();
            tv.postInvalidate();
            tv.forceLayout();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LOG.d("LandMP4SizeError onSurfaceTextureAvailable");
        // Refits with the sizes known so far before the player is bound to the new surface.
        resizePlayerView();
        try {
            // Every call below shares one try, so if setSurface throws, none of the listeners
            // after it are attached.
            mSurface = new Surface(surface);
            mediaPlayer.setSurface(mSurface);
            mediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
            mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
            mediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap(){
        if(tv != null){
            // TextureView.getBitmap copies the current frame, and returns null when no surface
            // texture is available yet.
            return tv.getBitmap();
        }
        return null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    LOG.d("LandMP4SizeError onSurfaceTextureSizeChanged");
    }

    /**
     * Returning true means TextureView releases the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            // The player is detached before the Surface wrapper is released so it stops drawing
            // into a surface that is about to go away.
            mediaPlayer.setSurface(null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void resizePlayerView() {
        // Before the player reports a size, both video dimensions are 0, so videoRatio is NaN; the
        // comparison is then false and the else branch yields width (int) NaN, which is 0.
        float videoRatio = (float) videoWidth / (float) videoHeight;
        float screenRatio = (float) screenWidth / (float) screenHeight;

        ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();

        // Example: video 1920x1080 (ratio 1.78) in a 1080x1920 box (ratio 0.56) takes this branch,
        // giving width 1080 and height 1080 / 1.78 = 607.
        if (videoRatio > screenRatio) {
            layoutParams.width = screenWidth;
            layoutParams.height = (int) ((float) screenWidth / videoRatio);
        } else {
            // Example: video 640x480 (ratio 1.33) in a 2000x1000 box (ratio 2.0) gives width 1.33
            // * 1000 = 1333 and height 1000.
            layoutParams.width = (int) (videoRatio * (float) screenHeight);
            layoutParams.height = screenHeight;
        }

        tv.setLayoutParams(layoutParams);
    }
}

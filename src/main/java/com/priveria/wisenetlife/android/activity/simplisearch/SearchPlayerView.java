/*
 * Plays a video URL into a TextureView inside a ConstraintLayout and reports state changes,
 * position, buffering and errors to an OnPlaybackListener. start() resets the MediaPlayer and
 * prepares asynchronously; onPrepared then starts playback unless a forced pause or stop has set
 * isForce. Every transition goes through setState, which notifies the listener, rewinds on the
 * idle-like states, and launches a ProgressThread on entering PLAY. The MediaPlayer renders only
 * after onSurfaceTextureAvailable attaches a Surface, and the texture is resized to the video's
 * aspect ratio whenever the measured size or the video size changes.
 */
package com.priveria.wisenetlife.android.activity.simplisearch;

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

public class SearchPlayerView  extends ConstraintLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {

    private OnPlaybackListener onPlaybackListener;
    /**
     * Volatile because ProgressThread reads it on its own thread to decide when to stop reporting.
     */
    private volatile PlaybackState playbackState = PlaybackState.IDLE;
    private MediaPlayer mediaPlayer;
    /**
     * Holds a 16:9 guess from onMeasure until onVideoSizeChanged replaces it with the real
     * dimensions.
     */
    private int videoWidth, videoHeight;
    private int screenWidth, screenHeight;
    private TextureView textureView;
    private Surface surface;
    private static final String TAG = "TempVideoActivity";
    private Context mContext;
    /**
     * Buffering percentages reach the listener only while this is true.
     */
    private boolean userBuffering = false;
    /**
     * When true, onPrepared leaves the prepared player unstarted; the force methods set or clear
     * it, and a new surface clears it.
     */
    boolean isForce = false;
    boolean isStrechMode = false;

    public SearchPlayerView(Context context) {
        super(context);
        init();
    }

    public SearchPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the view once per constructor: a full-size TextureView whose surface callbacks come
     * here, and a MediaPlayer wired to this view for every callback it raises.
     */
    private void init() {
        textureView  = new TextureView(getContext());
        addView(textureView,new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void setOnPlaybackListener(OnPlaybackListener onPlaybackListener) {
        this.onPlaybackListener = onPlaybackListener;
    }

    /**
     * The state goes to RELEASE first, so setState seeks to 0 and notifies the listener while the
     * player can still take calls.
     */
    public void release() {
        try {
            setState(PlaybackState.RELEASE);
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player is set to PAUSE before it actually pauses, so the listener hears PAUSE even if
     * pause() then throws.
     */
    public void pause() {
        try {
            setState(PlaybackState.PAUSE);
            seekTo(mediaPlayer.getCurrentPosition());
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks to an absolute position and restarts playback if it is not already playing.
     */
    public void move(int msec) {
        seekTo(msec);
        if( playbackState != PlaybackState.PLAY ) {
            resume();
        }
    }

    /**
     * Rewinds by msec from the current position, so 5000 at position 12000 restarts at 7000; the
     * state becomes PLAY before start() is tried.
     */
    public void resume(int msec) {
        try {
            setState(PlaybackState.PLAY);
            seekTo(mediaPlayer.getCurrentPosition() - msec);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State becomes PLAY only after start() succeeds; if start throws, the previous state is kept.
     */
    public void resume() {
        try {
            seekTo(mediaPlayer.getCurrentPosition());
            mediaPlayer.start();
            setState(PlaybackState.PLAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        setState(PlaybackState.STOP);
        seekTo(0);
        try{
            mediaPlayer.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Failures from a player in the wrong state are swallowed, so callers may seek in any state.
     */
    public void seekTo(int msec){
        try {
            mediaPlayer.seekTo(msec);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    public void resetForce(){
        isForce = false;
    }

    public void forceResume(){
        isForce = false;
        resume();
    }

    public void forcePause(){
        isForce = true;
        pause();
    }

    public void forceStop(){
        isForce = true;
        stop();
    }

    /**
     * Reset clears any earlier source so setDataSource is accepted; prepareAsync returns at once
     * and playback continues in onPrepared. Any failure here leaves the state at STOP.
     */
    public void start(String s) {
        try {
            if (mediaPlayer.isPlaying())
                stop();

            mediaPlayer.reset();
            mediaPlayer.setDataSource(s);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(PlaybackState.STOP);
        }
    }

    public PlaybackState getPlaybackState(){
        return playbackState;
    }

    /**
     * Plays again from the start without preparing the source again.
     */
    public void replay(){
        try{
            seekTo(0);
            mediaPlayer.start();
            setState(PlaybackState.PLAY);
        }catch(Exception e){
            setState(PlaybackState.STOP);
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Video size is assumed to be 16:9 of the measured width, so a width of 1080 gives 1080 x
        // 607 (9720 / 16, truncated).
        screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        screenHeight = MeasureSpec.getSize(heightMeasureSpec);

        videoWidth = screenWidth;
        videoHeight = screenWidth * 9 / 16;

        resizePlayerView();
    }

    public void setStrechMode(boolean isStrechMode) {
        this.isStrechMode = isStrechMode;
    }

    /**
     * After the base layout, the TextureView is laid out over the whole view area.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed,l,t,r,b);
        if(textureView != null) {
            textureView.layout(0,0,getWidth(),getHeight()+0);
            textureView.forceLayout();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        resizePlayerView();
        try {
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);

            // If a surface arrives while paused, the player is started and paused again so the
            // state ends as PAUSE with the new surface attached.
            switch (playbackState){
                case PAUSE:{
                    forceResume();
                    pause();
                }break;
            }

            isForce = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap() {
        if(textureView != null) {
            return textureView.getBitmap();
        }
        return null;
    }

    /**
     * Fits the video inside the view while keeping its aspect ratio. With a 1080 x 607 video in a
     * 1080 x 1920 view, videoRatio 1.78 exceeds screenRatio 0.56, so the texture becomes 1080 wide
     * and about 607 high.
     */
    private void resizePlayerView() {
        float videoRatio = (float)videoWidth / (float)videoHeight;
        float screenRatio = (float)screenWidth / (float)screenHeight;

        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        if(videoRatio > screenRatio) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoRatio);
        } else {
            lp.width = (int) ((float) screenHeight * videoRatio);
            lp.height = screenHeight;
        }
        textureView.setLayoutParams(lp);
        textureView.forceLayout();
    }

    private  void setState(PlaybackState state){
        // A repeated PLAY is ignored so a second ProgressThread is not started; every other
        // transition, repeats included, is applied and reported.
        if(playbackState == PlaybackState.PLAY && playbackState == state ){
            return;
        }
        playbackState = state;
        LOG.e("PLAYBACK","setState", playbackState.name());

        switch (playbackState){
            case PLAY:{
                new ProgressThread().start();
            }break;

            // These states rewind to 0; PAUSE and COMPLETION keep the current position.
            case PREPARED:
            case RELEASE:
            case STOP:
            case IDLE: {
                seekTo(0);
            }break;
        }

        if (onPlaybackListener != null) {
            onPlaybackListener.onStateChange(playbackState);
        }
    }

    private  void setError(int what){
        if(onPlaybackListener != null){
            onPlaybackListener.onError(what);
        }
    }

    private void setProgress(){
        if (onPlaybackListener != null) {
            onPlaybackListener.onProgress(mediaPlayer.getCurrentPosition());
        }
    }

    private  void setBuffering(int percentage){
        if(!userBuffering)
            return;

        if(onPlaybackListener != null){
            onPlaybackListener.onBuffering(percentage);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        setBuffering(i);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    /**
     * Returning true tells the TextureView it may release the SurfaceTexture; the Surface built
     * from it is released too and must be recreated in onSurfaceTextureAvailable.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setState(PlaybackState.COMPLETION);
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        LOG.e(what, extra);
        setState(PlaybackState.STOP);
        return true;
    }

    /**
     * PREPARED is always reported and rewinds to 0; playback then starts only when no forced pause
     * or stop is pending.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        setState(PlaybackState.PREPARED);

        try {
            if(isForce)
                return;

            mediaPlayer.start();
            setState(PlaybackState.PLAY);
        } catch (IllegalStateException e) {
            setState(PlaybackState.STOP);
            e.printStackTrace();
        }

    }

    public int getMax(){
        return mediaPlayer.getDuration();
    }

    /**
     * Replaces the 16:9 guess with the decoder's real frame size and refits the texture.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        resizePlayerView();
    }


    // Reports the playback position for as long as the player stays in the PLAY state.
    class ProgressThread extends Thread {
        @Override
        public void run() {
            // The loop ends when the state leaves PLAY or when getCurrentPosition throws
            // IllegalStateException after the player is stopped or released.
            while (playbackState == PlaybackState.PLAY) {
                try {
                    setProgress();
                } catch (IllegalStateException e) {
                    break;
                }
            }
        }
    }

}

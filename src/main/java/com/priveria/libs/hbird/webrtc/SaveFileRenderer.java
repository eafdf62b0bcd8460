package com.priveria.libs.hbird.webrtc;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.webrtc.io.OnRecodeListener;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Second renderer of the remote video, fed with the same frames as the screen. It tells the
 * player when the first frame arrives (onReady), keeps the last frame for captures (getBitmap) and,
 * between startRecord and stop, encodes the frames to H.264 in an MP4 file with MediaCodec and
 * MediaMuxer. Encoding runs on a thread of its own, so frames are never held up.
 */
public class SaveFileRenderer implements VideoRenderer.Callbacks {

    public interface OnRendererState {
        /**
         * The first frame arrived.
         */
        void onReady();

        /**
         * The renderer was released after frames had arrived.
         */
        void onReset();
    }

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int BIT_RATE = 2000000;
    private static final int I_FRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000;
    /**
     * A recording ends by itself after this many seconds.
     */
    private static final int MAX_RECORD_SECONDS = 300;

    private final int outWidth;
    private final int outHeight;
    private final int fps;
    private final OnRendererState onRendererState;

    /** Guards the fields below; frames come on the stream's thread, the rest on the main thread. */
    private final Object lock = new Object();
    private boolean isReady = false;
    private boolean isReleased = false;
    /** Last frame as packed I420 (Y, then U and V at half size). */
    private byte[] lastFrame;
    private int lastWidth;
    private int lastHeight;
    private int lastRotation;
    private Recorder recorder;

    /**
     * outputFile, view and sharedContext are not used: the file name comes with startRecord, and
     * frames are read from their I420 planes, which needs no EGL context.
     * @param outWidth  width of the recorded video (made even)
     * @param outHeight height of the recorded video (made even)
     * @param fps       frame rate of the recorded video; faster frames are skipped
     */
    public SaveFileRenderer(SurfaceViewRenderer view, String outputFile, int outWidth, int outHeight,
                            EglBase.Context sharedContext, int fps, OnRendererState onRendererState) throws IOException {
        this.outWidth = Math.max(2, outWidth & ~1);
        this.outHeight = Math.max(2, outHeight & ~1);
        this.fps = Math.max(1, fps);
        this.onRendererState = onRendererState;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        try {
            boolean first;
            Recorder rec;
            byte[] i420;
            int width = frame.width;
            int height = frame.height;
            synchronized (lock) {
                if (isReleased) {
                    return;
                }
                i420 = toI420(frame);
                if (i420 != null) {
                    lastFrame = i420;
                    lastWidth = width;
                    lastHeight = height;
                    lastRotation = frame.rotationDegree;
                }
                first = !isReady;
                isReady = true;
                rec = recorder;
            }
            if (first && onRendererState != null) {
                onRendererState.onReady();
            }
            if (rec != null && i420 != null) {
                rec.encode(i420, width, height, System.nanoTime());
            }
        } finally {
            VideoRenderer.renderFrameDone(frame);
        }
    }

    /**
     * Starts recording into filename. The listener gets onRecodeStart, onRecoding once a second
     * and onRecodeEnd(isOk, filename) at the end; a failure at any step ends the recording with
     * isOk false. A recording still running is stopped first.
     */
    public void startRecord(OnRecodeListener listener, String filename) throws IOException {
        stop(true);
        Recorder rec = new Recorder(listener, new File(filename).getAbsolutePath());
        synchronized (lock) {
            if (isReleased) {
                rec = null;
            } else {
                recorder = rec;
            }
        }
        if (rec == null) {
            listener.onRecodeEnd(false, filename);
            return;
        }
        rec.start();
    }

    /**
     * Ends the recording, if one runs: save true finishes the file, false throws it away.
     */
    public void stop(boolean save) {
        Recorder rec;
        synchronized (lock) {
            rec = recorder;
            recorder = null;
        }
        if (rec != null) {
            rec.stop(save);
        }
    }

    /**
     * Ends a recording (the file is kept) and ignores every later frame.
     */
    public void release() {
        boolean wasReady;
        synchronized (lock) {
            if (isReleased) {
                return;
            }
            isReleased = true;
            wasReady = isReady;
            lastFrame = null;
        }
        stop(true);
        if (wasReady && onRendererState != null) {
            onRendererState.onReset();
        }
    }

    /**
     * The last frame, upright, or null before the first frame and after release.
     */
    public Bitmap getBitmap() {
        byte[] i420;
        int width, height, rotation;
        synchronized (lock) {
            i420 = lastFrame;
            width = lastWidth;
            height = lastHeight;
            rotation = lastRotation;
        }
        if (i420 == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(toArgb(i420, width, height), width, height, Bitmap.Config.ARGB_8888);
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }

    /**
     * Copies the frame's planes (rows may be padded to their stride) into packed I420. Null for a
     * frame without planes.
     */
    private static byte[] toI420(VideoRenderer.I420Frame frame) {
        if (frame.yuvPlanes == null || frame.yuvStrides == null || frame.width <= 0 || frame.height <= 0) {
            return null;
        }
        int chromaWidth = (frame.width + 1) / 2;
        int chromaHeight = (frame.height + 1) / 2;
        byte[] out = new byte[frame.width * frame.height + 2 * chromaWidth * chromaHeight];
        int offset = 0;
        for (int p = 0; p < 3; p++) {
            int w = p == 0 ? frame.width : chromaWidth;
            int h = p == 0 ? frame.height : chromaHeight;
            ByteBuffer plane = frame.yuvPlanes[p].duplicate();
            int base = plane.position();
            for (int row = 0; row < h; row++) {
                plane.position(base + row * frame.yuvStrides[p]);
                plane.get(out, offset, w);
                offset += w;
            }
        }
        return out;
    }

    /**
     * I420 to ARGB pixels (BT.601, video range).
     */
    private static int[] toArgb(byte[] i420, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int uBase = width * height;
        int vBase = uBase + chromaWidth * ((height + 1) / 2);
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = (j / 2) * chromaWidth + i / 2;
                int y = Math.max(0, (i420[j * width + i] & 0xff) - 16) * 1192;
                int u = (i420[uBase + c] & 0xff) - 128;
                int v = (i420[vBase + c] & 0xff) - 128;
                int r = clamp((y + 1634 * v) >> 10);
                int g = clamp((y - 833 * v - 400 * u) >> 10);
                int b = clamp((y + 2066 * u) >> 10);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /**
     * Nearest-neighbour scaling of packed I420 to outWidth x outHeight.
     */
    private byte[] scale(byte[] i420, int width, int height) {
        if (width == outWidth && height == outHeight) {
            return i420;
        }
        byte[] out = new byte[outWidth * outHeight * 3 / 2];
        int inOffset = 0;
        int outOffset = 0;
        for (int p = 0; p < 3; p++) {
            int inW = p == 0 ? width : (width + 1) / 2;
            int inH = p == 0 ? height : (height + 1) / 2;
            int outW = p == 0 ? outWidth : outWidth / 2;
            int outH = p == 0 ? outHeight : outHeight / 2;
            for (int j = 0; j < outH; j++) {
                int row = inOffset + (j * inH / outH) * inW;
                for (int i = 0; i < outW; i++) {
                    out[outOffset++] = i420[row + i * inW / outW];
                }
            }
            inOffset += inW * inH;
        }
        return out;
    }

    /**
     * One recording. The codec and the muxer are used only on the recorder's own thread.
     */
    private class Recorder {
        private final OnRecodeListener listener;
        private final String path;
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final long frameIntervalNanos = 1000000000L / fps;

        private MediaCodec codec;
        private MediaMuxer muxer;
        private int track = -1;
        private boolean muxerStarted = false;
        private boolean samplesWritten = false;
        private boolean ended = false;
        private long startNanos = -1;
        /** Arrival time of the last frame taken (frame thread only). */
        private long lastFrameNanos = -1;
        private int reportedSecond = -1;

        Recorder(OnRecodeListener listener, String path) {
            this.listener = listener;
            this.path = path;
        }

        void start() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, outWidth, outHeight);
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
                        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
                        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
                        codec = MediaCodec.createEncoderByType(MIME_TYPE);
                        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        codec.start();
                        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    } catch (Exception e) {
                        LOG.e("record start failed", path, e);
                        finish(false);
                        return;
                    }
                    listener.onRecodeStart();
                }
            });
        }

        /**
         * Called on the frame thread; frames closer than one frame interval (with some slack) to
         * the last taken one are skipped.
         */
        void encode(final byte[] i420, final int width, final int height, final long nanos) {
            if (lastFrameNanos >= 0 && nanos - lastFrameNanos < frameIntervalNanos * 3 / 4) {
                return;
            }
            lastFrameNanos = nanos;
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        encodeFrame(scale(i420, width, height), nanos);
                    }
                });
            } catch (Exception ignored) {
                // the recording has just ended
            }
        }

        void stop(final boolean save) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        finish(save);
                    }
                });
            } catch (Exception ignored) {
                // already ended
            }
        }

        private void encodeFrame(byte[] frame, long nanos) {
            if (ended) {
                return;
            }
            try {
                if (startNanos < 0) {
                    startNanos = nanos;
                }
                long ptsUs = (nanos - startNanos) / 1000;
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    fillInput(index, frame);
                    codec.queueInputBuffer(index, 0, frame.length, ptsUs, 0);
                }
                drain(false);

                int second = (int) (ptsUs / 1000000);
                if (second != reportedSecond) {
                    reportedSecond = second;
                    listener.onRecoding(second, MAX_RECORD_SECONDS);
                }
                if (second >= MAX_RECORD_SECONDS) {
                    synchronized (lock) {
                        if (recorder == this) {
                            recorder = null;
                        }
                    }
                    finish(true);
                }
            } catch (Exception e) {
                LOG.e("record failed", path, e);
                synchronized (lock) {
                    if (recorder == this) {
                        recorder = null;
                    }
                }
                finish(false);
            }
        }

        /**
         * Writes the frame through the codec's Image (which knows the codec's layout), or packed
         * I420 into its buffer where there is no Image.
         */
        private void fillInput(int index, byte[] frame) {
            Image image = codec.getInputImage(index);
            if (image == null) {
                ByteBuffer buffer = codec.getInputBuffer(index);
                buffer.clear();
                buffer.put(frame);
                return;
            }
            Image.Plane[] planes = image.getPlanes();
            int offset = 0;
            for (int p = 0; p < 3; p++) {
                int w = p == 0 ? outWidth : outWidth / 2;
                int h = p == 0 ? outHeight : outHeight / 2;
                ByteBuffer buffer = planes[p].getBuffer();
                int rowStride = planes[p].getRowStride();
                int pixelStride = planes[p].getPixelStride();
                for (int j = 0; j < h; j++) {
                    for (int i = 0; i < w; i++) {
                        buffer.put(j * rowStride + i * pixelStride, frame[offset++]);
                    }
                }
            }
        }

        /**
         * Moves the encoded output to the muxer; at the end of the stream waits until the codec
         * has given out everything.
         */
        private void drain(boolean endOfStream) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int waits = 0;
            while (true) {
                int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!endOfStream || ++waits > 100) {
                        return;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (index >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // already in the output format given to the muxer
                        info.size = 0;
                    }
                    if (info.size > 0 && muxerStarted && data != null) {
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        muxer.writeSampleData(track, data, info);
                        samplesWritten = true;
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        }

        /**
         * Ends the stream, closes codec and muxer and reports once. A file without frames, or one
         * not saved, is deleted.
         */
        private void finish(boolean save) {
            if (ended) {
                return;
            }
            ended = true;
            boolean isOk = save;
            try {
                if (codec != null && save) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        long ptsUs = startNanos < 0 ? 0 : (System.nanoTime() - startNanos) / 1000;
                        codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                    drain(true);
                }
            } catch (Exception e) {
                LOG.e("record end failed", path, e);
                isOk = false;
            }
            try {
                if (codec != null) {
                    codec.stop();
                }
            } catch (Exception e) {
                LOG.e("codec release failed", e);
            } finally {
                if (codec != null) {
                    codec.release();
                }
            }
            try {
                if (muxer != null) {
                    if (muxerStarted) {
                        muxer.stop();
                    }
                }
            } catch (Exception e) {
                LOG.e("muxer stop failed", path, e);
                isOk = false;
            } finally {
                if (muxer != null) {
                    muxer.release();
                }
            }
            isOk = isOk && samplesWritten;
            if (!isOk) {
                new File(path).delete();
            }
            executor.shutdown();
            listener.onRecodeEnd(isOk, path);
        }
    }
}

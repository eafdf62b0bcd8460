// Stand-in for the WebRTC library (org.webrtc): pure Java, no native code; video frames are generated.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// A remote video track. Its frames are made here: a moving diagonal gradient, FPS frames a second,
// each renderer getting its own copy, until the track is disposed; none are sent while disabled.
public class VideoTrack extends MediaStreamTrack {
    static final int WIDTH = 640;
    static final int HEIGHT = 360;
    static final int FPS = 5;

    private final List<VideoRenderer> renderers = new CopyOnWriteArrayList<>();
    private Thread generator;
    private volatile boolean disposed;
    volatile int framesSent;
    volatile long lastFrameTime;

    VideoTrack(String id) {
        super(id);
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
        start();
    }

    private synchronized void start() {
        if (generator != null || disposed) {
            return;
        }
        generator = new Thread(new Runnable() {
            @Override
            public void run() {
                int n = 0;
                while (!disposed) {
                    try {
                        Thread.sleep(1000 / FPS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (disposed || !enabled) {
                        continue;
                    }
                    for (VideoRenderer renderer : renderers) {
                        renderer.callbacks.renderFrame(makeFrame(n));
                    }
                    framesSent++;
                    lastFrameTime = System.currentTimeMillis();
                    n++;
                }
            }
        }, "VideoTrack-" + id);
        generator.setDaemon(true);
        generator.start();
    }

    void dispose() {
        disposed = true;
        renderers.clear();
    }

    // Frame rate over the last second, as the stats report it: 0 once frames stop.
    int currentFrameRate() {
        return (!disposed && enabled && System.currentTimeMillis() - lastFrameTime < 1000) ? FPS : 0;
    }

    private static VideoRenderer.I420Frame makeFrame(int n) {
        int cw = WIDTH / 2;
        int ch = HEIGHT / 2;
        ByteBuffer y = ByteBuffer.allocate(WIDTH * HEIGHT);
        ByteBuffer u = ByteBuffer.allocate(cw * ch);
        ByteBuffer v = ByteBuffer.allocate(cw * ch);
        int shift = n * 8;
        for (int row = 0; row < HEIGHT; row++) {
            for (int col = 0; col < WIDTH; col++) {
                int t = (col + row + shift) % 512;
                y.put((byte) (16 + (t < 256 ? t : 511 - t) * 219 / 255));
            }
        }
        for (int row = 0; row < ch; row++) {
            for (int col = 0; col < cw; col++) {
                u.put((byte) (96 + col * 64 / cw));
                v.put((byte) (160 - row * 64 / ch));
            }
        }
        y.flip();
        u.flip();
        v.flip();
        return new VideoRenderer.I420Frame(WIDTH, HEIGHT, 0, new int[] {WIDTH, cw, cw}, new ByteBuffer[] {y, u, v});
    }
}

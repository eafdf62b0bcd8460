// Stands in for the cloud storage's media files: small MP4 clips and PNG thumbnails made in code.
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.imageio.ImageIO;

final class Media {

    private Media() {
    }

    /** An ISO base media file: ftyp, moov/mvhd with the clip's duration, and an mdat of 4 KiB per second. */
    static byte[] mp4(long seed, int seconds) {
        byte[] data = new byte[4096 * Math.max(1, seconds)];
        new Random(seed).nextBytes(data);
        ByteBuffer b = ByteBuffer.allocate(32 + 108 + 8 + 8 + data.length);
        // ftyp
        b.putInt(32).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200)
                .put(ascii("isom")).put(ascii("iso2")).put(ascii("avc1")).put(ascii("mp41"));
        // moov with one mvhd (version 0)
        b.putInt(8 + 108).put(ascii("moov"));
        b.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000)
                .putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            b.putInt(m);
        }
        b.put(new byte[24]).putInt(2);
        // mdat
        b.putInt(8 + data.length).put(ascii("mdat")).put(data);
        return b.array();
    }

    /** A 160x90 picture: a colour from the seed with a lighter band whose place depends on it too. */
    static byte[] png(long seed) {
        Random r = new Random(seed);
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Color base = new Color(40 + r.nextInt(150), 40 + r.nextInt(150), 40 + r.nextInt(150));
        int band = r.nextInt(120);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 160; x++) {
                img.setRGB(x, y, (x >= band && x < band + 40 && y > 30 && y < 80 ? base.brighter().brighter() : base).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}

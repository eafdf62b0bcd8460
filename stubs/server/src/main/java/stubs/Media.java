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
        // The moov box holds only an mvhd and no trak, and the mdat is filled with seeded random
        // bytes, so a reader of this ISO media file gets the clip's duration but no track or
        // decodable video, unlike a recorded clip.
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

    /** A PDF 1.4 file with one page per line of text (Helvetica), with a correct cross-reference table. */
    static byte[] pdf(String... pages) {
        int n = pages.length;
        java.util.List<String> objects = new java.util.ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + n + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < n; i++) {
            String text = "BT /F1 18 Tf 72 720 Td (" + pages[i].replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}

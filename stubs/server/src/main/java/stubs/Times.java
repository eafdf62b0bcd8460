// Time formats the cloud and the cameras use on the wire (local wall-clock time, or UTC when a "Z" follows).
package stubs;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

final class Times {

    static final DateTimeFormatter CLOUD = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DEVICE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private Times() {
    }

    /** "yyyy-MM-ddTHH:mm:ss[.SSS]", "yyyy-MM-dd HH:mm:ss[.SSS]" (local) or "...Z" (UTC); null if unreadable. */
    static Instant parse(String s) {
        if (s == null || s.trim().length() < 19) {
            return null;
        }
        s = s.trim();
        try {
            LocalDateTime t = LocalDateTime.parse(s.substring(0, 19).replace(' ', 'T'));
            return s.endsWith("Z") ? t.atZone(ZoneId.of("UTC")).toInstant() : t.atZone(ZoneId.systemDefault()).toInstant();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String cloud(Instant t) {
        return CLOUD.format(t.atZone(ZoneId.systemDefault()));
    }

    static String device(Instant t) {
        return DEVICE.format(t.atZone(ZoneId.systemDefault()));
    }

    static String day(Instant t) {
        return DAY.format(t.atZone(ZoneId.systemDefault()));
    }
}

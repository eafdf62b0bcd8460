package com.priveria.libs.hbird.io;

/**
 * Kind of a saved file: its MIME type (to open it from the notification) and its notification id.
 * A failed recording is posted with getId() + 1, so ids are kept 10 apart.
 */
public enum DownloadType {
    MP4("video/mp4", 1000),
    PNG("image/png", 1010);

    private final String type;
    private final int id;

    DownloadType(String type, int id) {
        this.type = type;
        this.id = id;
    }

    /**
     * MIME type of the file.
     */
    public String getType() {
        return type;
    }

    /**
     * Notification id of this kind of file.
     */
    public int getId() {
        return id;
    }
}

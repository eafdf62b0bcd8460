/*
 * One SimpliSearch result: video id, confidence, device, channel, time, thumbnail and image id. It
 * implements Parcelable so Android can pass it between components; writeToParcel writes the fields
 * and the Parcel constructor, reached through CREATOR, reads them back in the same sequence.
 */
package com.priveria.libs.hbird.device.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpliSearchInfo implements Parcelable {

    public long evideoId;
    public int confidence;
    public String deviceId;
    public int channelNum;
    public String videoTime;
    public String thumbnail;
    public String imageId;

    /**
     * The channel comes in as a string and is parsed, e.g. "3" becomes 3; a non-numeric or null
     * string makes Integer.parseInt throw NumberFormatException.
     */
    public SimpliSearchInfo(long evideoId, int confidence, String deviceId, String channelNum, String videoTime, String thumbnail, String imageId) {
        this.evideoId = evideoId;
        this.confidence = confidence;
        this.deviceId = deviceId;
        this.channelNum = Integer.parseInt(channelNum);
        this.videoTime = videoTime;
        this.thumbnail = thumbnail;
        this.imageId = imageId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    protected SimpliSearchInfo(Parcel in) {
        evideoId = in.readLong();
        confidence = in.readInt();
        deviceId = in.readString();
        channelNum = in.readInt();
        videoTime = in.readString();
        thumbnail = in.readString();
        imageId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(evideoId);
        dest.writeInt(confidence);
        dest.writeString(deviceId);
        dest.writeInt(channelNum);
        dest.writeString(videoTime);
        dest.writeString(thumbnail);
        dest.writeString(imageId);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object carries no file descriptors.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays of them from a Parcel.
     */
    public static final Creator<SimpliSearchInfo> CREATOR = new Creator<SimpliSearchInfo>() {
        @Override
        public SimpliSearchInfo createFromParcel(Parcel in) {
            return new SimpliSearchInfo(in);
        }

        @Override
        public SimpliSearchInfo[] newArray(int size) {
            return new SimpliSearchInfo[size];
        }
    };
}

/*
 * Pairs an ImageParams with a mutable ticked flag and makes the pair a Parcelable. The image is
 * written as a nested parcelable, then the flag as one byte.
 */
package com.welbefen.kit.meetkit.xylink.share.imageselector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture picked for sharing in the meeting, and whether it is still ticked.
 */
public class ContentImageParams implements Parcelable {

    private final ImageParams imageParams;
    private boolean checked;

    public ContentImageParams(ImageParams imageParams, boolean checked) {
        this.imageParams = imageParams;
        this.checked = checked;
    }

    protected ContentImageParams(Parcel in) {
        // Reads in the order writeToParcel writes; ImageParams' class loader is needed to rebuild
        // the nested object.
        imageParams = in.readParcelable(ImageParams.class.getClassLoader());
        checked = in.readByte() != 0;
    }

    public ImageParams getImageParams() {
        return imageParams;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(imageParams, flags);
        // Writes 1 or 0; the reader takes any non-zero byte as true.
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0: no special objects such as file descriptors.
        return 0;
    }

    public static final Creator<ContentImageParams> CREATOR = new Creator<ContentImageParams>() {
        @Override
        public ContentImageParams createFromParcel(Parcel in) {
            return new ContentImageParams(in);
        }

        @Override
        public ContentImageParams[] newArray(int size) {
            return new ContentImageParams[size];
        }
    };
}

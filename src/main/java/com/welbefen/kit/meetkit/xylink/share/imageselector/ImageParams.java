/*
 * Immutable description of one image: width, height, file path, orientation and MIME type, as
 * filled in by the chooser's MediaStore query. It travels between activities as a Parcelable, so
 * lists of it can be put into intent extras.
 */
package com.welbefen.kit.meetkit.xylink.share.imageselector;

import android.os.Parcel;
import android.os.Parcelable;

import com.welbefen.kit.meetkit.xylink.annotation.Resource;

public class ImageParams implements Resource, Parcelable {

    public final int w;
    public final int h;
    public final String path;
    public final int orientation;
    public final String type;

    public ImageParams(int w, int h, String path, int orientation, String type) {
        this.w = w;
        this.h = h;
        this.path = path;
        this.orientation = orientation;
        this.type = type;
    }


    @Override
    public String toString() {
        return "ImageParams{" +
                "w=" + w +
                ", h=" + h +
                ", path='" + path + '\'' +
                ", orientation=" + orientation +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes into the parcel in one serialized form, and createFromParcel reads
        // it back with a cast, so each field is never written on its own.
        dest.writeSerializable(this);
    }

    public static final Creator<ImageParams> CREATOR = new Creator<ImageParams>() {
        @Override
        public ImageParams createFromParcel(Parcel source) {
            return (ImageParams) source.readSerializable();
        }

        @Override
        public ImageParams[] newArray(int size) {
            return new ImageParams[size];
        }
    };

    /**
     * Every instance returns 0, so this id cannot tell two images apart.
     */
    @Override
    public long getId() {
        return 0;
    }

}

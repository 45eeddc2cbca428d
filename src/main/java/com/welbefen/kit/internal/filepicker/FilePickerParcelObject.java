/*
 * Carries a file selection between activities as a Parcelable. It holds four parallel string
 * lists, one image and one video flag array, a count, and optional extra info, a byte total and
 * drive fields. writeToParcel and the private Parcel constructor must handle the fields in exactly
 * the same order.
 */
package com.welbefen.kit.internal.filepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilePickerParcelObject implements Parcelable {
    public List<String> filePaths = new ArrayList<String>();
    public List<String> fileNames = new ArrayList<String>();
    public List<String> fileTypes = new ArrayList<String>();
    public List<String> fileUrls = new ArrayList<String>();

    public int count = 0;
    public boolean[] imageFlags = null;
    public boolean[] videoFlags = null;
    public String extraInfo;
    public long totalSize;
    /** For files picked from the cloud drive: the drive's id and the version of the picked files. */
    public String panId;
    public long panVersionId;

    /**
     * Stores the caller's list and array references as they are, so later changes by the caller
     * show through.
     */
    public FilePickerParcelObject(List<String> filePaths, List<String> fileNames, List<String> fileTypes,
                                  List<String> fileUrls, boolean[] imageFlags, boolean[] videoFlags, int count,
                                  String extraInfo, long totalSize) {
        this.filePaths = filePaths;
        this.fileNames = fileNames;
        this.fileTypes = fileTypes;
        this.fileUrls = fileUrls;
        this.imageFlags = imageFlags;
        this.videoFlags = videoFlags;
        this.count = count;
        this.extraInfo = extraInfo;
        this.totalSize = totalSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(filePaths);
        dest.writeStringList(fileNames);
        dest.writeStringList(fileTypes);
        dest.writeStringList(fileUrls);
        dest.writeInt(count);
        dest.writeBooleanArray(imageFlags);
        dest.writeBooleanArray(videoFlags);
        dest.writeString(extraInfo);
        dest.writeLong(totalSize);
        dest.writeString(panId);
        dest.writeLong(panVersionId);
    }

    /**
     * readStringList fills the lists already created by the field initializers. A null flag array
     * is written as such and comes back as null from createBooleanArray.
     */
    private FilePickerParcelObject(Parcel in) {
        in.readStringList(filePaths);
        in.readStringList(fileNames);
        in.readStringList(fileTypes);
        in.readStringList(fileUrls);
        count = in.readInt();
        imageFlags = in.createBooleanArray();
        videoFlags = in.createBooleanArray();
        extraInfo = in.readString();
        totalSize = in.readLong();
        panId = in.readString();
        panVersionId = in.readLong();
    }

    /**
     * Android finds this static field by name to rebuild the object from a Parcel.
     */
    public static final Creator<FilePickerParcelObject> CREATOR = new Creator<FilePickerParcelObject>() {
        @Override
        public FilePickerParcelObject createFromParcel(Parcel in) {
            return new FilePickerParcelObject(in);
        }

        @Override
        public FilePickerParcelObject[] newArray(int size) {
            return new FilePickerParcelObject[size];
        }
    };
}

/*
 * Holds the values for a rename dialog: an id, the current name, a subtitle, a hint and a tag. It
 * passes them through a Parcel. pendingName is set after construction and is not part of the
 * Parcel, so a copy rebuilt through CREATOR starts with pendingName null.
 */
package com.zenrivio.safeconnectui.home.settingsActivityMgr;

import android.os.Parcel;
import android.os.Parcelable;

public class RenameDialogData implements Parcelable {
    public int id;
    public String name;
    public String subtitle;
    public String hint;
    public String tag;
    public String pendingName;

    public RenameDialogData(int id, String name, String subtitle, String hint, String tag) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.hint = hint;
        this.tag = tag;
    }

    /**
     * Reads in the exact order writeToParcel writes: id, name, subtitle, hint, tag. pendingName
     * keeps its default of null here.
     */
    public RenameDialogData(Parcel in) {
        id = in.readInt();
        name = in.readString();
        subtitle = in.readString();
        hint = in.readString();
        tag = in.readString();
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor. A new field has to be added to both in
        // the same position.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(subtitle);
        dest.writeString(hint);
        dest.writeString(tag);
    }

    public String getPendingName() {
        return pendingName;
    }

    /**
     * Stores a name held only in this instance. It is not written by writeToParcel.
     */
    public void setPendingName(String pendingName) {
        this.pendingName = pendingName;
    }

    public static final Creator<RenameDialogData> CREATOR = new Creator<RenameDialogData>() {
        @Override
        public RenameDialogData createFromParcel(Parcel in) {
            return new RenameDialogData(in);
        }

        @Override
        public RenameDialogData[] newArray(int size) {
            return new RenameDialogData[size];
        }
    };

    public String getHint() {
        return hint;
    }
}

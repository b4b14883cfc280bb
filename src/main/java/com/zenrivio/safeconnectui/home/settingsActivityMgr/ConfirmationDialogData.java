/*
 * Parcelable holder for a confirmation dialog's id, question and two button labels. The Parcel
 * constructor reads fields in the same order writeToParcel writes them, and CREATOR uses that
 * constructor. Its fields are public and can be changed after construction.
 */
package com.zenrivio.safeconnectui.home.settingsActivityMgr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Id, question and the two button texts of a confirmation dialog.
 */
public class ConfirmationDialogData implements Parcelable {
    /**
     * Written to the parcel but read by no getter here, so callers reach it through the public
     * field.
     */
    public int id;
    public String title;
    public String primaryAction;
    public String secondaryAction;

    public ConfirmationDialogData(int id, String title, String primaryAction, String secondaryAction) {
        this.id = id;
        this.title = title;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
    }

    public ConfirmationDialogData(Parcel in) {
        // Reads int, then three strings, left to right, in the order writeToParcel writes them. A
        // title and two actions come back as title, primaryAction and secondaryAction.
        this(in.readInt(), in.readString(), in.readString(), in.readString());
    }

    public String getTitle() {
        return title;
    }

    public String getPrimaryAction() {
        return primaryAction;
    }

    public String getSecondaryAction() {
        return secondaryAction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must also be made in the Parcel constructor above.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(primaryAction);
        dest.writeString(secondaryAction);
    }

    public static final Creator<ConfirmationDialogData> CREATOR = new Creator<ConfirmationDialogData>() {
        @Override
        public ConfirmationDialogData createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so the read order is defined in one place only.
            return new ConfirmationDialogData(in);
        }

        @Override
        public ConfirmationDialogData[] newArray(int size) {
            return new ConfirmationDialogData[size];
        }
    };
}

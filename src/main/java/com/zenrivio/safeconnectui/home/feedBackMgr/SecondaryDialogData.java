/*
 * Parcelable holder for the five values a secondary dialog shows: an id, three texts and a content
 * colour. All fields are final, so an instance cannot change once built. writeToParcel and CREATOR
 * must handle the fields in the same order, or the values would land in the wrong fields when read
 * back.
 */
package com.zenrivio.safeconnectui.home.feedBackMgr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What SecondaryDialog shows: id, title, content, button text and content colour (-1 for none).
 */
public class SecondaryDialogData implements Parcelable {
    private final int dialogId;
    private final String title;
    private final String content;
    private final String buttonText;
    /**
     * A colour int; the existing -1 for "none" falls inside the range of valid colour ints, so
     * readers must compare against it directly.
     */
    private final int contentColor;

    public SecondaryDialogData(int dialogId, String title, String content, String buttonText, int contentColor) {
        this.dialogId = dialogId;
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
        this.contentColor = contentColor;
    }

    public int getDialogId() {
        return dialogId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getContentColor() {
        return contentColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is int, three strings, int. createFromParcel reads in exactly this order, so
        // changing it here requires the same change there.
        dest.writeInt(dialogId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(buttonText);
        dest.writeInt(contentColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SecondaryDialogData> CREATOR = new Creator<SecondaryDialogData>() {
        @Override
        public SecondaryDialogData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order. For
            // example, id 7, "Title", "Body", "OK", -1 are written as 7, "Title", "Body", "OK", -1
            // and come back into the same parameters.
            return new SecondaryDialogData(in.readInt(), in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public SecondaryDialogData[] newArray(int size) {
            // Lets Android build typed arrays of this class, for example when a list of them is
            // unparcelled.
            return new SecondaryDialogData[size];
        }
    };
}

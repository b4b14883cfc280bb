/*
 * Constructors chain to the seven-argument one, which fills unset texts with null and a missing
 * contentColor with -1. location is set afterwards, so it is the only mutable field and the last
 * one written to and read from the Parcel.
 */
package com.zenrivio.baseuiframework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What VpnPrimaryDialogFragment shows: dialog id, content, button and checkbox texts, image and
 * content colour (-1 for none), and the location a location-change dialog is about.
 */
public class VPNDialogItem implements Parcelable {
    /**
     * Ids are derived from declaration order, so reordering or inserting constants shifts the ids
     * of every constant after that point.
     */
    public enum VPNDialog {
        DLG_NO_INTERNET, DLG_GENERIC_ERROR, DLG_GENERIC_NETWORK_ERROR, DLG_SERVER_ERROR,
        DLG_SLOW_NETWORK_ERROR, DLG_DATA_OVER, DLG_DATA_GETTING_OVER, DLG_VPN_MANUALLY_DISCONNET,
        DLG_VPN_RECONNECT, DLG_CONFIRM_LOCATION_CHANGE, DLG_ONBOARDING_VPN_CONNECTED,
        DLG_ACTIVATION_COMPLETED, DLG_ACTIVATION_ERROR, DLG_ACTIOVATION_SIGNOUT,
        DLG_ACTIOVATION_DEVICE_REMOVED, DLG_PURCHASE_SUCCESS, DLG_PURCHASE_FAILED, DLG_GOOGLE_PLAY_ERROR;

        /**
         * Ordinal plus one, so ids start at 1: DLG_NO_INTERNET is 1, DLG_GENERIC_ERROR is 2 and
         * DLG_GOOGLE_PLAY_ERROR is 18.
         */
        public int getId() {
            return ordinal() + 1;
        }

        /**
         * Same number as getId().
         */
        public int getValue() {
            return getId();
        }
    }

    private final int dialogId;
    private final String content;
    private final String positiveText;
    private final String negativeText;
    private final String checkboxText;
    private final int imageResId;
    private final int contentColor;
    /**
     * No constructor sets it, so it stays null until setLocation() is called.
     */
    private String location;

    /**
     * No negative button or checkbox: both texts are null.
     */
    public VPNDialogItem(int dialogId, String content, String positiveText, int imageResId, int contentColor) {
        this(dialogId, content, positiveText, null, null, imageResId, contentColor);
    }

    /**
     * Content colour defaults to -1, meaning none, and there is no checkbox text.
     */
    public VPNDialogItem(int dialogId, String content, String positiveText, String negativeText, int imageResId) {
        this(dialogId, content, positiveText, negativeText, null, imageResId, -1);
    }

    /**
     * Same as the five-argument form, but with an explicit colour; the checkbox text stays null.
     */
    public VPNDialogItem(int dialogId, String content, String positiveText, String negativeText, int imageResId, int contentColor) {
        this(dialogId, content, positiveText, negativeText, null, imageResId, contentColor);
    }

    public VPNDialogItem(int dialogId, String content, String positiveText, String negativeText, String checkboxText,
                         int imageResId, int contentColor) {
        this.dialogId = dialogId;
        this.content = content;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.checkboxText = checkboxText;
        this.imageResId = imageResId;
        this.contentColor = contentColor;
    }

    /**
     * Java evaluates arguments left to right, so the reads follow writeToParcel's order: id, four
     * strings, image, then colour; location comes last because it is written last.
     */
    protected VPNDialogItem(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
        location = in.readString();
    }

    public int getDialogId() {
        return dialogId;
    }

    public String getContent() {
        return content;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public String getCheckboxText() {
        return checkboxText;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getContentColor() {
        return contentColor;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Field order here is what the Parcel constructor reads back; changing only one side mixes up
     * the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dialogId);
        dest.writeString(content);
        dest.writeString(positiveText);
        dest.writeString(negativeText);
        dest.writeString(checkboxText);
        dest.writeInt(imageResId);
        dest.writeInt(contentColor);
        dest.writeString(location);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VPNDialogItem> CREATOR = new Creator<VPNDialogItem>() {
        @Override
        public VPNDialogItem createFromParcel(Parcel in) {
            return new VPNDialogItem(in);
        }

        @Override
        public VPNDialogItem[] newArray(int size) {
            return new VPNDialogItem[size];
        }
    };
}

/*
 * Carries three screen rectangles (anchor, bubble and arrow) between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order so
 * that CREATOR rebuilds an equal object. The getters return the same Rect instances held in the
 * public fields.
 */
package com.zenrivio.safeconnectui.home.mainActivityMgr;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class CoachMarkDialogData implements Parcelable {
    public Rect anchorRect;
    public Rect bubbleRect;
    public Rect arrowRect;
    public CoachMarkDialogData(Rect anchorRect, Rect bubbleRect, Rect arrowRect) {
        this.anchorRect = anchorRect;
        this.bubbleRect = bubbleRect;
        this.arrowRect = arrowRect;
    }

    /**
     * Reads the rectangles back in the order writeToParcel wrote them: anchor, bubble, arrow.
     * Changing the order on only one side would swap the rectangles.
     */
    public CoachMarkDialogData(Parcel in) {
        anchorRect = in.readParcelable(Rect.class.getClassLoader());
        bubbleRect = in.readParcelable(Rect.class.getClassLoader());
        arrowRect = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Creator<CoachMarkDialogData> CREATOR = new Creator<CoachMarkDialogData>() {
        @Override
        public CoachMarkDialogData createFromParcel(Parcel in) {
            return new CoachMarkDialogData(in);
        }

        @Override
        public CoachMarkDialogData[] newArray(int size) {
            return new CoachMarkDialogData[size];
        }
    };

    public Rect getAnchorRect() {
        return anchorRect;
    }

    public Rect getBubbleRect() {
        return bubbleRect;
    }

    public Rect getArrowRect() {
        return arrowRect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Rect goes through writeParcelable, so a null field is written as null and read back
        // as null.
        dest.writeParcelable(getAnchorRect(), flags);
        dest.writeParcelable(getBubbleRect(), flags);
        dest.writeParcelable(getArrowRect(), flags);
    }
}

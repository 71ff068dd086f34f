/*
 * One row of the open-with list, made Parcelable so a list of rows can travel in fragment
 * arguments and survive recreation. The parcel constructor reads the three fields back in the
 * exact order writeToParcel wrote them: label, package, then the OpenFileParcelable that says what
 * to launch.
 */
package com.cyvelor.photovault.openfile;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One row of the app list: the app's label and package, and what it would open.
 */
public class AppDataParcelable implements Parcelable {
    public final CharSequence label;
    public final String packageName;
    /**
     * saveLastApp reads this to remember the chosen activity under the file's MIME type.
     */
    public final OpenFileParcelable openFileParcelable;

    public AppDataParcelable(CharSequence label, String packageName, OpenFileParcelable openFileParcelable) {
        this.label = label;
        this.packageName = packageName;
        this.openFileParcelable = openFileParcelable;
    }

    protected AppDataParcelable(Parcel in) {
        // The label is parcelled as a CharSequence, so styled text survives the round trip.
        label = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        packageName = in.readString();
        // The nested object needs its own class loader to be rebuilt.
        openFileParcelable = in.readParcelable(OpenFileParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(label, dest, flags);
        dest.writeString(packageName);
        dest.writeParcelable(openFileParcelable, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppDataParcelable> CREATOR = new Creator<AppDataParcelable>() {
        @Override
        public AppDataParcelable createFromParcel(Parcel in) {
            return new AppDataParcelable(in);
        }

        @Override
        public AppDataParcelable[] newArray(int size) {
            return new AppDataParcelable[size];
        }
    };
}

/*
 * An immutable launch target: the file, its MIME type, an optional intent flag and the activity's
 * package and class. It travels inside AppDataParcelable through fragment arguments. The parcel
 * constructor must read the five fields in the same order writeToParcel writes them, or values
 * land in the wrong fields.
 */
package com.cyvelor.photovault.openfile;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What one app row opens: the file, its MIME type, extra intent flags and the target activity.
 */
public class OpenFileParcelable implements Parcelable {
    private final Uri uri;
    private final String mimeType;
    /**
     * Boxed, so null can mean no extra flag; buildOpenIntent skips a null flag.
     */
    private final Integer flag;
    private final String packageName;
    /**
     * Together with packageName names the explicit activity; openFile fills both for every row.
     */
    private final String className;

    public OpenFileParcelable(Uri uri, String mimeType, Integer flag, String packageName, String className) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.flag = flag;
        this.packageName = packageName;
        this.className = className;
    }

    protected OpenFileParcelable(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        mimeType = in.readString();
        // readValue and writeValue keep a null flag null, which a plain int could not.
        flag = (Integer) in.readValue(Integer.class.getClassLoader());
        packageName = in.readString();
        className = in.readString();
    }

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Integer getFlag() {
        return flag;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(mimeType);
        dest.writeValue(flag);
        dest.writeString(packageName);
        dest.writeString(className);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpenFileParcelable> CREATOR = new Creator<OpenFileParcelable>() {
        @Override
        public OpenFileParcelable createFromParcel(Parcel in) {
            return new OpenFileParcelable(in);
        }

        @Override
        public OpenFileParcelable[] newArray(int size) {
            return new OpenFileParcelable[size];
        }
    };
}

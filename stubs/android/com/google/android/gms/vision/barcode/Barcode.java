/*
 * Stand-in for the vision SDK's Barcode (not served): a scanned code, parcelable so it can travel
 * in a result intent. c is the SDK's shrunk name of the rawValue field.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class Barcode implements Parcelable {
    public String c;

    public Barcode(String rawValue) {
        this.c = rawValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(c);
    }

    @Override
    public String toString() {
        return "Barcode{" + c + "}";
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in.readString());
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}

package de.allator.ticketreader.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One text field of an RCT2 layout (U_TLAY record), drawn by RCT2Activity at its row and column.
 */
public class RCT2Line implements Parcelable {
    /** Line (row) of the field. */
    public final int a;
    /** Column of the field. */
    public final int b;
    /** Width of the field in characters. */
    public final int c;
    /** Height of the field in lines. */
    public final int d;
    /** Formatting of the field. */
    public final int e;
    /** Text of the field. */
    public final String f;

    public RCT2Line(int line, int column, int width, int height, int format, String text) {
        this.a = line;
        this.b = column;
        this.c = width;
        this.d = height;
        this.e = format;
        this.f = text;
    }

    protected RCT2Line(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
        dest.writeInt(b);
        dest.writeInt(c);
        dest.writeInt(d);
        dest.writeInt(e);
        dest.writeString(f);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RCT2Line> CREATOR = new Creator<RCT2Line>() {
        @Override
        public RCT2Line createFromParcel(Parcel in) {
            return new RCT2Line(in);
        }

        @Override
        public RCT2Line[] newArray(int size) {
            return new RCT2Line[size];
        }
    };
}

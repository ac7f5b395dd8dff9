package de.allator.ticketreader.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One text field of an RCT2 layout (U_TLAY record), drawn by RCT2Activity at its row and column.
 */
public class RCT2Line implements Parcelable {
    /** Line (row) of the field. */
    public final int row;
    /** Column of the field. */
    public final int column;
    /** Width of the field in characters. */
    public final int width;
    /** Height of the field in lines. */
    public final int height;
    /** Formatting of the field. */
    public final int format;
    /** Text of the field. */
    public final String text;

    public RCT2Line(int line, int column, int width, int height, int format, String text) {
        this.row = line;
        this.column = column;
        this.width = width;
        this.height = height;
        this.format = format;
        this.text = text;
    }

    protected RCT2Line(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(row);
        dest.writeInt(column);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(format);
        dest.writeString(text);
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

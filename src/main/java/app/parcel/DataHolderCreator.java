/*
 * Rebuilds a DataHolder from a SafeParcel-encoded parcel and then computes tables the parcel does
 * not carry. Field ids 1 to 4 give column names, cursor windows, status code and an extras bundle,
 * and id 1000 gives the version. After construction it builds a Bundle in e from the holder's d
 * array. It also fills i with the starting row number of each window in the holder's f array.
 */
package app.parcel;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DataHolderCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String[] columns = null;
        Bundle bundle = null;
        CursorWindow[] windows = null;
        int statusCode = 0;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            int fieldId = (char) readInt;
            if (fieldId == 1) {
                // Column names are read directly. A zero size means the field is empty and columns
                // stays null; otherwise the string array is read and the position jumps to the
                // field's declared end, so any bytes the array read left inside the field are
                // skipped.
                int size = SafeParcelReader.readSize(parcel, readInt);
                int dataPosition = parcel.dataPosition();
                if (size == 0) {
                    columns = null;
                } else {
                    String[] stringArray = parcel.createStringArray();
                    parcel.setDataPosition(dataPosition + size);
                    columns = stringArray;
                }
            } else if (fieldId == 2) {
                windows = SafeParcelReader.createTypedArray(parcel, readInt, CursorWindow.CREATOR);
            } else if (fieldId == 3) {
                statusCode = SafeParcelReader.readInt(parcel, readInt);
            } else if (fieldId == 4) {
                bundle = SafeParcelReader.createBundle(parcel, readInt);
            } else if (fieldId != 1000) {
                SafeParcelReader.skipUnknownField(parcel, readInt);
            } else {
                versionCode = SafeParcelReader.readInt(parcel, readInt);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        DataHolder dataHolder = new DataHolder(versionCode, columns, windows, statusCode, bundle);
        int windowIndex = 0;
        // map each column name to its index
        dataHolder.e = new Bundle();
        int columnIndex = 0;
        while (true) {
            String[] holderColumns = dataHolder.d;
            if (columnIndex >= holderColumns.length) {
                break;
            }
            // A repeated column name keeps the index of its last occurrence, since putInt
            // overwrites the earlier entry.
            dataHolder.e.putInt(holderColumns[columnIndex], columnIndex);
            columnIndex++;
        }
        // first row offset of each cursor window
        CursorWindow[] holderWindows = dataHolder.f;
        dataHolder.i = new int[holderWindows.length];
        int rowCount = 0;
        while (windowIndex < holderWindows.length) {
            dataHolder.i[windowIndex] = rowCount;
            int startPosition = holderWindows[windowIndex].getStartPosition();
            // Each window adds only the rows past the running total. Windows starting at 0 with 10
            // rows and at 10 with 5 rows give offsets 0 and 10 and a total of 15. A second window
            // starting at 8 with 7 rows adds 7 - (10 - 8) = 5 instead, so its two overlapping rows
            // are not counted twice.
            rowCount += holderWindows[windowIndex].getNumRows() - (rowCount - startPosition);
            windowIndex++;
        }
        return dataHolder;
    }

    @Override
    public final Object[] newArray(int i) {
        return new DataHolder[i];
    }
}

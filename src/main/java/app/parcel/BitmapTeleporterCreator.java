/*
 * Rebuilds a BitmapTeleporter from a SafeParcel-encoded parcel. It reads id-tagged fields until
 * the object's end position, then passes them to the constructor. Fields absent from the parcel
 * keep their defaults, which are 0 for the ints and null for the descriptor.
 */
package app.parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.BitmapTeleporter;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BitmapTeleporterCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int type = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        ParcelFileDescriptor parcelFileDescriptor = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Each header int carries the field id in its low 16 bits, which the char cast
            // extracts; the reader calls take the full header so they can find the field's size.
            switch ((char) readInt) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    parcelFileDescriptor = SafeParcelReader.createParcelable(parcel, readInt, ParcelFileDescriptor.CREATOR);
                    break;
                case 3:
                    type = SafeParcelReader.readInt(parcel, readInt);
                    break;
                default:
                    // Unknown ids are skipped by their size, so a parcel carrying extra fields
                    // still reads.
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Fails if reading did not stop exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new BitmapTeleporter(version, parcelFileDescriptor, type);
    }

    @Override
    public final Object[] newArray(int i) {
        return new BitmapTeleporter[i];
    }
}

/*
 * Rebuilds ParcelableResponseHeader objects through its package-private readFromParcel, and
 * supplies typed arrays so these headers can be unparcelled in arrays.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableResponseHeaderCreator implements Parcelable.Creator<ParcelableResponseHeader> {
    @Override
    public ParcelableResponseHeader createFromParcel(Parcel parcel) {
        return ParcelableResponseHeader.readFromParcel(parcel);
    }

    @Override
    public ParcelableResponseHeader[] newArray(int size) {
        return new ParcelableResponseHeader[size];
    }
}

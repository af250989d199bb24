/*
 * Rebuilds ParcelableRequest objects from a parcel through ParcelableRequest.readFromParcel, and
 * supplies typed arrays for parcelled arrays.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableRequestCreator implements Parcelable.Creator<ParcelableRequest> {
  @Override
  public ParcelableRequest createFromParcel(Parcel parcel) {
    return ParcelableRequest.readFromParcel(parcel);
  }

  @Override
  public ParcelableRequest[] newArray(int size) {
    return new ParcelableRequest[size];
  }
}

/*
 * Rebuilds ParcelableNetworkData objects from a parcel by delegating to its static readFromParcel,
 * and supplies typed arrays for parcelled arrays.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableNetworkDataCreator implements Parcelable.Creator<ParcelableNetworkData> {
  @Override
  public ParcelableNetworkData createFromParcel(Parcel parcel) {
    return ParcelableNetworkData.readFromParcel(parcel);
  }

  @Override
  public ParcelableNetworkData[] newArray(int size) {
    return new ParcelableNetworkData[size];
  }
}

/*
 * Rebuilds NetworkRequest objects from a parcel by delegating to NetworkRequest.readFromParcel,
 * and supplies typed arrays when arrays are unparcelled.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class NetworkRequestCreator implements Parcelable.Creator<NetworkRequest> {
  @Override
  public NetworkRequest createFromParcel(Parcel parcel) {
    return NetworkRequest.readFromParcel(parcel);
  }

  @Override
  public NetworkRequest[] newArray(int size) {
    return new NetworkRequest[size];
  }
}

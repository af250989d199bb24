/*
 * Rebuilds NetworkResponse objects from a parcel by delegating to NetworkResponse.readFromParcel,
 * and supplies typed arrays when arrays are unparcelled.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class NetworkResponseCreator implements Parcelable.Creator<NetworkResponse> {
  @Override
  public NetworkResponse createFromParcel(Parcel parcel) {
    return NetworkResponse.readFromParcel(parcel);
  }

  @Override
  public NetworkResponse[] newArray(int size) {
    return new NetworkResponse[size];
  }
}

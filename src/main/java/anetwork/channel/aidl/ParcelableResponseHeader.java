/*
 * Holds an HTTP response code and its multi-valued header map, and moves them between processes.
 * writeToParcel writes a presence flag, then the map if present, then the code. readFromParcel
 * reads them back in that order into an object made by the package-private no-argument
 * constructor. Read errors are logged and the partly filled object is returned.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import anet.channel.util.ALog;

import java.util.List;
import java.util.Map;

public class ParcelableResponseHeader implements Parcelable {


  public Map<String, List<String>> header;

  public int responseCode;

  public static Parcelable.Creator<ParcelableResponseHeader> CREATOR =
      new ParcelableResponseHeaderCreator();

  public ParcelableResponseHeader(int responseCode, Map<String, List<String>> headers) {
    this.header = headers;
    this.responseCode = responseCode;
  }

  ParcelableResponseHeader() {

  }

  public Map<String, List<String>> getHeader() {
    return header;
  }

  public int getResponseCode() {
    return responseCode;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    if (header != null) {
      dest.writeInt(1);
      dest.writeMap(header);
    } else {
      dest.writeInt(0);
    }
    dest.writeInt(responseCode);
  }

  static ParcelableResponseHeader readFromParcel(Parcel in) {
    ParcelableResponseHeader header = new ParcelableResponseHeader();
    try {
      // Only a flag of exactly 1 reads the map. Otherwise header stays null and the next int is
      // taken as the response code.
      if (in.readInt() == 1) {
        header.header = in.readHashMap(ParcelableResponseHeader.class.getClassLoader());
      }
      header.responseCode = in.readInt();
    } catch (Throwable e) {
      // If the map fails to read, responseCode is never read and stays 0.
      ALog.e("anet.ParcelableHeader", "[readFromParcel]", null, e);
    }

    return header;
  }

  @Override
  public String toString() {
    return "ParcelableResponseHeader [responseCode=" + responseCode + ", header=" + header + "]";
  }


}

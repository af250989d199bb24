/*
 * Carries an HTTP request across a process boundary as a Parcelable. The sender fills config, plus
 * requestId, extParams, params and bodyEntry, and writeToParcel flattens them. On the receiving
 * side, readFromParcel copies the same values back into the flat public fields. Both methods must
 * use the same field order, and each optional map is preceded by a 0/1 presence flag. Read and
 * write failures are logged and swallowed, so a partly read request can be returned.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import anet.channel.request.BodyEntry;
import anet.channel.util.ALog;

import anetwork.channel.Request;

import java.util.Map;

public class ParcelableRequest implements Parcelable {
  private static final String TAG = "anet.ParcelableRequest";


  public String url;

  public String method;

  public Map<String, String> headers;

  public BodyEntry bodyEntry;

  public int readTimeout;

  public int retryTimes;

  public int connectTimeout;

  public String bizId;

  public boolean allowRedirect;

  public Map<String, String> extParams = null;

  public Map<String, String> params = null;

  public String requestId;

  public String host;

  public Request config;

  public static final Parcelable.Creator<ParcelableRequest> CREATOR =
      new ParcelableRequestCreator();

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Without a config nothing at all is written, so the parcel carries no fields for this
    // request.
    if (config == null) {
      return;
    }
    try {
      // The write order here is the read order in readFromParcel, and changing one side alone
      // shifts every later field. For example, connectTimeout is the first int written and the
      // first int read.
      dest.writeInt(config.getConnectTimeout());
      dest.writeString(this.requestId);
      dest.writeString(config.getUrl());
      dest.writeInt(config.isFollowRedirect() ? 1 : 0);
      dest.writeString(config.getMethod());
      // A 0/1 flag precedes each map so the reader knows whether a map follows. A null map writes
      // only the flag 0.
      dest.writeInt(extParams == null ? 0 : 1);
      if (extParams != null) {
        dest.writeMap(extParams);
      }
      dest.writeInt(params == null ? 0 : 1);
      if (params != null) {
        dest.writeMap(params);
      }
      // Like requestId and the two parameter maps, bodyEntry comes from this object rather than
      // from config.
      dest.writeParcelable(bodyEntry, 0);
      dest.writeInt(config.getReadTimeout());
      dest.writeInt(config.getRetryTimes());
      dest.writeString(config.getBizId());
      dest.writeString(config.getHost());
      Map<String, String> reqHeaders = config.getHeaders();
      dest.writeInt(reqHeaders == null ? 0 : 1);
      if (reqHeaders != null) {
        dest.writeMap(reqHeaders);
      }
    } catch (Throwable e) {
      ALog.w(TAG, "[writeToParcel]", null, e);
    }
  }


  /**
   * Fills a new request field by field, in the order writeToParcel wrote them. The values land in
   * the flat fields such as url, method and headers, not in config, which stays null on the
   * receiving side.
   */
  public static ParcelableRequest readFromParcel(Parcel source) {
    ParcelableRequest req = new ParcelableRequest();
    try {
      req.connectTimeout = source.readInt();
      req.requestId = source.readString();
      req.url = source.readString();
      // Any flag other than 1 reads as no redirect.
      req.allowRedirect = source.readInt() == 1 ? true : false;
      req.method = source.readString();
      // Any nonzero flag means a map follows. Zero leaves the field null.
      if (source.readInt() != 0) {
        req.extParams = source.readHashMap(ParcelableRequest.class.getClassLoader());
      }
      if (source.readInt() != 0) {
        req.params = source.readHashMap(ParcelableRequest.class.getClassLoader());
      }
      req.bodyEntry = source.readParcelable(ParcelableRequest.class.getClassLoader());
      req.readTimeout = source.readInt();
      req.retryTimes = source.readInt();
      req.bizId = source.readString();
      req.host = source.readString();
      if (source.readInt() != 0) {
        req.headers = source.readHashMap(ParcelableRequest.class.getClassLoader());
      }

    } catch (Throwable e) {
      // A failure stops reading, so fields after the failing one keep their defaults and the
      // partly filled request is still returned.
      ALog.w(TAG, "[readFromParcel]", null, e);
    }
    return req;
  }

  /**
   * Returns null both when no headers map was read and when the name is absent from it.
   */
  public String getHeader(String name) {
    if (headers == null) {
      return null;
    }
    return headers.get(name);
  }
}

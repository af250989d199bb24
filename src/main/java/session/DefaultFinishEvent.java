/*
 * Carries the result of a finished network request: an error code with description, network
 * statistics, an optional context, and the originating request with its statistic. It can be
 * written to and rebuilt from an Android Parcel. Only code, description and statistics cross the
 * Parcel, so request, statistic and context are lost on a round trip, and the rebuilt event has a
 * null request and statistic.
 */
package session;

import android.os.Parcel;
import android.os.Parcelable;

import anet.channel.request.Request;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ErrorConstant;

import anetwork.channel.statist.StatisticData;

import app.net.callback.FinishEvent;

public class DefaultFinishEvent implements Parcelable, FinishEvent {

    /**
     * 错误码
     */
    public int code;

    /**
     * 错误描述
     */
    public String desc;

    public final Request request;
    public final RequestStatistic statistic;

    /**
     * context
     */
    public Object context;

    /**
     * request 统计信息
     */
    public StatisticData statisticData = new StatisticData();

    public DefaultFinishEvent(int code) {
        this(code, null, null, null);
    }

    public DefaultFinishEvent(int code, String desc, Request request) {
        // The statistic is taken from the request's field a; a null request yields a null
        // statistic.
        this(code, desc, request, request != null ? request.a : null);
    }

    public DefaultFinishEvent(int code, String desc, Request request, RequestStatistic statistic) {
        this.code = code;
        // A null desc is replaced by the standard message for the code, so the one-argument
        // constructor with code 0 gets ErrorConstant.getErrMsg(0).
        this.desc = desc == null ? ErrorConstant.getErrMsg(code) : desc;
        this.request = request;
        this.statistic = statistic;
    }


    @Override
    public int getCode() {
        return code;
    }

    @Override
    public StatisticData getStatisticData() {
        return statisticData;
    }


    @Override
    public String getDesc() {
        return desc;
    }

    public void setContext(Object context) {
        this.context = context;
    }


    @Override
    public String toString() {
        return "DefaultFinishEvent [code=" + code + ", desc=" + desc + ", context=" + context + ", statisticData="
                + statisticData + "]";
    }

    /* (non-Javadoc)
     * @see Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.desc);
        // Written last and only when present; createFromParcel reads it last inside the catch, so
        // a failed read there still keeps the code and desc already read.
        if (this.statisticData != null) {
            dest.writeSerializable(this.statisticData);
        }
    }

    /**
     * Parcelable.Creator
     */
    public static final Parcelable.Creator<DefaultFinishEvent> CREATOR = new DefaultFinishEventCreator();

    public static DefaultFinishEvent createFromParcel(Parcel source) {
        // Placeholder code 0 is overwritten by the parcel's values when reading succeeds.
        DefaultFinishEvent finishEvent = new DefaultFinishEvent(0);

        try {
            finishEvent.code = source.readInt();
            finishEvent.desc = source.readString();
            finishEvent.statisticData = (StatisticData) source.readSerializable();
        } catch (Throwable e) {
            //ignore
        }

        return finishEvent;
    }

}

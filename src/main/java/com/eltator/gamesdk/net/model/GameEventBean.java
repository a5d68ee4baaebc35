/*
 * Gson fills the nested fields from the server's JSON by reflection. The Parcelable part flattens
 * the bean to just the status and the icon, so it can travel in a fragment's arguments.
 */
package com.eltator.gamesdk.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The SDK server's game event: {"data":{"eventInfo":{"status":true,"icon":"<url>"}}}. */
public class GameEventBean implements Parcelable {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private EventInfo eventInfo;

        public EventInfo getEventInfo() {
            return eventInfo;
        }
    }

    public static class EventInfo {
        private boolean status;
        private String icon;

        public boolean isStatus() {
            return status;
        }

        public String getIcon() {
            return icon;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Needs data and eventInfo to be non-null; a bean parsed from JSON that lacks them throws
        // here.
        dest.writeInt(data.eventInfo.status ? 1 : 0);
        dest.writeString(data.eventInfo.icon);
    }

    public static final Creator<GameEventBean> CREATOR = new Creator<GameEventBean>() {
        @Override
        public GameEventBean createFromParcel(Parcel in) {
            // Rebuilds both nested objects, so a bean read from a Parcel always has non-null data
            // and eventInfo.
            GameEventBean bean = new GameEventBean();
            bean.data = new Data();
            bean.data.eventInfo = new EventInfo();
            // Reads in the order writeToParcel wrote: the int first, then the string. Only 1
            // becomes true.
            bean.data.eventInfo.status = in.readInt() == 1;
            bean.data.eventInfo.icon = in.readString();
            return bean;
        }

        @Override
        public GameEventBean[] newArray(int size) {
            return new GameEventBean[size];
        }
    };
}

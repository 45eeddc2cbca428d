/*
 * Holds an attendance policy response decoded with fastjson: a message plus, under the JSON key
 * "data", a Policy that groups scheduled items, allowed places, Wi-Fi networks and punch records.
 * Numeric flags are kept as int fields and exposed as booleans that are true only for the value 1,
 * so 0, 2 or an unset field all read as false. Place keeps its coordinates as text and converts
 * them on every access. Each nested type implements Serializable with a fixed serialVersionUID, so
 * Java serialization keeps accepting stored instances after a recompile.
 */
package com.welbefen.kit.attendance.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class PolicyInfo implements Serializable {
    private static final long serialVersionUID = 7989565877564243159L;

    private String msg;

    /**
     * The JSON property is "data", not "policy"; without this mapping the "data" object would not
     * be placed here and getPolicy() would return null.
     */
    @JSONField(name = "data")
    private Policy policy;

    public String getMsg() {
        return msg;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    /**
     * One scheduled entry of a policy; its allowLate, allowRemind and enable flags keep the 0/1
     * int form used by the JSON.
     */
    public static class Items implements Serializable {
        private static final long serialVersionUID = -8488452503875925111L;
        /**
         * isAlloLate() reports true only when this equals 1, and setAllowLate(boolean) writes 1
         * for true and 0 for false.
         */
        private int allowLate;
        private int allowRemind;
        private int enable;
        private String endTime;
        private String endTimeName;
        private int id;
        private int lateTime;
        private String name;
        private int remindTime;
        private int scheduleId;
        private int sort;
        private String startTime;
        private String startTimeName;

        public String getEndTime() {
            return this.endTime;
        }

        public String getEndTimeName() {
            return this.endTimeName;
        }

        public int getId() {
            return this.id;
        }

        public int getLateTime() {
            return this.lateTime;
        }

        public String getName() {
            return this.name;
        }

        public int getRemindTime() {
            return this.remindTime;
        }

        public int getScheduleId() {
            return this.scheduleId;
        }

        public int getSort() {
            return this.sort;
        }

        public String getStartTime() {
            return this.startTime;
        }

        public String getStartTimeName() {
            return this.startTimeName;
        }

        /**
         * Reads allowLate; any value other than 1, for example 2 or -1, yields false.
         */
        public boolean isAlloLate() {
            return 1 == this.allowLate;
        }

        public boolean isAllowRemind() {
            return 1 == this.allowRemind;
        }

        public boolean isEnable() {
            return 1 == this.enable;
        }

        /**
         * The boolean is converted so the field keeps the 0/1 encoding that the is-methods test.
         */
        public void setAllowLate(boolean allowLate) {
            this.allowLate = allowLate ? 1 : 0;
        }

        public void setAllowRemind(boolean allowRemind) {
            this.allowRemind = allowRemind ? 1 : 0;
        }

        /**
         * Unlike the other two flag setters this takes the raw int, so a stored value such as 2 is
         * kept as is and isEnable() then reports false.
         */
        public void setEnable(int enable) {
            this.enable = enable;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setEndTimeName(String endTimeName) {
            this.endTimeName = endTimeName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLateTime(int lateTime) {
            this.lateTime = lateTime;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRemindTime(int remindTime) {
            this.remindTime = remindTime;
        }

        public void setScheduleId(int scheduleId) {
            this.scheduleId = scheduleId;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setStartTimeName(String startTimeName) {
            this.startTimeName = startTimeName;
        }
    }

    public static class WifiInfo implements Serializable {
        private static final long serialVersionUID = -5643122653975846692L;
        private String macAddress;
        private String wifiName;

        public String getMacAddress() {
            return this.macAddress;
        }

        public String getWifiName() {
            return this.wifiName;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }
    }

    /**
     * A location given by address, text coordinates and a numeric range.
     */
    public static class Place implements Serializable {
        private static final long serialVersionUID = 1804974977090635585L;
        private String address;
        /**
         * Latitude and longitude are held as text; the double accessors below convert on every
         * call instead of caching a parsed value.
         */
        private String lat;
        private String lon;
        private double range;

        public String getAddress() {
            return this.address;
        }

        /**
         * Double.parseDouble throws NullPointerException when lat was never set, and
         * NumberFormatException for text that is not a number.
         */
        public double getLat() {
            return Double.parseDouble(this.lat);
        }

        /**
         * Same conversion as getLat, with the same failures for an unset or non-numeric lon.
         */
        public double getLon() {
            return Double.parseDouble(this.lon);
        }

        public double getRange() {
            return this.range;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * String.valueOf gives text that parses back to the same double, so setLat(31.25) stores
         * "31.25" and getLat() returns 31.25 again.
         */
        public void setLat(double lat) {
            this.lat = String.valueOf(lat);
        }

        public void setLon(double lon) {
            this.lon = String.valueOf(lon);
        }

        public void setRange(double range) {
            this.range = range;
        }
    }

    /**
     * Root of the policy data; the place and Wi-Fi lists are read from the JSON keys "place" and
     * "wifiInfo" rather than from their field names.
     */
    public static class Policy implements Serializable {
        private static final long serialVersionUID = -5583060334064187992L;
        private String autoCheckInTimeEnd;
        private String autoCheckInTimeStart;
        private String groupName;
        private int isRest;
        private List<Items> items;
        private int needAutoCheckIn;
        private int needCheckIn;
        /**
         * The JSON key is "place", and the matching setter is setPlace, not setPlaceList.
         */
        @JSONField(name = "place")
        private List<Place> placeList;
        private int placeUnLimit;
        private List<PunchInfo> punchInfos;
        private long timestamp;
        /**
         * The JSON key is "wifiInfo", set through setWifiInfo.
         */
        @JSONField(name = "wifiInfo")
        private List<WifiInfo> wifiInfoList;

        public String getAutoCheckInTimeEnd() {
            return this.autoCheckInTimeEnd;
        }

        public String getAutoCheckInTimeStart() {
            return this.autoCheckInTimeStart;
        }

        public String getGroupName() {
            return this.groupName;
        }

        public List<Items> getItems() {
            return this.items;
        }

        public List<Place> getPlaceList() {
            return this.placeList;
        }

        public List<PunchInfo> getPunchInfos() {
            return this.punchInfos;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public List<WifiInfo> getWifiInfoList() {
            return this.wifiInfoList;
        }

        /**
         * Like every flag getter here, true only when the stored int is exactly 1.
         */
        public boolean isNeedAutoCheckIn() {
            return 1 == this.needAutoCheckIn;
        }

        public boolean isNeedCheckIn() {
            return 1 == this.needCheckIn;
        }

        public boolean isPlaceUnLimit() {
            return 1 == this.placeUnLimit;
        }

        /**
         * Backed by the int field isRest, which setRest(int) stores unchanged, so only 1 means a
         * rest day.
         */
        public boolean isRest() {
            return 1 == this.isRest;
        }

        public void setAutoCheckInTimeEnd(String autoCheckInTimeEnd) {
            this.autoCheckInTimeEnd = autoCheckInTimeEnd;
        }

        public void setAutoCheckInTimeStart(String autoCheckInTimeStart) {
            this.autoCheckInTimeStart = autoCheckInTimeStart;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setItems(List<Items> items) {
            this.items = items;
        }

        public void setNeedAutoCheckIn(int needAutoCheckIn) {
            this.needAutoCheckIn = needAutoCheckIn;
        }

        public void setNeedCheckIn(int needCheckIn) {
            this.needCheckIn = needCheckIn;
        }

        public void setPlace(List<Place> placeList) {
            this.placeList = placeList;
        }

        public void setPlaceUnLimit(int placeUnLimit) {
            this.placeUnLimit = placeUnLimit;
        }

        public void setPunchInfos(List<PunchInfo> punchInfos) {
            this.punchInfos = punchInfos;
        }

        public void setRest(int isRest) {
            this.isRest = isRest;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setWifiInfo(List<WifiInfo> wifiInfoList) {
            this.wifiInfoList = wifiInfoList;
        }
    }
}

/*
 * Holds one reading for a device as a plain bean: the measured value as a nullable Double, its
 * type as an int image value plus text and unit, the time, date and device as strings, and the
 * upper and lower range bounds also as strings. Nothing here compares the value with the range, so
 * any such check must parse the bounds first.
 */
package com.lantefen.iotoksnapp.info;

/**
 * Description: 某个设备的检测信息的封装类
 */
public class CheckInfo {

    private String mqysbcjbm;
    private String mqysbId;
    private int mtypeImg;
    private String mtypeText;
    private String mtypeUnit;
    private String mTime;
    private String mDate;
    private String mEquip;
    private String mRangeUp;
    private String mRangeDown;
    /**
     * Boxed so that a missing reading can stay null; unboxing that null to a double throws
     * NullPointerException.
     */
    private Double mData;
    private String mCjid;

    public String getMqysbcjbm() {
        return mqysbcjbm;
    }

    public void setMqysbcjbm(String mqysbcjbm) {
        this.mqysbcjbm = mqysbcjbm;
    }

    /**
     * Accessor names mix the getM... and getm... spellings, so callers and any name-based mapping
     * must use each exact form.
     */
    public String getmqysbId() {
        return mqysbId;
    }

    public void setmqysbId(String mqysbId) {
        this.mqysbId = mqysbId;
    }

    public int getmtypeImg() {

        return mtypeImg;
    }

    public String getmtypeText() {
        return mtypeText;
    }

    public String getMtypeUnit() {
        return mtypeUnit;
    }

    public String getmTime() {
        return mTime;
    }

    public String getmDate() {
        return mDate;
    }
    public String getmEquip() {
        return mEquip;
    }

    public String getmRangeUp() {
        return mRangeUp;
    }

    public String getmRangeDown() {
        return mRangeDown;
    }

    public Double getmData() {
        return mData;
    }

    public String getmCjid() {
        return mCjid;
    }

    public void setmtypeImg(int mtypeImg) {
        this.mtypeImg = mtypeImg;
    }

    public void setmtypeText(String mtypeText) {
        this.mtypeText = mtypeText;
    }

    public void setMtypeUnit(String mtypeUnit) {
        this.mtypeUnit = mtypeUnit;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public void setmEquip(String mEquip) {
        this.mEquip = mEquip;
    }

    public void setmRangeUp(String mRangeUp) {
        this.mRangeUp = mRangeUp;
    }

    public void setmRangeDown(String mRangeDown) {
        this.mRangeDown = mRangeDown;
    }

    public void setmData(Double mData) {
        this.mData = mData;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public void setmCjid(String mCjid) {
        this.mCjid = mCjid;
    }
}

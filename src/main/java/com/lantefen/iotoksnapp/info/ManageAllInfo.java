/*
 * Plain holder for one device row's name, location and date strings. Each is null until set, and
 * ManageAllAdapter reads them.
 */
package com.lantefen.iotoksnapp.info;

/**
 * Description: 设备管理信息的封装类
 */
public class ManageAllInfo {

    private String mEquip;
    private String mLocation;
    private String mDate;

    public String getmEquip() {
        return mEquip;
    }

    public void setmEquip(String mEquip) {
        this.mEquip = mEquip;
    }

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }
}

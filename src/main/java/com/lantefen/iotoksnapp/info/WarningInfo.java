/*
 * Holds one alarm entry for display: the location, project, date and element number as strings and
 * an element image as an int, each with a getter and setter. Values are stored as given; nothing
 * is parsed or checked, and any unset field stays null or zero.
 */
package com.lantefen.iotoksnapp.info;

/**
 * Description: 报警信息的封装类
 */
public class WarningInfo {

    private String mLocation;
    private String mProject;
    private String mDate;
    private String mElementNum;
    private int mElementImg;
    private String mResult;

    public String getmLocation() {
        return mLocation;
    }
    public String getmProject() {
        return mProject;
    }

    public String getmDate() {
        return mDate;
    }

    public String getmElementNum() {
        return mElementNum;
    }

    public int getmElementImg() {

        return mElementImg;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public void setmProject(String mProject) {
        this.mProject = mProject;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public void setmElementNum(String mElementNum) {
        this.mElementNum = mElementNum;
    }

    public void setmElementImg(int mElementImg) {
        this.mElementImg = mElementImg;
    }
}

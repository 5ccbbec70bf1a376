/*
 * Holds one controllable device's details as plain strings plus an integer operation, filled
 * through setters and read back through getters with no checks, so every string stays null and
 * mOperation stays 0 until set.
 */
package com.lantefen.iotoksnapp;

public class ControlEquipInfo {
    private String mEquip;
    private String mState;
    private String mControlId;
    /**
     * The only numeric field; it is separate from the string mOperationCode, and nothing here
     * links the two.
     */
    private int mOperation;
    private String mOperationCode;
    private String mEquipId;

    //获取信息
    public String getmEquip() {
        return mEquip;
    }

    //放置信息
    public void setmEquip(String mEquip) {
        this.mEquip = mEquip;
    }


    public int getmOperation() {
        return mOperation;
    }


    public void setmOperation(int mOperation) {
        this.mOperation = mOperation;
    }

    public String getmState() {
        return mState;
    }

    public void setmState(String mState) {
        this.mState = mState;
    }

    public String getmControlId() {
        return mControlId;
    }

    public void setmControlId(String mControlId) {
        this.mControlId = mControlId;
    }

    public String getmOperationCode() {
        return mOperationCode;
    }

    public void setmOperationCode(String mOperationCode) {
        this.mOperationCode = mOperationCode;
    }

    public String getmEquipId() {
        return mEquipId;
    }

    public void setmEquipId(String mEquipId) {
        this.mEquipId = mEquipId;
    }
}

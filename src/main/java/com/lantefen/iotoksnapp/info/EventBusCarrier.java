/*
 * Carries three values between components as plain Object fields with getters and setters. Nothing
 * is checked when a value is stored, so each reader must cast to the type the sender put in.
 */
package com.lantefen.iotoksnapp.info;

/**
 * Description: 产品名称与产品属性编号
 */
public class EventBusCarrier {
    private Object qysbJc;
    private Object qysbType;
    private Object qysbId;

    public Object getQysbId() {
        return qysbId;
    }

    public Object getQysbJc() {
        return qysbJc;
    }

    public Object getQysbType() {
        return qysbType;
    }

    public void setQysbId(Object qysbId) {
        this.qysbId = qysbId;
    }

    public void setQysbJc(Object qysbJc) {
        this.qysbJc = qysbJc;
    }

    public void setQysbType(Object qysbType) {
        this.qysbType = qysbType;
    }
}

/*
 * Wraps one environment time, kept as an unparsed String, with a plain getter and setter.
 */
package com.lantefen.iotoksnapp.info;

/**
 * Description: 封装时间的类
 */

public class EnvTime {

    private String envTime;

    public String getEnvTime() {
        return envTime;
    }

    public void setEnvTime(String envTime) {
        this.envTime = envTime;
    }
}

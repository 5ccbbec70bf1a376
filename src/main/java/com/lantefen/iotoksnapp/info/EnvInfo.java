/*
 * Wraps one environment reading as a nullable Double with a plain getter and setter.
 */
package com.lantefen.iotoksnapp.info;

/**
 * Description: 封装的环境数据
 */

public class EnvInfo {

    private Double envData;

    public Double getEnvData() {
        return envData;
    }

    public void setEnvData(Double envData) {
        this.envData = envData;
    }


}

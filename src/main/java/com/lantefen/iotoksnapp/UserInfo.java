/*
 * Holds the logged-in account name and password in static fields, shared across the whole process.
 * Both are null until set, and they are lost when the process ends.
 */
package com.lantefen.iotoksnapp;

/**
 * 当前登录用户的账号和密码
 */
public class UserInfo {
    private static String username;
    private static String password;

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String username) {
        UserInfo.username = username;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        UserInfo.password = password;
    }
}

/*
 * Holds no fields; its arrival alone is the whole signal.
 */
package com.dornera.insurance.event;

/**
 * 退出登录的事件
 */

public class LogoutEvent {
    public LogoutEvent() {
    }
}

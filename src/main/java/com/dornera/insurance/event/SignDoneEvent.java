/*
 * Event that carries a single public usid string, set at construction.
 */
package com.dornera.insurance.event;

public class SignDoneEvent {
 public String usid;

    public SignDoneEvent(String usid) {
        this.usid = usid;
    }


}

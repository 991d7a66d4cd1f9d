/*
 * Event that carries the new avatar URL string in a public field.
 */
package com.dornera.insurance.event;

/**
 * 更新头像通知
 */

public class UpdateAvatarEvent {


    public String avatarUrl;

    public UpdateAvatarEvent(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }


}

/*
 * Event that carries the updated client grade string in a public field.
 */
package com.dornera.insurance.event;

/**
 * 客户级别更新通知
 */

public class UpdateClientGradeEvent {

    public String grade;

    public UpdateClientGradeEvent(String grade) {
        this.grade = grade;
    }
}

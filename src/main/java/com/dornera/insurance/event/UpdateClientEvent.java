package com.dornera.insurance.event;

/**
 * 描述:更新客户列表
 */
public class UpdateClientEvent {
}

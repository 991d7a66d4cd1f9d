package com.dornera.insurance.moder;

/**
 * One group of the clients by type (a job or a home town) and its number of clients.
 */
public class ClientType {
    private String typeName;
    private String clientNum;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getClientNum() {
        return clientNum;
    }

    public void setClientNum(String clientNum) {
        this.clientNum = clientNum;
    }
}

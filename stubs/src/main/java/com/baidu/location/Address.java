// Stand-in for the Baidu location SDK: the street part of a fix's address (null when not known).
package com.baidu.location;

public class Address {

    public final String street;
    public final String streetNumber;

    Address(String street, String streetNumber) {
        this.street = street;
        this.streetNumber = streetNumber;
    }
}

/*
 * Stand-in for com.tbruyelle.rxpermissions2.Permission (outside code not served here): the answer
 * for one requested permission; b tells whether it is granted.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final boolean b;

    public Permission(boolean granted) {
        this.b = granted;
    }
}

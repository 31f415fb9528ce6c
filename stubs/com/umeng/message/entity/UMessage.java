package com.umeng.message.entity;

/** Stand-in for Umeng push: a message with its custom text. */
public class UMessage {

    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}

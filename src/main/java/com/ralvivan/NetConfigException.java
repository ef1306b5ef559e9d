package com.ralvivan;

/** The handheld's network cannot be configured. */
public class NetConfigException extends Exception {
    public NetConfigException(String message) {
        super(message);
    }
}

package com.ralvivan.support.util;

import com.ralvivan.ByteUtils;

/** Checks dotted-quad IPv4 addresses, as ByteUtils.isValidIp does; null is none. */
public class IpValidator {
    public static boolean isValid(String address) {
        return address != null && ByteUtils.isValidIp(address);
    }
}

package com.ralvivan;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the handheld's network system: eth0's address, netmask and default route, taken
 * as the kernel takes them (a netmask must be contiguous, a gateway must be on eth0's subnet);
 * the system properties that hold the DNS servers and the recorded settings; and the network
 * daemon behind its local socket, which applies a static configuration it is sent. Plain state,
 * empty at start.
 */
public final class NetSystem {
    public static volatile String ip;
    public static volatile String netmask;
    public static volatile String gateway;
    private static final Map<String, String> props = new ConcurrentHashMap<>();

    public static String getProp(String name) {
        return props.get(name);
    }

    /** null removes the property. */
    public static void setProp(String name, String value) {
        if (value == null) {
            props.remove(name);
        } else {
            props.put(name, value);
        }
    }

    /** Gives eth0 an address and netmask, or with a null address takes them and the route away. */
    public static synchronized boolean setAddress(String address, String mask) {
        if (address != null) {
            int m = toInt(mask);
            if ((~m & (~m + 1)) != 0) {
                return false;
            }
        } else {
            gateway = null;
        }
        ip = address;
        netmask = mask;
        return true;
    }

    /** Sets eth0's default route; null or "" takes it away. */
    public static synchronized boolean setGateway(String address) {
        if (address == null || address.isEmpty()) {
            gateway = null;
            return true;
        }
        if (ip == null || ((toInt(address) ^ toInt(ip)) & toInt(netmask)) != 0) {
            return false;
        }
        gateway = address;
        return true;
    }

    private static int toInt(String address) {
        int value = 0;
        for (String part : address.split("\\.")) {
            value = value << 8 | Integer.parseInt(part);
        }
        return value;
    }

    /** The network daemon: takes one request as JSON and answers {"success":...}. */
    public static String daemonRequest(String request) {
        boolean success = false;
        try {
            JSONObject json = new JSONObject(request);
            if ("setStatic".equals(json.optString("operateType"))) {
                JSONObject cfg = json.getJSONObject("netCfgInfo");
                success = setAddress(cfg.getString("ip"), cfg.optString("mask", "255.255.255.0"))
                        && setGateway(cfg.optString("gateway", null));
                if (success) {
                    setProp("net.dns1", cfg.optString("dns1", null));
                    setProp("net.dns2", cfg.optString("dns2", null));
                }
            }
        } catch (JSONException e) {
            success = false;
        }
        return "{\"success\":" + success + "}";
    }
}

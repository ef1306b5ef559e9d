/*
 * Each setter writes one value to its own persist.net.eth0.* property through NetSystem.setProp;
 * the setters share no state.
 */
package com.ralvivan;

/** Records the static Ethernet settings in the handheld's persistent system properties. */
class NetPropSetter {
    /**
     * The value is passed on as given; no format check happens here.
     */
    static void setIp(String ip) {
        NetSystem.setProp("persist.net.eth0.ip", ip);
    }

    static void setNetmask(String netmask) {
        NetSystem.setProp("persist.net.eth0.netmask", netmask);
    }

    static void setGateway(String gateway) {
        NetSystem.setProp("persist.net.eth0.gateway", gateway);
    }

    static void setDns1(String dns) {
        NetSystem.setProp("persist.net.eth0.dns1", dns);
    }

    static void setDns2(String dns) {
        NetSystem.setProp("persist.net.eth0.dns2", dns);
    }
}

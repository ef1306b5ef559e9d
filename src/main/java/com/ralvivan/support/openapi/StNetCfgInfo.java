/*
 * Holds the Ethernet address, netmask, gateway and two DNS servers as plain strings, each filled
 * through its setter.
 */
package com.ralvivan.support.openapi;

/** A snapshot of the Ethernet settings. */
public class StNetCfgInfo {
    /**
     * Every field stays null until its setter is called, and nothing here checks the format.
     */
    private String ip;
    private String netmask;
    private String gateway;
    private String dns1;
    private String dns2;

    public void setIP(String ip) {
        this.ip = ip;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDNS1() {
        return dns1;
    }

    public void setDNS1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDNS2() {
        return dns2;
    }

    public void setDNS2(String dns2) {
        this.dns2 = dns2;
    }
}

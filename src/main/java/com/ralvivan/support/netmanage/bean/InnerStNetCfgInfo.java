package com.ralvivan.support.netmanage.bean;

/** A static Ethernet configuration as the network daemon takes it. */
public class InnerStNetCfgInfo {
    private final String ip;
    private final String mask;
    private final String gateway;
    private final String dns1;
    private final String dns2;

    public InnerStNetCfgInfo(String ip, String mask, String gateway, String dns1, String dns2) {
        this.ip = ip;
        this.mask = mask;
        this.gateway = gateway;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }
}

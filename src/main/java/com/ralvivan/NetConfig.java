package com.ralvivan;

/**
 * The handheld's Ethernet settings: eth0's address, netmask and gateway, and the DNS servers,
 * kept by the handheld's network system (net.dns1/net.dns2 in use, net.eth0.dns* of eth0,
 * net.ppp0.dns* from a PPPoE peer).
 */
public class NetConfig {
    /** pppd's exit statuses, in pppd's order: a PPPoE error code is the ordinal. */
    public enum DialResult {
        EXIT_OK, EXIT_FATAL_ERROR, EXIT_OPTION_ERROR, EXIT_NOT_ROOT, EXIT_NO_KERNEL_SUPPORT,
        EXIT_USER_REQUEST, EXIT_LOCK_FAILED, EXIT_OPEN_FAILED, EXIT_CONNECT_FAILED,
        EXIT_PTYCMD_FAILED, EXIT_NEGOTIATION_FAILED, EXIT_PEER_AUTH_FAILED, EXIT_IDLE_TIMEOUT,
        EXIT_CONNECT_TIME, EXIT_CALLBACK, EXIT_PEER_DEAD, EXIT_HANGUP, EXIT_LOOPBACK,
        EXIT_INIT_FAILED, EXIT_AUTH_TOPEER_FAILED, EXIT_TRAFFIC_LIMIT, EXIT_CNID_AUTH_FAILED
    }

    public enum SetResult {
        Success, Error_ParameterCheck_InvalidIp, Error_ParameterCheck_InvalidNetmask,
        Error_ParameterCheck_InvalidGateway, Error_ParameterCheck_InvalidDns1,
        Error_ParameterCheck_InvalidDns2, Error_Process_Eth0IPAndOrNetmaskCannotSet,
        Error_Process_GatewayCannotSet
    }

    /** Only the handheld models the platform knows have its Ethernet to configure. */
    static void ensureReady() throws NetConfigException {
        if (NetManager.getInstance().getProductModel() == null) {
            throw new NetConfigException("no Ethernet platform on this device");
        }
    }

    static String getDns1() {
        return NetSystem.getProp("net.dns1");
    }

    static String getDns2() {
        return NetSystem.getProp("net.dns2");
    }

    static void setDns(String dns1, String dns2) {
        NetSystem.setProp("net.dns1", dns1);
        NetSystem.setProp("net.dns2", dns2);
    }

    static class IpSettings {
        static String getIp() {
            return NetSystem.ip;
        }

        static String getNetmask() {
            return NetSystem.netmask;
        }

        static String getGateway() {
            return NetSystem.gateway;
        }

        /** A null netmask is 255.255.255.0. */
        static boolean setIpAndNetmask(String ip, String netmask) {
            return NetSystem.setAddress(ip, netmask != null ? netmask : "255.255.255.0");
        }

        /** null or "" takes the default route away. */
        static boolean setGateway(String gateway) {
            return NetSystem.setGateway(gateway);
        }
    }

    /** The DNS servers a PPPoE peer gave. */
    static class DnsSettings {
        private final String dns1;
        private final String dns2;

        private DnsSettings(String dns1, String dns2) {
            this.dns1 = dns1;
            this.dns2 = dns2;
        }

        static String getDns1() {
            return NetSystem.getProp("net.ppp0.dns1");
        }

        static String getDns2() {
            return NetSystem.getProp("net.ppp0.dns2");
        }

        static DnsSettings load() {
            return new DnsSettings(getDns1(), getDns2());
        }

        static void save(DnsSettings settings) {
            NetSystem.setProp("net.ppp0.dns1", settings.dns1);
            NetSystem.setProp("net.ppp0.dns2", settings.dns2);
        }
    }

    /** eth0's own DNS servers. */
    static class DnsWriter {
        static void writeDns1(String dns) {
            NetSystem.setProp("net.eth0.dns1", dns);
        }

        static void writeDns2(String dns) {
            NetSystem.setProp("net.eth0.dns2", dns);
        }
    }
}

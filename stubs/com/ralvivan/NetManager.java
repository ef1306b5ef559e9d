package com.ralvivan;

import android.os.Build;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the handheld's platform: its product model and the Ethernet side of it (PPPoE
 * dialing over eth0, eth0's gateway, eth0 made ready for a static address). eth0 itself is the
 * NetSystem stand-in. No PPPoE access concentrator answers on this machine, so a dial gives up
 * when discovery times out (three PADIs, 5 + 10 + 20 s, as pppd's PPPoE plugin waits) and pppd's
 * exit status EXIT_CONNECT_FAILED (8) is the error code.
 * It also powers the speed-test module (the SerialSpeedModule stand-in) and holds the serial port
 * to it: read() takes what the module sent, write() hands it the frames written.
 */
public class NetManager {
    public enum ProductModel {
        ST327, ST327A, ST917, ST917Os51WithSeiralportExpander, ST908, ST307, ST317, ST907, ST306B
    }

    public enum PppoeState {
        NoDial("not dialing"), Dialing("dialing"), DialSuc("dialed");

        private final String description;

        PppoeState(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    private static final long PPPOE_DISCOVERY_MS = 35000;
    private static final int EXIT_CONNECT_FAILED = 8;
    private static final NetManager instance = new NetManager();

    private PppoeState pppoeState = PppoeState.NoDial;
    private int pppoeErrorCode;
    private long dialStart;
    private String pppoeUser;
    private String pppoePassword;

    public static NetManager getInstance() {
        return instance;
    }

    /** The model that Build.MODEL names, or null on any other device. */
    public ProductModel getProductModel() {
        for (ProductModel model : ProductModel.values()) {
            if (model.name().equals(Build.MODEL)) {
                return model;
            }
        }
        return null;
    }

    public synchronized void setPppoeAccount(String user, String password) {
        pppoeUser = user;
        pppoePassword = password;
    }

    public synchronized void startPppoeDial() {
        pppoeState = PppoeState.Dialing;
        pppoeErrorCode = 0;
        dialStart = SystemClock.elapsedRealtime();
    }

    public synchronized PppoeState getPppoeState() {
        endDiscovery();
        return pppoeState;
    }

    /** pppd's exit status of the last dial; 0 while none. */
    public synchronized int getPppoeErrorCode() {
        endDiscovery();
        return pppoeErrorCode;
    }

    private void endDiscovery() {
        if (pppoeState == PppoeState.Dialing
                && SystemClock.elapsedRealtime() - dialStart >= PPPOE_DISCOVERY_MS) {
            pppoeState = PppoeState.NoDial;
            pppoeErrorCode = EXIT_CONNECT_FAILED;
        }
    }

    /** Takes eth0's default route away, for the PPPoE link to take. */
    public void closeGateway() {
        NetSystem.setGateway(null);
    }

    /** Stops any PPPoE dial, so that eth0 can take a static address. */
    public synchronized void prepareStaticIp() {
        pppoeState = PppoeState.NoDial;
        pppoeErrorCode = 0;
    }

    /** Stops any PPPoE dial and takes eth0's address, netmask and gateway away. */
    public synchronized void resetNetwork() {
        prepareStaticIp();
        NetSystem.setAddress(null, null);
    }

    /** Whether the network card (eth0) is open: it has an address. */
    public boolean isNcOpened() {
        return NetSystem.ip != null;
    }

    private SerialSpeedModule module;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean portOpen;

    public synchronized void powerOn() {
        if (module == null) {
            module = new SerialSpeedModule(this);
        }
    }

    public synchronized void powerOff() {
        if (module != null) {
            module.powerOff();
            module = null;
        }
    }

    public void openPort() {
        synchronized (received) {
            portOpen = true;
            received.reset();
        }
    }

    public void closePort() {
        synchronized (received) {
            portOpen = false;
            received.notifyAll();
        }
    }

    /** Waits for bytes from the module; -1 once the port is closed. */
    public int read(byte[] buffer) throws InterruptedException {
        synchronized (received) {
            while (portOpen && received.size() == 0) {
                received.wait();
            }
            if (!portOpen) {
                return -1;
            }
            byte[] data = received.toByteArray();
            int n = Math.min(buffer.length, data.length);
            System.arraycopy(data, 0, buffer, 0, n);
            received.reset();
            received.write(data, n, data.length - n);
            return n;
        }
    }

    /** false while the port is closed; a module without power takes nothing. */
    public boolean write(byte[] data) {
        synchronized (received) {
            if (!portOpen) {
                return false;
            }
        }
        SerialSpeedModule target;
        synchronized (this) {
            target = module;
        }
        if (target != null) {
            target.receive(data);
        }
        return true;
    }

    /** Bytes the module sends up the line; lost while the port is closed. */
    void deliver(byte[] bytes) {
        synchronized (received) {
            if (portOpen) {
                received.write(bytes, 0, bytes.length);
                received.notifyAll();
            }
        }
    }
}

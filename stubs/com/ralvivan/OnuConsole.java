package com.ralvivan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

/**
 * Stand-in for the ONU's console (the device the ONU screen reads), on TCP at 127.0.0.1. It greets
 * with its prompt and answers each command line from its own values, then prompts again:
 * "mdm getpv PATH" gives "Param value = TEXT" for a text parameter and the bare number for a
 * numeric one; "laser temperature --read" gives "Temperature = 45.2c"; "laser voltage --read"
 * gives "Voltage = 3300 mV"; an unknown parameter gives "Invalid parameter name", any other line
 * "NAME: command not found". Lines end with CRLF.
 * Run on its own: java -cp CLASSES [-Donu.temperature=50 ...] com.ralvivan.OnuConsole [port]
 */
public class OnuConsole {
    public volatile String acsUrl = System.getProperty("onu.acsUrl", "http://itms.example.net:9090/ACS");
    public volatile String acsUsername = System.getProperty("onu.acsUsername", "itms");
    /** ConnReqState: CONN_REQ_SUCCESS, CONN_REQ_FAIL, SESSION_INT or anything else (none). */
    public volatile String connReqState = System.getProperty("onu.connReqState", "CONN_REQ_SUCCESS");
    /** InformState: Inform_Success, Auth_Fail, No_Response, Invalid_WANConn, WANConn_Down, ... */
    public volatile String informState = System.getProperty("onu.informState", "Inform_Success");
    /** X_CT-COM_UserInfo.Result: 1 issued, 0 issuing, 99 not issued, others failed. */
    public volatile int userInfoResult = Integer.getInteger("onu.userInfoResult", 1);
    public volatile double temperature = Double.parseDouble(System.getProperty("onu.temperature", "45.2"));
    public volatile int voltageMv = Integer.getInteger("onu.voltageMv", 3300);

    private static final String PROMPT = "> ";

    private final ServerSocket server;

    private OnuConsole(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    }

    /** Starts a console on the port (0: any free one). */
    public static OnuConsole start(int port) throws IOException {
        final OnuConsole console = new OnuConsole(port);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                console.acceptLoop();
            }
        }, "onu-console");
        accept.setDaemon(true);
        accept.start();
        return console;
    }

    public static void main(String[] args) throws Exception {
        OnuConsole console = start(args.length > 0 ? Integer.parseInt(args[0]) : 2323);
        System.out.println("ONU console on 127.0.0.1:" + console.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                Thread session = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "onu-console-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            OutputStream out = s.getOutputStream();
            out.write(PROMPT.getBytes("UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                out.write((answer(line.trim()) + PROMPT).getBytes("UTF-8"));
                out.flush();
            }
        } catch (IOException e) {
            // the client hung up
        }
    }

    private String answer(String line) {
        if (line.isEmpty()) {
            return "";
        }
        if (line.startsWith("mdm getpv ")) {
            String path = line.substring("mdm getpv ".length()).trim();
            switch (path) {
                case "InternetGatewayDevice.ManagementServer.URL":
                    return "Param value = " + acsUrl + "\r\n";
                case "InternetGatewayDevice.ManagementServer.Username":
                    return "Param value = " + acsUsername + "\r\n";
                case "InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.ConnReqState":
                    return "Param value = " + connReqState + "\r\n";
                case "InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.InformState":
                    return "Param value = " + informState + "\r\n";
                case "InternetGatewayDevice.X_CT-COM_UserInfo.Result":
                    return userInfoResult + "\r\n";
                default:
                    return "Invalid parameter name\r\n";
            }
        }
        if (line.equals("laser temperature --read")) {
            return String.format(Locale.ROOT, "Temperature = %.1fc\r\n", temperature);
        }
        if (line.equals("laser voltage --read")) {
            return "Voltage = " + voltageMv + " mV\r\n";
        }
        return line.split("\\s+")[0] + ": command not found\r\n";
    }
}

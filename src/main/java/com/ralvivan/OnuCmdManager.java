package com.ralvivan;

import android.os.Handler;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.HashMap;

/**
 * The screen's way in to the ONU console (TCP, at the host and port the screen's settings give).
 * sendCmd sends the command's line, reads the answer up to the console's prompt for at most the
 * command's wait time, has the command parse it and sends the values to the screen's handler
 * (what = command id, arg1 = RESULT_OK, obj = the values). A command that fails (no connection,
 * no answer, an answer that does not parse) reaches the handler as RESULT_FAIL with its message.
 */
public class OnuCmdManager {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    /** The console's prompt; it ends every answer. */
    private static final String PROMPT = "> ";
    /** The wait time of a command that sets none, in ms. */
    private static final int WAIT_TIME = 3000;

    private final String host;
    private final int port;
    private final Handler handler;
    private Socket socket;
    private volatile boolean closed;

    public OnuCmdManager(String host, int port, Handler handler) {
        this.host = host;
        this.port = port;
        this.handler = handler;
    }

    /** Runs every OnuCmdType command, one after the other, on a thread of its own. */
    public void readAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OnuCmdType type : OnuCmdType.values()) {
                    if (closed) {
                        break;
                    }
                    try {
                        handlerOf(type).execute(OnuCmdManager.this);
                    } catch (Exception e) {
                        handler.obtainMessage(type.ordinal(), RESULT_FAIL, 0, e.getMessage()).sendToTarget();
                    }
                }
                disconnect();
            }
        }).start();
    }

    /** Ends the commands still to run and drops the connection. */
    public void close() {
        closed = true;
        disconnect();
    }

    public void sendCmd(BeanOnuCmd aOnuCmd) throws Exception {
        int wait = aOnuCmd.getWaitTime() > 0 ? aOnuCmd.getWaitTime() : WAIT_TIME;
        if (socket == null) {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), wait);
            // The console greets with its prompt.
            readAnswer(wait);
            if (socket == null) {
                throw new IOException("no prompt from the ONU console");
            }
        }
        String line = aOnuCmd.getCmdBuilder().buildCommand(null);
        socket.getOutputStream().write((line + "\r\n").getBytes("UTF-8"));
        HashMap<String, Object> values = aOnuCmd.getCmdParser().parseResult(readAnswer(wait));
        if (values.isEmpty()) {
            throw new ParseException("命令返回无法解析", 0);
        }
        handler.obtainMessage(aOnuCmd.getCmdID(), RESULT_OK, 0, values).sendToTarget();
    }

    /**
     * The console's output up to its prompt. When the wait time runs out or the console hangs
     * up, what came so far, and the connection is dropped so that a late answer is not read as
     * the next command's.
     */
    private String readAnswer(int wait) throws IOException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        InputStream in = socket.getInputStream();
        long deadline = System.currentTimeMillis() + wait;
        byte[] buffer = new byte[1024];
        try {
            while (!answer.toString("UTF-8").endsWith(PROMPT)) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new SocketTimeoutException();
                }
                socket.setSoTimeout((int) left);
                int n = in.read(buffer);
                if (n < 0) {
                    throw new SocketTimeoutException();
                }
                answer.write(buffer, 0, n);
            }
        } catch (SocketTimeoutException e) {
            disconnect();
            return answer.toString("UTF-8");
        }
        String text = answer.toString("UTF-8");
        return text.substring(0, text.length() - PROMPT.length());
    }

    private synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    private static OnuCmdHandler handlerOf(OnuCmdType type) {
        switch (type) {
            case EG_GET_TR069ACS_URL:
                return new Tr069AcsUrlCmd();
            case EG_GET_TR069ACS_USERNAME:
                return new Tr069AcsUsernameCmd();
            case EG_GET_TR069_STATUS_CONNREQSTATE:
                return new Tr069ConnReqStateCmd();
            case EG_GET_TR069_STATUS_INFORM:
                return new Tr069InformStateCmd();
            case EG_GET_TR069_STATUS_ISSUE:
                return new Tr069IssueStatusCmd();
            case EG_GET_TEMPERATURE:
                return new TemperatureCmd();
            default:
                return new VoltageCmd();
        }
    }
}

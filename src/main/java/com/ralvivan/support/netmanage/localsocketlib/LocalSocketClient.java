package com.ralvivan.support.netmanage.localsocketlib;

import com.google.gson.Gson;
import com.ralvivan.NetSystem;

import java.io.IOException;

/** Client of the network daemon's local socket: a request and its reply, each as JSON. */
public class LocalSocketClient {
    private static final Gson GSON = new Gson();

    /**
     * Sends the request and reads the reply as replyType. The daemon here (NetSystem) answers
     * within the call, so timeoutMs is never reached.
     */
    public static <T> T request(Object request, Class<T> replyType, int timeoutMs)
            throws IOException {
        return GSON.fromJson(NetSystem.daemonRequest(GSON.toJson(request)), replyType);
    }
}

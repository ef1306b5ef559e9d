package com.ralvivan.support.onu.bean;

import com.ralvivan.OnuCmdHandler;

/**
 * One ONU command as OnuCmdManager.sendCmd runs it: its id and name (from OnuCmdType), its
 * attributes, how long to wait for the answer (0: the manager's own wait time), the handler that
 * builds the command line and the one that parses the answer.
 */
public class BeanOnuCmd {
    private int cmdID;
    private String cmdName;
    private int cmdAttr;
    private int waitTime;
    private OnuCmdHandler cmdBuilder;
    private OnuCmdHandler cmdParser;

    public int getCmdID() {
        return cmdID;
    }

    public void setCmdID(int cmdID) {
        this.cmdID = cmdID;
    }

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public void setCmdAttr(int cmdAttr) {
        this.cmdAttr = cmdAttr;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public OnuCmdHandler getCmdBuilder() {
        return cmdBuilder;
    }

    public void setCmdBuilder(OnuCmdHandler cmdBuilder) {
        this.cmdBuilder = cmdBuilder;
    }

    public OnuCmdHandler getCmdParser() {
        return cmdParser;
    }

    public void setCmdParser(OnuCmdHandler cmdParser) {
        this.cmdParser = cmdParser;
    }
}

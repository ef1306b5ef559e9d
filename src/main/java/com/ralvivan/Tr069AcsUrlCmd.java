/*
 * Reads the TR-069 management server URL. execute queues a command record with this object as
 * builder and parser, and buildCommand returns the fixed mdm getpv query. parseResult stores the
 * value from the first reply line containing Param value under key_param_tr069_acs_url.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class Tr069AcsUrlCmd implements OnuCmdHandler {
    @Override
    public void execute(OnuCmdManager aCmdManager) throws Exception {
        //只获取
        if (aCmdManager != null) {
            BeanOnuCmd aOnuCmd = new BeanOnuCmd();
            aOnuCmd.setCmdID(OnuCmdType.EG_GET_TR069ACS_URL.ordinal());
            aOnuCmd.setCmdName(OnuCmdType.EG_GET_TR069ACS_URL.toString());
            aOnuCmd.setCmdAttr(197121);
            aOnuCmd.setCmdBuilder(this);
            aOnuCmd.setCmdParser(this);
            try {
                aCmdManager.sendCmd(aOnuCmd);
            } catch (Exception e) {
                // Rethrows as a plain Exception whose message is the original toString, a colon
                // and the command name; the original is not attached as the cause, so its stack
                // trace is lost.
                throw new Exception(e.toString() + ":" + aOnuCmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> parameters) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.URL";
    }

    @Override
    public HashMap<String, Object> parseResult(String aCmdResult) throws ParseException {
        HashMap<String, Object> aMap = new HashMap<>();
        if (TextUtils.isEmpty(aCmdResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Lines are split only on CRLF, so a reply that uses bare newlines arrives as one line and
        // is still searched as a whole.
        String[] aCmdResultLines = aCmdResult.split("\r\n");

        for (String line : aCmdResultLines) {
            // If no line contains Param value, the map is returned empty rather than with a null
            // entry.
            if (!TextUtils.isEmpty(line) && line.contains("Param value")) {
                aMap.put("key_param_tr069_acs_url", OnuTextUtils.valueAfter(line, "="));
                break;
            }
        }
        return aMap;
    }
}

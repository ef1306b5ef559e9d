/*
 * Reads the TR-069 management server username. execute queues a command record with this object as
 * builder and parser, and buildCommand returns the fixed mdm getpv query. parseResult stores the
 * value from the first reply line containing Param value under key_param_tr069_acs_user.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class Tr069AcsUsernameCmd implements OnuCmdHandler {
    @Override
    public void execute(OnuCmdManager aCmdManager) throws Exception {
        //只获取
        if (aCmdManager != null) {
            BeanOnuCmd aOnuCmd = new BeanOnuCmd();
            aOnuCmd.setCmdID(OnuCmdType.EG_GET_TR069ACS_USERNAME.ordinal());
            aOnuCmd.setCmdName(OnuCmdType.EG_GET_TR069ACS_USERNAME.toString());
            aOnuCmd.setCmdAttr(197121);
            aOnuCmd.setCmdBuilder(this);
            aOnuCmd.setCmdParser(this);
            try {
                aCmdManager.sendCmd(aOnuCmd);
            } catch (Exception e) {
                // The wrapped message joins the original exception text and the command name with
                // a colon; the original exception is not kept as the cause.
                throw new Exception(e.toString() + ":" + aOnuCmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> parameters) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.Username";
    }

    @Override
    public HashMap<String, Object> parseResult(String aCmdResult) throws ParseException {
        HashMap<String, Object> aMap = new HashMap<>();
        if (TextUtils.isEmpty(aCmdResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] aCmdResultLines = aCmdResult.split("\r\n");

        for (String line : aCmdResultLines) {
            // Matching is a case-sensitive substring test; when no line matches, the map has no
            // username key at all.
            if (!TextUtils.isEmpty(line) && line.contains("Param value")) {
                aMap.put("key_param_tr069_acs_user", OnuTextUtils.valueAfter(line, "="));
                break;
            }
        }
        return aMap;
    }
}

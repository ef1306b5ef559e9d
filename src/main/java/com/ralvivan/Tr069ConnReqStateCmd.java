/*
 * Reads the TR-069 connection-request state. execute sends a command record with this object as
 * builder and parser, buildCommand returns the fixed ConnReqState query, and parseResult maps
 * reply text onto ConstOnu.Tr069ConnReqState. Unlike the URL and username reads, a non-empty reply
 * always leaves key_param_tr069_conn_state in the map.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class Tr069ConnReqStateCmd implements OnuCmdHandler {
    @Override
    public void execute(OnuCmdManager aCmdManager) throws Exception {
        //只获取
        if (aCmdManager != null) {
            BeanOnuCmd aOnuCmd = new BeanOnuCmd();
            // 命令ID
            aOnuCmd.setCmdID(OnuCmdType.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
            // 命令名称
            aOnuCmd.setCmdName(OnuCmdType.EG_GET_TR069_STATUS_CONNREQSTATE.toString());
            // 命令属性
            aOnuCmd.setCmdAttr(196865);
            // 命令构造器
            aOnuCmd.setCmdBuilder(this);
            // 命令解析器
            aOnuCmd.setCmdParser(this);
            try {
                aCmdManager.sendCmd(aOnuCmd);
            } catch (Exception e) {
                // Wraps the failure with the command name added after a colon; the original
                // exception is not attached as the cause.
                throw new Exception(e.toString() + ":" + aOnuCmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> parameters) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.ConnReqState";
    }

    @Override
    public HashMap<String, Object> parseResult(String aCmdResult) throws ParseException {
        HashMap<String, Object> aMap = new HashMap<>();
        if (TextUtils.isEmpty(aCmdResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] aCmdResultLines = aCmdResult.split("\r\n");
        // The state defaults to NO_REMOTE_REQ before scanning, so a reply holding none of the
        // three tokens still yields that state.
        ConstOnu.Tr069ConnReqState aConState = ConstOnu.Tr069ConnReqState.NO_REMOTE_REQ;
        aMap.put("key_param_tr069_conn_state", aConState);
        for (String line : aCmdResultLines) {
            // Each line is trimmed first, so lines of only spaces count as empty and are skipped.
            line = line.trim();
            if (!TextUtils.isEmpty(line)) {
                // Tokens are tested in this order and the scan stops at the first hit, so a line
                // holding both CONN_REQ_SUCCESS and CONN_REQ_FAIL reports success.
                if (line.contains("CONN_REQ_SUCCESS")) {
                    aConState = ConstOnu.Tr069ConnReqState.CONN_REQ_SUCCESS;
                    aMap.put("key_param_tr069_conn_state", aConState);
                    break;
                }
                if (line.contains("CONN_REQ_FAIL")) {
                    aConState = ConstOnu.Tr069ConnReqState.CONN_REQ_FAIL;
                    aMap.put("key_param_tr069_conn_state", aConState);
                    break;
                }
                if (line.contains("SESSION_INT")) {
                    aConState = ConstOnu.Tr069ConnReqState.SESSION_INT;
                    aMap.put("key_param_tr069_conn_state", aConState);
                    break;
                }
            }
        }
        return aMap;
    }
}

/*
 * Reads the TR-069 inform state. execute sends a command record with this object as builder and
 * parser, and buildCommand returns the fixed InformState query. parseResult searches the reply
 * lines for one of nine status tokens and stores the matching ConstOnu.Tr069InformState under
 * key_param_tr069_inform_state. A non-empty reply always produces that key, with a fallback value
 * when no token appears.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class Tr069InformStateCmd implements OnuCmdHandler {
    @Override
    public void execute(OnuCmdManager aCmdManager) throws Exception {
        //只获取
        if (aCmdManager != null) {
            BeanOnuCmd aOnuCmd = new BeanOnuCmd();
            // 命令ID
            aOnuCmd.setCmdID(OnuCmdType.EG_GET_TR069_STATUS_INFORM.ordinal());
            // 命令名称
            aOnuCmd.setCmdName(OnuCmdType.EG_GET_TR069_STATUS_INFORM.toString());
            // 命令属性
            aOnuCmd.setCmdAttr(196865);
            // 命令构造器
            aOnuCmd.setCmdBuilder(this);
            // 命令解析器
            aOnuCmd.setCmdParser(this);
            try {
                aCmdManager.sendCmd(aOnuCmd);
            } catch (Exception e) {
                // The wrapped message adds the command name after a colon and drops the original
                // exception as the cause.
                throw new Exception(e.toString() + ":" + aOnuCmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> parameters) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.InformState";
    }

    @Override
    public HashMap<String, Object> parseResult(String aCmdResult) throws ParseException {
        HashMap<String, Object> aMap = new HashMap<>();
        if (TextUtils.isEmpty(aCmdResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] aCmdResultLines = aCmdResult.split("\r\n");
        // NO_REPORT_GATEWAY_IS_BOOTING is kept when no listed token appears in any line.
        ConstOnu.Tr069InformState aInformState = ConstOnu.Tr069InformState.NO_REPORT_GATEWAY_IS_BOOTING;
        aMap.put("key_param_tr069_inform_state", aInformState);
        for (String line : aCmdResultLines) {
            // Trimming makes lines of only whitespace empty, so they are skipped before any token
            // test.
            line = line.trim();
            if (!TextUtils.isEmpty(line)) {
                if (line.contains("Invalid_WANConn")) {
                    aInformState = ConstOnu.Tr069InformState.NO_REPORT_NO_REMOTE_WAN_CONN;
                    aMap.put("key_param_tr069_inform_state", aInformState);
                    break;
                }
                if (line.contains("WANConn_Down")) {
                    aInformState = ConstOnu.Tr069InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                    aMap.put("key_param_tr069_inform_state", aInformState);
                    break;
                }
                if (line.contains("Invalid_Config")) {
                    aInformState = ConstOnu.Tr069InformState.NO_REPORT_INVALID_ACS_CONFIG;
                    aMap.put("key_param_tr069_inform_state", aInformState);
                    break;
                }
                if (line.contains("Resolve_Fail")) {
                    aInformState = ConstOnu.Tr069InformState.NO_REPORT_ACS_RESOLVE_FAIL;
                    aMap.put("key_param_tr069_inform_state", aInformState);
                    break;
                }
                if (line.contains("DNS_NULL")) {
                    aInformState = ConstOnu.Tr069InformState.NO_REPORT_WAN_DNS_IS_NULL;
                    aMap.put("key_param_tr069_inform_state", aInformState);
                    break;
                }
                if (line.contains("Auth_Fail")) {
                    aInformState = ConstOnu.Tr069InformState.REPORTED_AUTH_FAIL;
                    aMap.put("key_param_tr069_inform_state", aInformState);
                    break;
                }
                if (line.contains("No_Response")) {
                    aInformState = ConstOnu.Tr069InformState.REPORTED_NO_RESPONSE;
                    aMap.put("key_param_tr069_inform_state", aInformState);
                    break;
                }
                // SESSION_INT is tested before Inform_Success, so a line naming both reports
                // SESSION_INTERRUPT.
                if (line.contains("SESSION_INT")) {
                    aInformState = ConstOnu.Tr069InformState.SESSION_INTERRUPT;
                    aMap.put("key_param_tr069_inform_state", aInformState);
                    break;
                }
                // Success is tested last, so any failure token on the same line wins over it; the
                // tests are case-sensitive, so inform_success in lower case would not match.
                if (line.contains("Inform_Success")) {
                    aInformState = ConstOnu.Tr069InformState.REPORTED_SUCCESS;
                    aMap.put("key_param_tr069_inform_state", aInformState);
                    break;
                }
            }
        }

        return aMap;
    }
}

/*
 * Reads the ITMS configuration issue result. execute sends a command record with this object as
 * builder and parser, and buildCommand returns the fixed UserInfo.Result query. parseResult turns
 * the first numeric reply line into a ConstOnu.ItmsIssueState stored under
 * key_param_tr069_service_status.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class Tr069IssueStatusCmd implements OnuCmdHandler {
    @Override
    public void execute(OnuCmdManager aCmdManager) throws Exception {
        //只获取
        if (aCmdManager != null) {
            BeanOnuCmd aOnuCmd = new BeanOnuCmd();
            // 命令ID
            aOnuCmd.setCmdID(OnuCmdType.EG_GET_TR069_STATUS_ISSUE.ordinal());
            // 命令名称
            aOnuCmd.setCmdName(OnuCmdType.EG_GET_TR069_STATUS_ISSUE.toString());
            // 命令属性
            aOnuCmd.setCmdAttr(196865);
            // 命令构造器
            aOnuCmd.setCmdBuilder(this);
            // 命令解析器
            aOnuCmd.setCmdParser(this);
            try {
                aCmdManager.sendCmd(aOnuCmd);
            } catch (Exception e) {
                // Wraps the failure with the command name appended; the original exception is not
                // kept as the cause.
                throw new Exception(e.toString() + ":" + aOnuCmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> parameters) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Result";
    }

    @Override
    public HashMap<String, Object> parseResult(String aCmdResult) throws ParseException {
        HashMap<String, Object> aMap = new HashMap<>();
        // The default is stored before the empty check, but an empty reply still throws, so the
        // default survives only when no line is numeric.
        ConstOnu.ItmsIssueState aTr069ServiceStatus = ConstOnu.ItmsIssueState.ITMS_NOT_ISSUE_CONFIG;
        aMap.put("key_param_tr069_service_status", aTr069ServiceStatus);
        if (TextUtils.isEmpty(aCmdResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] aCmdResultLines = aCmdResult.split("\r\n");
        for (String line : aCmdResultLines) {
            line = line.trim();
            // Only the first line that NumberChecks.isNumber accepts is used; the break after the
            // switch ends the loop there.
            if (NumberChecks.isNumber(line)) {
                int state = Integer.parseInt(line);
                // 1 gives ITMS_ISSUED_SUCCESS, 0 gives ITMS_IS_ISSUING_CONFIG, 99 gives
                // ITMS_NOT_ISSUE_CONFIG, and any other value such as 2 or 5 gives
                // ITMS_ISSUED_FAIL.
                switch (state) {
                    case 1:
                        aTr069ServiceStatus = ConstOnu.ItmsIssueState.ITMS_ISSUED_SUCCESS;
                        aMap.put("key_param_tr069_service_status", aTr069ServiceStatus);
                        break;
                    case 0:
                        aTr069ServiceStatus = ConstOnu.ItmsIssueState.ITMS_IS_ISSUING_CONFIG;
                        aMap.put("key_param_tr069_service_status", aTr069ServiceStatus);
                        break;
                    case 99:
                        aTr069ServiceStatus = ConstOnu.ItmsIssueState.ITMS_NOT_ISSUE_CONFIG;
                        aMap.put("key_param_tr069_service_status", aTr069ServiceStatus);
                        break;
                    default:
                        aTr069ServiceStatus = ConstOnu.ItmsIssueState.ITMS_ISSUED_FAIL;
                        aMap.put("key_param_tr069_service_status", aTr069ServiceStatus);
                        break;
                }
                // This break leaves the for loop; the breaks inside the switch leave only the
                // switch.
                break;
            }
        }
        return aMap;
    }
}

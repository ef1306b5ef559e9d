/*
 * Requests the laser temperature. execute builds a command record that names this object as both
 * builder and parser, then hands it to the manager. buildCommand supplies fixed command text, and
 * parseResult turns the reply into one map entry under key_param_trans_temperature.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class TemperatureCmd implements OnuCmdHandler {
    @Override
    public void execute(OnuCmdManager aCmdManager) throws Exception {
        if (aCmdManager != null) {
            BeanOnuCmd aOnuCmd = new BeanOnuCmd();
            // The ID is the enum ordinal, so reordering the OnuCmdType constants changes the ID
            // that is sent.
            aOnuCmd.setCmdID(OnuCmdType.EG_GET_TEMPERATURE.ordinal());
            aOnuCmd.setCmdName(OnuCmdType.EG_GET_TEMPERATURE.toString());
            aOnuCmd.setCmdAttr(196865);
            aOnuCmd.setWaitTime(17000);
            aOnuCmd.setCmdBuilder(this);
            aOnuCmd.setCmdParser(this);
            // Unlike the TR-069 reads, a failure from sendCmd propagates here unwrapped.
            aCmdManager.sendCmd(aOnuCmd);
        }
    }


    @Override
    public String buildCommand(Map<String, Object> parameters) {

        return "laser temperature --read";
    }

    @Override
    public HashMap<String, Object> parseResult(String aCmdResult) throws ParseException {
        HashMap<String, Object> aMap = new HashMap<>();
        if (TextUtils.isEmpty(aCmdResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] aCmdResultLines = aCmdResult.split("\r\n");

        // Uses the first non-empty line that holds a lowercase c and replaces every c in its
        // value, so a value of 45c becomes 45°c; if no line matches, the map comes back empty.
        for (String line : aCmdResultLines) {
            if (!TextUtils.isEmpty(line) && line.contains("c")) {
                aMap.put("key_param_trans_temperature", OnuTextUtils.valueAfter(line, "=").replace("c", "°c"));
                break;
            }
        }
        return aMap;
    }
}

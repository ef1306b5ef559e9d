/*
 * Requests the laser supply voltage. execute builds a command record that names this object as
 * builder and parser, then hands it to the manager. buildCommand supplies fixed command text, and
 * parseResult converts the first millivolt reading into a volt string under
 * key_param_supply_voltage.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class VoltageCmd implements OnuCmdHandler {
    @Override
    public void execute(OnuCmdManager aCmdManager) throws Exception {
        if (aCmdManager != null) {
            BeanOnuCmd aOnuCmd = new BeanOnuCmd();
            // The ID comes from the enum ordinal, so the order of the OnuCmdType constants fixes
            // it.
            aOnuCmd.setCmdID(OnuCmdType.EG_GET_VOLTAGE.ordinal());
            aOnuCmd.setCmdName(OnuCmdType.EG_GET_VOLTAGE.toString());
            aOnuCmd.setCmdAttr(196865);
            aOnuCmd.setWaitTime(17000);
            aOnuCmd.setCmdBuilder(this);
            aOnuCmd.setCmdParser(this);
            // Any failure from sendCmd propagates as is, without the command name added.
            aCmdManager.sendCmd(aOnuCmd);
        }
    }


    @Override
    public String buildCommand(Map<String, Object> parameters) {

        return "laser voltage --read";
    }

    @Override
    public HashMap<String, Object> parseResult(String aCmdResult) throws ParseException {
        HashMap<String, Object> aMap = new HashMap<>();
        if (TextUtils.isEmpty(aCmdResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] aCmdResultLines = aCmdResult.split("\r\n");
        for (String line : aCmdResultLines) {
            // The first non-empty line containing mV is used; if none does, the map comes back
            // empty.
            if (!TextUtils.isEmpty(line) && line.contains("mV")) {
                String param = OnuTextUtils.valueAfter(line, "=");
                // Once mV is stripped, the value must be a plain number: Float.parseFloat throws
                // NumberFormatException, not ParseException, on anything else, and that escapes
                // this method.
                param = param.replace("mV", "").trim();
                // Dividing the float by 1000 keeps the fraction: 3300 gives 3.3, and 1250 gives
                // 1.25.
                float result = Float.parseFloat(param) / 1000;
                // The pattern always prints three decimals, at least one integer digit and a
                // literal V suffix, so 3.3 becomes 3.300 V and 1.25 becomes 1.250 V.
                DecimalFormat df = new DecimalFormat("##0.000 V");
                String vol = df.format(result);
                aMap.put("key_param_supply_voltage", vol);
                break;
            }
        }
        return aMap;
    }
}

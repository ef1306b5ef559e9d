package com.ralvivan;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * One ONU console command: execute hands it to the manager, buildCommand gives the command line,
 * parseResult turns the console's answer into values under their key_param_* keys.
 */
public interface OnuCmdHandler {
    void execute(OnuCmdManager aCmdManager) throws Exception;

    String buildCommand(Map<String, Object> parameters);

    HashMap<String, Object> parseResult(String aCmdResult) throws ParseException;
}

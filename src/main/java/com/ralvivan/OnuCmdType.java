package com.ralvivan;

/**
 * The ONU commands; a command's id is its ordinal, and OnuCmdManager sends each result to the
 * screen under that id.
 */
public enum OnuCmdType {
    EG_GET_TR069ACS_URL,
    EG_GET_TR069ACS_USERNAME,
    EG_GET_TR069_STATUS_CONNREQSTATE,
    EG_GET_TR069_STATUS_INFORM,
    EG_GET_TR069_STATUS_ISSUE,
    EG_GET_TEMPERATURE,
    EG_GET_VOLTAGE
}

package com.ralvivan.support.onu.onumain;

/**
 * The ONU states the TR-069 commands read.
 */
public class ConstOnu {
    /** The last connection request from the ACS (ConnReqState). */
    public enum Tr069ConnReqState {
        NO_REMOTE_REQ,
        CONN_REQ_SUCCESS,
        CONN_REQ_FAIL,
        SESSION_INT
    }

    /** Whether and how the ONU reported to the ACS (InformState). */
    public enum Tr069InformState {
        NO_REPORT_GATEWAY_IS_BOOTING,
        NO_REPORT_NO_REMOTE_WAN_CONN,
        NO_REPORT_REMOTE_WAN_IS_INVALID,
        NO_REPORT_INVALID_ACS_CONFIG,
        NO_REPORT_ACS_RESOLVE_FAIL,
        NO_REPORT_WAN_DNS_IS_NULL,
        REPORTED_AUTH_FAIL,
        REPORTED_NO_RESPONSE,
        SESSION_INTERRUPT,
        REPORTED_SUCCESS
    }

    /** The ITMS configuration issue result (X_CT-COM_UserInfo.Result). */
    public enum ItmsIssueState {
        ITMS_NOT_ISSUE_CONFIG,
        ITMS_IS_ISSUING_CONFIG,
        ITMS_ISSUED_SUCCESS,
        ITMS_ISSUED_FAIL
    }
}

/*
 * Tests of the ONU command handlers' parseResult, which turns a console answer into a map entry
 * under a fixed key. The token tests show that when several tokens appear, the handler's check
 * order decides the result, not their position in the text. An empty or null answer is a
 * ParseException for all seven handlers. The last test runs a command end to end against a local
 * OnuConsole and checks the error that names the command.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.support.onu.onumain.ConstOnu.ItmsIssueState;
import com.ralvivan.support.onu.onumain.ConstOnu.Tr069ConnReqState;
import com.ralvivan.support.onu.onumain.ConstOnu.Tr069InformState;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnuCmdParsersTest {

    /**
     * Parses the answer and returns the value stored under key, or null if the map lacks it.
     */
    private static Object parse(OnuCmdHandler cmd, String answer, String key) throws ParseException {
        return cmd.parseResult(answer).get(key);
    }

    @Test
    public void connReqStateMapsItsTokensTheFirstCheckWinning() throws Exception {
        String key = "key_param_tr069_conn_state";
        OnuCmdHandler cmd = new Tr069ConnReqStateCmd();
        // Tokens are found anywhere in the answer, whatever text, spaces or line breaks surround
        // them.
        assertEquals(Tr069ConnReqState.CONN_REQ_SUCCESS, parse(cmd, "Param value = CONN_REQ_SUCCESS\r\n", key));
        assertEquals(Tr069ConnReqState.CONN_REQ_FAIL, parse(cmd, "x\r\n  CONN_REQ_FAIL  \r\n", key));
        assertEquals(Tr069ConnReqState.SESSION_INT, parse(cmd, "Param value = SESSION_INT", key));
        // All three tokens appear, and CONN_REQ_SUCCESS wins although it comes last in the text.
        assertEquals(Tr069ConnReqState.CONN_REQ_SUCCESS, parse(cmd, "SESSION_INT CONN_REQ_FAIL CONN_REQ_SUCCESS", key));
        // An answer with none of the tokens maps to NO_REMOTE_REQ.
        assertEquals(Tr069ConnReqState.NO_REMOTE_REQ, parse(cmd, "Param value = NONE", key));
    }

    @Test
    public void informStateMapsItsTokensTheFirstCheckWinning() throws Exception {
        String key = "key_param_tr069_inform_state";
        OnuCmdHandler cmd = new Tr069InformStateCmd();
        String[] tokens = {"Invalid_WANConn", "WANConn_Down", "Invalid_Config", "Resolve_Fail",
                "DNS_NULL", "Auth_Fail", "No_Response", "SESSION_INT", "Inform_Success"};
        // Paired with tokens by index, so both arrays must stay the same length and in the same
        // order.
        Tr069InformState[] states = {Tr069InformState.NO_REPORT_NO_REMOTE_WAN_CONN,
                Tr069InformState.NO_REPORT_REMOTE_WAN_IS_INVALID, Tr069InformState.NO_REPORT_INVALID_ACS_CONFIG,
                Tr069InformState.NO_REPORT_ACS_RESOLVE_FAIL, Tr069InformState.NO_REPORT_WAN_DNS_IS_NULL,
                Tr069InformState.REPORTED_AUTH_FAIL, Tr069InformState.REPORTED_NO_RESPONSE,
                Tr069InformState.SESSION_INTERRUPT, Tr069InformState.REPORTED_SUCCESS};
        for (int i = 0; i < tokens.length; i++) {
            assertEquals(states[i], parse(cmd, "Param value = " + tokens[i] + "\r\n", key));
        }
        // Auth_Fail wins over Inform_Success although it comes later in the text.
        assertEquals(Tr069InformState.REPORTED_AUTH_FAIL, parse(cmd, "Inform_Success Auth_Fail", key));
        assertEquals(Tr069InformState.NO_REPORT_GATEWAY_IS_BOOTING, parse(cmd, "Param value = Booting", key));
    }

    @Test
    public void issueStatusMapsTheFirstNumberLine() throws Exception {
        String key = "key_param_tr069_service_status";
        OnuCmdHandler cmd = new Tr069IssueStatusCmd();
        // The first line that is an integer, once trimmed, decides: " 1 " gives success and the
        // later "0" is ignored.
        assertEquals(ItmsIssueState.ITMS_ISSUED_SUCCESS, parse(cmd, "Result\r\n 1 \r\n0\r\n", key));
        assertEquals(ItmsIssueState.ITMS_IS_ISSUING_CONFIG, parse(cmd, "0", key));
        assertEquals(ItmsIssueState.ITMS_NOT_ISSUE_CONFIG, parse(cmd, "99", key));
        assertEquals(ItmsIssueState.ITMS_ISSUED_FAIL, parse(cmd, "2", key));
        assertEquals(ItmsIssueState.ITMS_ISSUED_FAIL, parse(cmd, "-1", key));
        // Without a number line the default stays.
        assertEquals(ItmsIssueState.ITMS_NOT_ISSUE_CONFIG, parse(cmd, "Param value = 1.5\r\nabc", key));
    }

    @Test
    public void anEmptyAnswerIsAParseErrorForEveryCommand() {
        // Each of the seven handlers must throw for both "" and null, always with the same
        // message.
        OnuCmdHandler[] cmds = {new Tr069AcsUrlCmd(), new Tr069AcsUsernameCmd(), new Tr069ConnReqStateCmd(),
                new Tr069InformStateCmd(), new Tr069IssueStatusCmd(), new TemperatureCmd(), new VoltageCmd()};
        for (OnuCmdHandler cmd : cmds) {
            for (String answer : new String[] {"", null}) {
                try {
                    cmd.parseResult(answer);
                    fail(cmd.getClass().getSimpleName());
                } catch (ParseException expected) {
                    assertEquals("命令没有返回", expected.getMessage());
                }
            }
        }
    }

    @Test
    public void nonNumbers() throws Exception {
        try {
            // A non-numeric voltage surfaces as NumberFormatException, not as a ParseException.
            new VoltageCmd().parseResult("Voltage = abc mV\r\n");
            fail();
        } catch (NumberFormatException expected) {
        }
        // An answer without the value's line leaves the map empty.
        assertTrue(new Tr069AcsUrlCmd().parseResult("Invalid parameter name\r\n").isEmpty());
    }

    @Test
    public void anUnknownCommandFailsWithTheCommandsName() throws Exception {
        // Port 0 is passed to OnuConsole.start and the manager connects to whatever port getPort
        // then reports.
        OnuConsole console = OnuConsole.start(0);
        OnuCmdManager manager = new OnuCmdManager("127.0.0.1", console.getPort(), new Handler(Looper.getMainLooper()));
        // Sends another command whose answer the ACS URL parser cannot read, so the parse fails.
        OnuCmdHandler cmd = new Tr069AcsUrlCmd() {
            @Override
            public String buildCommand(Map<String, Object> parameters) {
                return "mdm show all";
            }
        };
        try {
            cmd.execute(manager);
            fail();
        } catch (Exception e) {
            // The expected text is a ParseException's toString, so the parse failure reaches the
            // caller wrapped in another exception, naming the command.
            assertEquals("java.text.ParseException: 命令返回无法解析:EG_GET_TR069ACS_URL", e.getMessage());
        } finally {
            // Runs on failure too, so the console and its port do not outlive the test.
            manager.close();
            console.stop();
        }
    }
}

/*
 * Checks that StaticIpConfigurer.setStaticIp tests its five values in order (ip, netmask, gateway,
 * dns1, dns2) and returns the error for the first invalid one. The same cases run once with the
 * default build model and once with the model set to ST327A.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;

import com.ralvivan.NetConfig.SetResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class StaticIpConfigurerTest {
    private static final String OK = "192.168.1.10";

    /**
     * Each case passes accepted values before the one under test. null is refused for ip but
     * accepted for netmask, gateway and DNS, and "" is refused for netmask yet accepted for
     * gateway and dns1.
     */
    private static void assertRefusals() throws NetConfigException {
        assertEquals(SetResult.Error_ParameterCheck_InvalidIp,
                StaticIpConfigurer.setStaticIp(null, null, null, null, null));
        assertEquals(SetResult.Error_ParameterCheck_InvalidIp,
                StaticIpConfigurer.setStaticIp("192.168.1.256", null, null, null, null));
        assertEquals(SetResult.Error_ParameterCheck_InvalidNetmask,
                StaticIpConfigurer.setStaticIp(OK, "", null, null, null));
        assertEquals(SetResult.Error_ParameterCheck_InvalidGateway,
                StaticIpConfigurer.setStaticIp(OK, null, "192.168.1", null, null));
        assertEquals(SetResult.Error_ParameterCheck_InvalidDns1,
                StaticIpConfigurer.setStaticIp(OK, null, "", "8.8.8.x", null));
        assertEquals(SetResult.Error_ParameterCheck_InvalidDns2,
                StaticIpConfigurer.setStaticIp(OK, null, "", "", "1.2.3.4.5"));
    }

    @Test
    public void refusesEachInvalidParameter() throws NetConfigException {
        assertRefusals();
    }

    @Test
    public void st327aRefusesEachInvalidParameterOnItsOwnPath() throws NetConfigException {
        // The model is set before the checks so that setStaticIp takes its ST327A branch.
        ShadowBuild.setModel("ST327A");
        assertRefusals();
    }
}

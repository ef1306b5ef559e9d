/*
 * Each UICallback report of interest is put into a blocking queue with a tag ("result", "property"
 * or "report"), and next() waits for the next one. Frames are built with jsonFrame or binaryFrame
 * and handed straight to the managers' forwarders, standing in for the module's replies. The
 * managers keep static state (region codes, timers, the current manager, the NetManager instance),
 * so tearDown resets it after every test and the timeout test restores the default it changes. The
 * region-specific tests also check the status text that RegionController builds from a result.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The protocol handlers joined to the managers: a reply frame's values reach the UICallback
 * (serial module: SpeedProtocolHandler's JSON frames; Bluetooth box: SeedProtocolHandler's
 * binary frames).
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolJoinTest {
	private final BlockingQueue<Object[]> reports = new LinkedBlockingQueue<>();
	/**
	 * Only results, module properties and ReportTest calls are recorded; init stages and power-off
	 * leave nothing in the queue.
	 */
	private final SpeedTestOpenApi.UICallback ui = new SpeedTestOpenApi.UICallback() {
		public void moduleInitStateReport(int stage) {
		}

		public void speedTestResultReport(int state, SpeedTestOpenApi.SpeedTestResult result) {
			reports.add(new Object[] { "result", state, result });
		}

		public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty property) {
			reports.add(new Object[] { "property", property });
		}

		public void powerOffReport() {
		}

		public void ReportTest(int sort, String text) {
			reports.add(new Object[] { "report", sort, text });
		}
	};

	@After
	public void tearDown() {
		// Resets the static state the managers share, so a timer, a powered module, a region or a
		// current manager from one test cannot reach the next.
		BananaSpeedTestManager.cancelTimer();
		NetManager.getInstance().powerOff();
		NetManager.getInstance().closePort();
		SerialSpeedModule.regionNo = "999999";
		BaseSpeedTestManager.currentManager = null;
	}

	private Object[] next() throws InterruptedException {
		// Waits up to five seconds; a missing report fails the test with "no report".
		Object[] report = reports.poll(5, TimeUnit.SECONDS);
		assertTrue("no report", report != null);
		return report;
	}

	/** A serial-module reply: OrderBuilder's frame layout, command at 7, JSON from 8. */
	private static byte[] jsonFrame(int command, String json) {
		// Reuses buildSpeedTestOrder's framing and overwrites the command byte, so jsonFrame(12,
		// json) is a speed-test frame with 12 at index 7.
		byte[] frame = OrderBuilder.buildSpeedTestOrder(json);
		frame[7] = (byte) command;
		return frame;
	}

	@Test
	public void serialModuleReportsItsRegionNetworkSetAndResults() throws Exception {
		// Set before init, so the property reports "330000" and the manager's integer regionCode
		// becomes 330000.
		SerialSpeedModule.regionNo = "330000";
		SpeedTestOpenApi.InitSpeedManager();
		SpeedTestOpenApi.initSpeedModule(ui);
		Object[] property = next();
		SpeedTestOpenApi.SpeedModuleProperty p = (SpeedTestOpenApi.SpeedModuleProperty) property[1];
		assertEquals("330000", p.getRegion());
		assertEquals("2.0", p.getSpeedModuleSoftVersion());
		assertEquals(330000, BananaSpeedTestManager.regionCode);

		SpeedTestOpenApi.setNetWork(SpeedTestOpenApi.getParamToDHCP());
		// Configuring DHCP yields report 114 with no text.
		assertArrayEquals(new Object[] { "report", 114, null }, next());

		BananaSpeedTestManager.BananaMessageForwarder forwarder = new BananaSpeedTestManager.BananaMessageForwarder();
		byte[] done = jsonFrame(12,
				"{\"param\":{\"teststate\":1,\"result\":{\"avgSpeed\":\"1048576\",\"peakSpeed\":\"2097152\"}}}");
		// The speeds arrive as strings; avgSpeed and peakSpeed become downAvgSpeed and
		// downPeakSpeed, and teststate 1 becomes the reported state.
		forwarder.onMessage(12, done.length, 0, done);
		Object[] result = next();
		assertEquals(1, result[1]);
		assertEquals(1048576, ((SpeedTestOpenApi.SpeedTestResult) result[2]).downAvgSpeed, 0);
		assertEquals(2097152, ((SpeedTestOpenApi.SpeedTestResult) result[2]).downPeakSpeed, 0);
		byte[] fractional = jsonFrame(12,
				"{\"param\":{\"teststate\":0,\"result\":{\"avgSpeed\":\"1048576.5\",\"upPeakSpeed\":\"2.25\"}}}");
		forwarder.onMessage(12, fractional.length, 0, fractional);
		result = next();
		// Fractions are kept, not truncated: 1048576.5 and 2.25 come through unchanged.
		assertEquals(1048576.5, ((SpeedTestOpenApi.SpeedTestResult) result[2]).downAvgSpeed, 0);
		assertEquals(2.25, ((SpeedTestOpenApi.SpeedTestResult) result[2]).upPeakSpeed, 0);

		byte[] refused = jsonFrame(62, "xx");
		// Overwrites the first two JSON bytes; the report text must end with the second one, 5,
		// after the hyphen.
		refused[8] = 0x13;
		refused[9] = 5;
		forwarder.onMessage(62, refused.length, 0, refused);
		assertArrayEquals(new Object[] { "report", 227, "参数配置有误-5" }, next());
	}

	@Test
	public void theTimeoutCountsFromTheLastOrderAndEndsWithItsManager() throws Exception {
		int timeout = BananaSpeedTestManager.defaultTimeout;
		// Shortened to 500 ms for this test and restored in finally, so other tests keep the
		// default.
		BananaSpeedTestManager.defaultTimeout = 500;
		try {
			SpeedTestOpenApi.InitSpeedManager();
			SpeedTestOpenApi.initSpeedModule(ui);
			next(); // the module's property, then its time and IMEI requests are answered
			BananaSpeedTestManager.startTimeoutTimer(800, 12);
			BananaSpeedTestManager.startTimeoutTimer(800, 12);
			BananaSpeedTestManager.cancelTimer();
			// Starting twice then cancelling once must leave no timer: nothing arrives in 1.5 s,
			// well past the 800 ms given.
			assertNull(reports.poll(1500, TimeUnit.MILLISECONDS)); // no timer left running

			NetManager.getInstance().powerOff(); // the module answers no more
			SpeedTestOpenApi.stopSpeedTest(); // 1.5 s after the last order
			assertNull(reports.poll(300, TimeUnit.MILLISECONDS)); // the timeout counts from it

			BananaSpeedTestManager.startTimeoutTimer(800, 12);
			// After destroying the manager, neither the timer started just before nor a late
			// result frame may produce a report.
			SpeedTestOpenApi.destroySpeedManager();
			byte[] late = jsonFrame(12, "{\"param\":{\"teststate\":1,\"result\":\"\"}}");
			new BananaSpeedTestManager.BananaMessageForwarder().onMessage(12, late.length, 0, late);
			assertNull(reports.poll(1500, TimeUnit.MILLISECONDS));
		} finally {
			BananaSpeedTestManager.defaultTimeout = timeout;
		}
	}

	@Test
	public void shanghaiResultKeepsTheUploadAndShowsTheDownPeakInMbps() throws Exception {
		SpeedTestOpenApi.InitSpeedManager();
		SpeedTestOpenApi.initSpeedModule(ui);
		next(); // the module's property
		byte[] done = jsonFrame(12, "{\"param\":{\"teststate\":1,\"result\":{\"avgSpeed\":\"1048576\","
				+ "\"peakSpeed\":\"2097152\",\"upAvgSpeed\":\"1048576\",\"upPeakSpeed\":\"2097152\","
				+ "\"id\":\"T1\",\"isCompliance\":\"达标\"}}}");
		new BananaSpeedTestManager.BananaMessageForwarder().onMessage(12, done.length, 0, done);
		// The region is set only after the result was reported, since it matters only when the
		// status text is built.
		RegionController.initRegion(RuntimeEnvironment.getApplication(), 310000);
		// With 1 Mbps taken as 1,048,576 bits per second, 1048576 bytes per second gives 8.00 Mbps
		// and 2097152 gives 16.00.
		assertEquals("测速结束\r\n测试编号：T1\r\n下行带宽：8.00 Mbps\r\n下行峰值速率：16.00Mbps\r\n"
				+ "上行峰值速率：16.00 Mbps\r\n上传速率：8.00 Mbps\r\n测速质量：达标",
				RegionController.current.getStatusMessage(1, (SpeedTestOpenApi.SpeedTestResult) next()[2], "Mbps"));
	}

	@Test
	public void sichuanModuleEndsItsTestWithState10AndTheResultShowsTheAverage() throws Exception {
		SpeedTestServer server = new SpeedTestServer(0, 1 << 20);
		try {
			SerialSpeedModule.regionNo = "510000";
			SpeedTestOpenApi.InitSpeedManager();
			SpeedTestOpenApi.initSpeedModule(ui);
			next(); // the module's property
			SpeedTestOpenApi.startSpeedTest(
					SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(2, 2, server.testUrl()));
			Object[] report;
			// Skips everything except results, and results still in state 0, until the test ends.
			do {
				report = next();
			} while (!"result".equals(report[0]) || (int) report[1] == 0);
			// The Sichuan module ends its test with state 10 instead of 1.
			assertEquals(10, report[1]);
			RegionController.initRegion(RuntimeEnvironment.getApplication(), 510000);
			String text = RegionController.current.getStatusMessage(10,
					(SpeedTestOpenApi.SpeedTestResult) report[2], "Mbps");
			// Only the average and peak lines are pinned, to decimal numbers; the rest of the text
			// may vary.
			assertTrue(text, text.matches("测速结束\r\n平均速率：[0-9.]+ Mbps\r\n峰值速率：[0-9.]+ Mbps\r\n.*"));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop();
		}
	}

	/** A Bluetooth box reply: 0xdd, address, length (2), command, data, 0xee 0xff. */
	private static byte[] binaryFrame(int command, int length, int... data) {
		// length is the total frame size: byte 3 holds it, the command goes at 4, data from 5, and
		// the trailer fills the last two bytes, so binaryFrame(0xa9, 20, 13 values) puts data at 5
		// to 17 and the trailer at 18 and 19.
		byte[] frame = new byte[length];
		frame[0] = (byte) 0xdd;
		frame[3] = (byte) length;
		frame[4] = (byte) command;
		for (int i = 0; i < data.length; i++) {
			frame[5 + i] = (byte) data[i];
		}
		frame[length - 2] = (byte) 0xee;
		frame[length - 1] = (byte) 0xff;
		return frame;
	}

	@Test
	public void bluetoothBoxRefusesATestUntilItsRegionIsKnownThenReportsResults() throws Exception {
		// An unknown region (-1) makes the box refuse to start a test, which is reported as 226.
		BtSpeedTestManager.regionCode = -1;
		SpeedTestOpenApi.InitSpeedManager(SpeedTestOpenApi.ProcessEnum.SpeedBoxProcess);
		assertTrue(SpeedTestOpenApi.initSpeedModule(ui));
		assertFalse(SpeedTestOpenApi.startSpeedTest(
				SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(4, 10, "http://127.0.0.1:18080/x")));
		assertArrayEquals(new Object[] { "report", 226, "协议未获有效匹配" }, next());

		BtSpeedTestManager.MessageForwarder forwarder = new BtSpeedTestManager.MessageForwarder();
		// region 510000 (0x0007C830), version 12 (1.2), MAC 1-2-3-4-5-6
		byte[] version = binaryFrame(0xa9, 20, 0, 0x00, 0x07, 0xc8, 0x30, 0, 12, 1, 2, 3, 4, 5, 6);
		// The region comes back as decimal text, version 12 as "1.2", and the MAC bytes joined by
		// hyphens.
		forwarder.onMessage(0xa9, version.length, 0, version);
		SpeedTestOpenApi.SpeedModuleProperty p = (SpeedTestOpenApi.SpeedModuleProperty) next()[1];
		assertEquals("510000", p.getRegion());
		assertEquals("1.2", p.getSpeedModuleSoftVersion());
		assertEquals("1-2-3-4-5-6", p.getSpeedModuleMac());

		int[] data = new int[35];
		data[0] = 1; // state: finished
		data[7] = 0x10; // average 0x1000 bytes/s
		data[11] = 0x20; // peak 0x2000 bytes/s
		data[28] = 37; // CPU %
		data[33] = 1; // one evaluation byte follows
		data[34] = 1; // evaluation 1
		// 35 data bytes fill indices 5 to 39, so the frame is 42 bytes with the trailer at 40 and
		// 41.
		byte[] speeds = binaryFrame(12, 42, data);
		forwarder.onMessage(12, speeds.length, 0, speeds);
		Object[] result = next();
		SpeedTestOpenApi.SpeedTestResult r = (SpeedTestOpenApi.SpeedTestResult) result[2];
		assertEquals(1, result[1]);
		assertEquals(0x1000, r.downAvgSpeed, 0);
		assertEquals(0x2000, r.downPeakSpeed, 0);
		assertEquals(37, r.cpuRate, 0);
		// Evaluation value 1 is reported as the text "好" in other.
		assertEquals("好", r.other);

		SpeedTestOpenApi.NetSpeedTestConfigBean test =
				SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(4, 10, "http://127.0.0.1:18080/x");
		// The DHCP configuration is accepted, but a bare Netconfigurate subclass is refused, as is
		// the test start that follows.
		assertTrue(SpeedTestOpenApi.setNetWork(SpeedTestOpenApi.getParamToDHCP()));
		assertFalse(SpeedTestOpenApi.setNetWork(new SpeedTestOpenApi.Netconfigurate() {
		}));
		assertFalse(SpeedTestOpenApi.startSpeedTest(test));

		SpeedTestOpenApi.destroySpeedManager();
		// Once the manager is destroyed, the forwarder's frames no longer reach the callback.
		forwarder.onMessage(12, speeds.length, 0, speeds);
		assertNull(reports.poll(100, TimeUnit.MILLISECONDS));
	}
}

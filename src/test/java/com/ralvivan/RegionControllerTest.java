/*
 * Checks that RegionController.initRegion installs the formatter class chosen for each region code
 * in the static RegionController.current, and that each formatter builds its left, right and
 * status texts from a SpeedTestResult. Each test picks a region, then feeds it a hand-built
 * result. State numbers such as 0, 1, 9, 10, 19 and 168 select which text a formatter returns.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RegionController.initRegion picks each region's class, which turns a result into its texts. */
@RunWith(RobolectricTestRunner.class)
public class RegionControllerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The expected texts count a megabit as 2^20 bits: 1048576 bytes/s × 8 ÷ 1048576 gives 8.00,
	 * and ÷ 1024 gives the KB/s figure.
	 */
	private static final double MBIT_8 = 1048576; // bytes per second: 8.00 Mbps, 1024.00 KB/s

	/**
	 * initRegion replaces the shared static current, so the returned object is only the one in use
	 * until the next call.
	 */
	private RegionController region(int code) {
		RegionController.initRegion(context, code);
		return RegionController.current;
	}

	/**
	 * currentSpeed copies the average, which is what the state-0 status shows.
	 */
	private static SpeedTestResult result(double avg, double peak) {
		SpeedTestResult r = new SpeedTestResult();
		r.downAvgSpeed = avg;
		r.downPeakSpeed = peak;
		r.currentSpeed = avg;
		return r;
	}

	@Test
	public void initRegionPicksTheClassOfEachCode() {
		assertSame(ShanghaiRegion.class, region(310000).getClass());
		assertSame(StateMessageFormatter.class, region(330000).getClass());
		assertSame(GuangDongTelecomRegion.class, region(440000).getClass());
		assertSame(AvgMaxSpeedFormatter.class, region(510000).getClass());
		// 999999 and 320000 have no class of their own, and both fall back to DefaultRegion.
		assertSame(DefaultRegion.class, region(999999).getClass());
		assertSame(DetailedSpeedFormatter.class, region(120000).getClass());
		assertSame(DefaultRegion.class, region(320000).getClass());
		// A string that does not parse as a code leaves the region from the previous call in
		// place, so Shanghai stays current.
		RegionController.initRegionFromString(context, "310000");
		RegionController.initRegionFromString(context, "not a code");
		assertSame(ShanghaiRegion.class, RegionController.current.getClass());
	}

	@Test
	public void defaultRegionShowsAverageAndPeak() {
		RegionController r = region(999999);
		SpeedTestResult res = result(MBIT_8, 2 * MBIT_8);
		assertEquals("平均速率：\r\n8.00 Mbps", r.getLeftText(1, res));
		assertEquals("峰值速率：\r\n16.00 Mbps", r.getRightText(1, res));
		assertEquals("测速结束\r\n平均速率：1024.00 KB/s\r\n峰值速率：2048.00 KB/s\r\n",
				r.getStatusMessage(1, res, "KB/s"));
		// In state 0 the status is only the current speed number, with no unit.
		assertEquals("8.00", r.getStatusMessage(0, res, "Mbps"));
		assertEquals("测速已主动停止", r.getStatusMessage(168, res, "Mbps"));
		// With zero speeds the default region shows no left text at all.
		assertEquals("", r.getLeftText(1, result(0, 0)));
	}

	@Test
	public void sichuanListsBandwidthMinimumAssessmentAndQuality() {
		RegionController r = region(510000);
		// Peak is 0 here. State 10 lists bandwidth (2 × MBIT_8 = 16.00 Mbps), average and the
		// quality string from other, and it leaves the right text empty.
		SpeedTestResult res = result(MBIT_8, 0);
		res.bandWidth = 2 * MBIT_8;
		res.other = "好";
		assertEquals("测速结束\r\n带宽：16.00 Mbps\r\n平均速率：8.00 Mbps\r\n测速质量：好",
				r.getStatusMessage(10, res, "Mbps"));
		assertEquals("", r.getRightText(10, res));
	}

	@Test
	public void guangdongShowsTheStringsAsReported() {
		RegionController r = region(440000);
		// Choosing this region also sets the static timeout to 30 seconds.
		assertEquals(30, RegionController.timeoutSeconds);
		SpeedTestResult res = result(0, 0);
		// These string fields are copied into the texts unchanged; the side texts only append "M"
		// or "Mbps".
		res.downloadBandWidth = "100";
		res.downloadSpeed = "95.5";
		res.uploadSpeed = "20.1";
		res.cityName = "广州";
		assertEquals("下行带宽：\r\n100M\r\n下载速率：\r\n95.5Mbps\r\n", r.getLeftText(1, res));
		assertEquals("上传速率：\r\n20.1Mbps\r\n", r.getRightText(1, res));
		assertEquals("测速结束\r\n城市：广州\r\n\r\n下行带宽：100\r\n下载速率：95.5Mbps\r\n上传速率：20.1Mbps",
				r.getStatusMessage(1, res, "Mbps"));
	}

	@Test
	public void shanghaiPutsEverythingInTheStatus() {
		RegionController r = region(310000);
		// The bandwidth line shows the average speed, and the peak line has no space before its
		// unit.
		SpeedTestResult res = result(MBIT_8, 2 * MBIT_8);
		res.id = "T1";
		res.isCompliance = "达标";
		assertEquals("测速结束\r\n测试编号：T1\r\n下行带宽：8.00 Mbps\r\n下行峰值速率：16.00Mbps\r\n测速质量：达标",
				r.getStatusMessage(1, res, "Mbps"));
		assertEquals("", r.getLeftText(1, res));
		// State 9 reports a failure and takes the reason from this field.
		res.Auth_lineman_configTestDesc = "账号错误";
		assertEquals("测速失败\r\n原因：账号错误\r\n", r.getStatusMessage(9, res, "Mbps"));
	}

	@Test
	public void tianjinReadsTheDetailedJsonResult() {
		RegionController r = region(120000);
		SpeedTestResult res = result(0, 0);
		res.fFTestResult = "{\"downAvgSpeed\":1048576,\"downPeakSpeed\":2097152,\"downloadBandWidth\":\"100\","
				+ "\"percent\":\"95%\",\"usercode\":\"422\"}";
		// convertResult parses the JSON in fFTestResult into the numeric and string fields;
		// without it the texts would see only the zero speeds.
		res = r.convertResult(res);
		assertEquals("峰值速率：\r\n16.00 Mbps\r\n平均速率：\r\n8.00 Mbps", r.getLeftText(1, res));
		assertEquals("下行带宽：\r\n 100M\r\n\r\n", r.getRightText(1, res));
		// The status stays in Mbps even though "KB/s" is passed, because this formatter uses its
		// own speedUnit field, not the argument.
		assertEquals("测速结束\r\n平均速率：8.00 Mbps\r\n峰值速率：16.00 Mbps\r\n带宽：100 M\r\n速度占签约点宽的：95%",
				r.getStatusMessage(1, res, "KB/s"));
		// State 19 appends the usercode from the JSON to the error text.
		assertEquals("请求资源用户名密码有误-422", r.getStatusMessage(19, res, "Mbps"));
		((DetailedSpeedFormatter) r).speedUnit = "KB/s";
		// Once speedUnit is KB/s, the same values read as 2048.00 and 1024.00.
		assertEquals("峰值速率：\r\n2048.00 KB/s\r\n平均速率：\r\n1024.00 KB/s", r.getLeftText(1, res));
	}

	@Test
	public void zhejiangShowsTheRawResultWhileTesting() {
		RegionController r = region(330000);
		SpeedTestResult res = result(0, 0);
		res.fFTestResult = "{\"speed\":1}";
		// While testing (state 0) the right text carries the raw fFTestResult; after the end
		// (state 1) it is empty.
		assertEquals("测速中...", r.getStatusMessage(0, res, "Mbps"));
		assertEquals("{\"speed\":1}", r.getRightText(0, res));
		assertEquals("测速结束", r.getStatusMessage(1, res, "Mbps"));
		assertEquals("", r.getRightText(1, res));
	}
}

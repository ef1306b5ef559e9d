/*
 * Drives a speed-test module over a NetManager port. Each request builds a JSON order with
 * OrderBuilder and sends it through a CommandQueue, and a static Timer reports a timeout when the
 * module goes quiet too long. Module replies come back into BananaResultHandler, which turns each
 * reply code into a UICallback report. getInstance comes first, then setUICallback, which powers
 * the port, opens it and starts the queue on it from a background thread. The singleton, UI
 * callback, timer, clock fields and regionCode are static, so timeouts and reply routing act on
 * whichever instance was created last.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.DeviceInfo;
import com.ralvivan.support.util.LogUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for the serial-port speed-test module, and over ApBoxPort for the Wi-Fi AP box. Replies
 * travel commandQueue to BananaMessageForwarder to SpeedProtocolHandler to BananaResultHandler.
 */
public class BananaSpeedTestManager extends BaseSpeedTestManager {
    /**
     * Stays null until setUICallback's background thread fills it from NetManager.getInstance(),
     * unless getInstance(port) set it first; powerOff dereferences it.
     */
    private NetManager serialPort;
    /**
     * Replaced on every getInstance call; the forwarder, the timer task and the handler's queue
     * cancellations all reach the manager through this field.
     */
    private static BananaSpeedTestManager instance = null;
    private static SpeedTestOpenApi.UICallback uiCallback = null;
    /**
     * Baseline of the timeout clock: sendOrder, setUICallback's thread and every in-progress 0x0c
     * reply reset it to now, and each timer tick measures from it.
     */
    private static long startTime = 0;
    private static long endTime = 0;
    private static long elapsedTime = 0;
    /**
     * In milliseconds; 180 000 ms of silence is allowed for power-on, network config, speed tests,
     * raw tests and upgrades.
     */
    public static int defaultTimeout = 180 * 1000;
    public static int shortTimeout = 10 * 1000;
    /**
     * Stays -1 until a 0xa9 reply stores arg1. While it is -1, powerOff skips its countdown, and
     * only the value 510000 turns the 0x0c evaluation grade into text.
     */
    public static int regionCode = -1;
    private static Timer timer;
    private CommandQueue commandQueue;// 命令缓存队列，用来做命令的发送和重发
    private BananaResultHandler resultHandler;// 这里为消息处理者
    private CommandSender commandSender = null;// 消息发送者，这里为消息分发器
    /**
     * Set by startTimeoutWatch's countdown thread and polled by waitForTest; powerOff clears it
     * between the two.
     */
    public boolean testFinished = false;
    private BananaMessageForwarder forwarder;// 这里为消息分发器

    /**
     * The forwarder keeps no reference to this object; it reaches commandSender through the static
     * instance, which getInstance assigns right after this constructor returns.
     */
    public BananaSpeedTestManager() throws IOException {
        forwarder = new BananaMessageForwarder();
        //命令队列：用来缓存指令和重发机制
        commandQueue = new CommandQueue(forwarder);
        //分发器，解析接收的业务数据，进行业务回调
        resultHandler = new BananaResultHandler();
        commandSender = new SpeedProtocolHandler(resultHandler);
    }

    /**
     * Always builds a new manager, even when one exists, so each call starts with a fresh queue,
     * handler and a null serialPort.
     */
    public static BaseSpeedTestManager getInstance() throws IOException {

        if (instance != null) {
            instance = null;
        }
        instance = new BananaSpeedTestManager();
        LogUtil.logDebug("SpeedTestManager", "原来没有重新生成mBananaM2plusONUSpeedTestManager");
        return instance;
    }

    /** A manager whose frames go over the given port (the AP box's) instead of the serial port. */
    public static BaseSpeedTestManager getInstance(NetManager port) throws IOException {
        // The no-argument factory runs first so the port is set on the fresh instance;
        // setUICallback's thread then keeps it because it is no longer null.
        getInstance();
        instance.serialPort = port;
        return instance;
    }

    /**
     * 
     * 设置页面回调接口实例，这里用于上报测速过程中出现的异常
     * 
     */
    @Override
    public boolean setUICallback(SpeedTestOpenApi.UICallback uiCallback) {
        // Power-on and port opening run on a background thread, and this method returns false
        // before they finish. serialPort, unless a port was given, is only assigned on that thread,
        // so powerOff must not run before it.
        BananaSpeedTestManager.uiCallback = uiCallback;
        new Thread() {
            @Override
            public void run() {
                if (serialPort == null) {
                    serialPort = NetManager.getInstance();
                }
                Log.v("SpeedTestManager", "给猫加电，串口打开");
                // Power comes before opening the port. The queue starts on the port only after the
                // 100 ms pause that follows.
                serialPort.powerOn();
                serialPort.openPort();
                try {
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.v("SpeedTestManager", "串口打开，开始接收串口过来数据");
                commandQueue.start(serialPort);// 串口已经使能，可以发送数据了
                Log.v("SpeedTestManager", "界面回调赋值，界面可接收数据");
                startTime = endTime = System.currentTimeMillis();
                // Until a 0xa9 announcement cancels this timer, 180 s with no send and no progress
                // reply ends in a 225 timeout report.
                startTimeoutTimer(defaultTimeout, 169);//超时
            }
        }.start();
        return false;
    }

    /**
     * With regionCode still -1 this does nothing. Otherwise it sends the info order, starts a
     * thread that counts totaltime - 2 seconds before setting testFinished, and blocks the caller
     * for 2 s. For totaltime 10 the thread counts 8 s, so the flag rises about 6 s after this
     * method returns.
     */
    public synchronized void startTimeoutWatch(final int totaltime) {
        // 发送查询指令并开始倒计时，这里倒计时完成之后才去断电
        if (regionCode != -1) {

            //交流获取模块版本，用来获取区域号信息的
            byte[] order = OrderBuilder.buildInfoOrder();
            sendOrder(order);
            new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < totaltime - 2; i++) {
                        LogUtil.logDebug("SpeedTestManager", "计时" + (i + 1) + "s");
                        try {
                            this.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    testFinished = true;
                    LogUtil.logDebug("SpeedTestManager", "计时时间到，可以断电");
                }
            }.start();

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Polls testFinished once a second for at most totaltime seconds and returns as soon as it is
     * true; with regionCode -1 it returns at once.
     */
    public void waitForTest(final int totaltime) {
        if (regionCode != -1) {
            for (int i = 0; i < totaltime; i++) {
                if (!testFinished) {
                    try {

                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }

            }
        }
    }

    @Override
    public boolean powerOff() {
        // The countdown starts first, and the flag is cleared only after it. The new countdown
        // sets the flag after 8 s and this line runs after 2 s, so clearing removes only a true
        // left from an earlier power-off.
        startTimeoutWatch(10);
        commandQueue.clear();// 清除重发队列
        testFinished = false;
        cancelTimer();
        // Blocks until the countdown ends, about 6 s here, so power is cut roughly 8 s after the
        // info order when regionCode is known and immediately when it is -1.
        waitForTest(10);
        serialPort.powerOff();// 断电
        serialPort.closePort();
        LogUtil.logDebug("SpeedTestManager", "倒计时到时，断电");
        // uiCallback must already be set; the report comes only after the port is closed.
        uiCallback.powerOffReport();
        return true;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
      * 
      * 设置拨号参数
      * 
      * @param : NetConfig类
      *            用户选择的拨号类型
      * 
      * @return: boolean 返回成功与否
      */
    @Override
    public boolean setNetconfig(SpeedTestOpenApi.Netconfigurate netconfig) throws Exception {

        commandQueue.stopResend();//拨号操作之前不能再测速了
        cancelTimer();// 关闭之前的计时器
        // An config type other than the three below leaves this object empty, and the order still
        // goes out with an empty param.
        JSONObject jsonSetNetParamObject = new JSONObject();
        if (netconfig instanceof DhcpNetConfig) {
            jsonSetNetParamObject.put("networkMode", "0xC2");// 设置配走DHCP

        } else if (netconfig instanceof PppoeConfig) {
            jsonSetNetParamObject.put("networkMode", "0xC3");// PPPoE 拨号
            jsonSetNetParamObject.put("pppoeName", ((PppoeConfig) netconfig).username);
            jsonSetNetParamObject.put("pppoePassword",
                    ((PppoeConfig) netconfig).password);
        } else if (netconfig instanceof StaticIpConfig) {
            jsonSetNetParamObject.put("networkMode", "0xC1");// 静态IP
            jsonSetNetParamObject.put("staticIp",
                    ((StaticIpConfig) netconfig).ip);
            jsonSetNetParamObject.put("staticMask",
                    ((StaticIpConfig) netconfig).mask);
            jsonSetNetParamObject.put("staticGateway",
                    ((StaticIpConfig) netconfig).gateway);
            jsonSetNetParamObject.put("staticDns",
                    ((StaticIpConfig) netconfig).dns);
        }
        JSONObject sendParamObject = new JSONObject();
        // The payload takes the form {"param":{...}}; for PPPoE the inner object carries
        // networkMode, pppoeName and pppoePassword.
        sendParamObject.put("param", jsonSetNetParamObject);

        byte[] order = OrderBuilder.buildConfigOrder(sendParamObject
            .toString());
        boolean temp = sendOrder(order);
        // The 0xa6 reply cancels this timer and reports 114 on success or 115 with a reason.
        startTimeoutTimer(defaultTimeout, 166);
        return temp;
    }

    /**
     * 
     * 设置看测速结果
     * 
     * @param : NetSpeedTestConfigBean
     *            测速可能需要的过程参数，具体参考传入参数的意义
     * 
     * @return: boolean 返回成功与否
     */
    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean config)
            throws JSONException {

        commandQueue.stopResend();//测速或者拨号，停止重发命令

        cancelTimer();// 关闭之前的计时器

        JSONObject sendTestParamObject = new JSONObject();
        // fFTestOrder must be JSON object text, or JSONException is thrown before anything is
        // sent, though resends were already stopped and the timer cancelled.
        JSONObject jsonStartTestObject = new JSONObject(config.fFTestOrder);
        sendTestParamObject.put("param", jsonStartTestObject);
        byte[] order = OrderBuilder.buildSpeedTestOrder(sendTestParamObject
            .toString());
        boolean temp = sendOrder(order);
        // In-progress 0x0c replies reset the clock, so the 180 s count runs from the last progress
        // packet, not from this call.
        startTimeoutTimer(defaultTimeout, 12);
        return temp;
    }

    /**
     * 
     * 设置看原始结果
     * 
     * @param :无参数
     * 
     * @return: boolean 返回成功与否
     */
    @Override
    public boolean startRawTest() {

        // Unlike startSpeedTest and setNetconfig, pending resends are not stopped here.
        cancelTimer();// 关闭之前的计时器
        byte[] order = OrderBuilder.buildStateOrder();
        boolean temp = sendOrder(order);
        startTimeoutTimer(defaultTimeout, 12);
        return temp;
    }

    /** Asks the module to upload the result it holds (state 195); it answers 0x2d or 0x3d. */
    @Override
    public boolean upLoadSpeedTestResult() {
        return sendOrder(OrderBuilder.buildUploadOrder());
    }

    /** Asks the module to announce itself (0xa9); over the AP box's port this links up again. */
    @Override
    public boolean handConnect() {
        return sendOrder(OrderBuilder.buildHandConnectOrder());
    }

    /** The box with this MAC fetches its new software and restarts; 17 tells the outcome. */
    @Override
    public boolean updateAgency(String mac) {
        cancelTimer();
        boolean temp = sendOrder(OrderBuilder.buildUpgradeOrder(paramJson("mac", mac)));
        // The 0x11 reply cancels this timer and reports 17.
        startTimeoutTimer(defaultTimeout, 17);
        return temp;
    }

    /** The box sleeps after this many idle minutes; 43 tells whether it took the time. */
    @Override
    public boolean setSleepTime(int minutes) {
        // No timeout is armed; the 0x2b reply is passed on as code 43 with arg1 as text.
        return sendOrder(OrderBuilder.buildSleepTimeOrder(paramJson("sleeptime", minutes)));
    }

    /**
     * Wraps one pair as {"param":{key:value}}; paramJson("sleeptime", 30) gives
     * {"param":{"sleeptime":30}}. If the inner put throws, the outer object stays empty and "{}"
     * is returned.
     */
    private static String paramJson(String key, Object value) {
        JSONObject sendParamObject = new JSONObject();
        try {
            sendParamObject.put("param", new JSONObject().put(key, value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendParamObject.toString();
    }

    @Override
    public boolean stopProcess(SpeedTestOpenApi.ProcessEnum Type) {

        // Type is ignored; the singleton is always dropped, and its timer with it.
        cancelTimer();
        instance = null;
        BaseSpeedTestManager.currentManager = null;
        LogUtil.log("mBananaM2plusONUSpeedTestManager销毁了");
        return true;
    }

    /**
     * Answers the module's 0xc1 request with the phone's local time, formatted as 14 digits from
     * year to second, under param.time.
     */
    private void sendTimeOrder() {
        JSONObject jsonTimeObject = new JSONObject();
        Date date = new Date();
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = format.format(date);
        JSONObject sendParamObject = new JSONObject();
        try {
            jsonTimeObject.put("time", time);
            sendParamObject.put("param", jsonTimeObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] order = OrderBuilder.buildTimeOrder(sendParamObject.toString());
        sendOrder(order);
    }

    /**
     * Answers the 0x0e request with the phone's IMEI from DeviceInfo under the key meid.
     */
    private void sendImeiOrder() {
        JSONObject jsonMeidObject = new JSONObject();
        JSONObject sendParamObject = new JSONObject();
        String IMEI = DeviceInfo.getImei();
        try {
            jsonMeidObject.put("meid", IMEI);
            sendParamObject.put("param", jsonMeidObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] ordermeid = OrderBuilder.buildImeiOrder(sendParamObject
            .toString());
        sendOrder(ordermeid);
    }

    /**
     * Every order goes through here, so every send restarts the clock of whatever timer is
     * running; the result is what CommandQueue.send returned.
     */
    private boolean sendOrder(byte[] order) {
        boolean b = commandQueue.send(order);
        startTime = endTime = System.currentTimeMillis();
        return b;
    }

    /**
     * Replaces any running timer with one that ticks every second, starting at once. A tick ends
     * the wait only when now minus startTime reaches maxtime. For example, with 180 000 ms and
     * progress packets every few seconds it never fires, but if packets stop, the first tick 180 s
     * after the last one reports 225, cancels the queue and stops itself.
     */
    public static synchronized void startTimeoutTimer(final int maxtime, final int orderType) {
        cancelTimer();
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                LogUtil.trace("SpeedTestManager", "计时器计时");
                endTime = System.currentTimeMillis();
                elapsedTime = endTime - startTime;
                if (elapsedTime >= maxtime) {// 超时
                    uiCallback.ReportTest(225, "timeout");
                    if (orderType == 169) {
                    }
                    instance.commandQueue.cancel();
                    Log.e("SpeedTestManager", "通讯超时");
                    cancelTimer();
                }
            }

        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is nulled and
     * startTimeoutTimer builds a new one; with no timer this does nothing.
     */
    public static synchronized void cancelTimer() {
        if (timer != null) {
            Log.v("SpeedTestManager", "计时器关闭");
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Maps each decoded reply code to UI reports and to timer or queue actions. Codes without a
     * case are ignored.
     */
    public class BananaResultHandler extends ResultCallback {
        @Override
        public void onResult(int what, int arg1, int arg2, Object obj) {
            // Cutting to the low byte makes a code that arrives as 166 or as -90 match the same
            // 0xa6 case.
            switch ((byte) what) {
            case (byte) 0xa6:
                cancelTimer();
                // 0x01 means the network config succeeded (114); 0x11, 0x12 and 0x13 give specific
                // reasons, and any other value gives the general failure text under 115.
                if (arg1 == 0x01) {
                    uiCallback.ReportTest(114, null);
                } else {
                    if (arg1 == 0x13) {
                        uiCallback.ReportTest(115, "参数配置有误");
                    } else if (arg1 == 0x11) {
                        uiCallback.ReportTest(115, "用户名密码错误");
                    } else if (arg1 == 0x12) {
                        uiCallback.ReportTest(115, "网络不通");
                    } else {
                        uiCallback.ReportTest(115, "网络配置失败");
                    }

                }

                break;
            case (byte) 0xa8:
                uiCallback.speedTestResultReport(168, new SpeedResult(0, 0, 0,
                    0, 0, 0, null));
                // The result is all zeros and the queue is cancelled as well as the timer.
                instance.commandQueue.cancel();
                cancelTimer();
                break;
            case (byte) 0xa9:
                cancelTimer();
                // From here, powerOff waits for its countdown, and 0x0c replies are checked for
                // region 510000.
                regionCode = arg1;
                ModuleProperty property = (ModuleProperty) obj;
                uiCallback
                    .speedModulePropertyReport(property);
                // The module has announced itself: init is done (stage 5).
                uiCallback.moduleInitStateReport(5);
                break;
            case (byte) 0xc1:
                // 发送时间信息
                sendTimeOrder();
                break;
            case (byte) 0x0c:
                int teststate = arg1;
                if (teststate != 0) {// 上个命令测速停止
                    instance.commandQueue.cancel();
                    cancelTimer();
                } else {
                    // 收到包就立即更新最新的超时时间
                    endTime = startTime = System.currentTimeMillis();
                }
                SpeedTestOpenApi.SpeedTestResult reported = (SpeedTestOpenApi.SpeedTestResult) obj;
                SpeedResult speedTestResultTemp = new SpeedResult(
                    reported.currentSpeed, reported.downPeakSpeed,
                    reported.downAvgSpeed, reported.downMinSpeed,
                    reported.assessSpeed, reported.bandWidth, new String());

                speedTestResultTemp.cpuRate = reported.cpuRate;
                speedTestResultTemp.memoryRate = reported.memoryRate;
                speedTestResultTemp.currentSpeedTestMethod = reported.currentSpeedTestMethod;
                speedTestResultTemp.upAvgSpeed = reported.upAvgSpeed;
                speedTestResultTemp.upPeakSpeed = reported.upPeakSpeed;
                speedTestResultTemp.isCompliance = reported.isCompliance;
                speedTestResultTemp.id = reported.id;
                speedTestResultTemp.Auth_lineman_configTestDesc = reported.Auth_lineman_configTestDesc;
                // Only region 510000 gets text. other must then hold a decimal integer for
                // parseInt, and grades outside 0–6 leave other as the constructor set it.
                if (!((String) reported.other).equals("")
                    && regionCode == 510000) {
                    // 评估等级转为文字
                    int evaluate = Integer.parseInt((String) reported.other);
                    if (evaluate == 0) {
                        speedTestResultTemp.other = "很好";
                    } else if (evaluate == 1) {
                        speedTestResultTemp.other = "好";
                    } else if (evaluate == 2) {
                        speedTestResultTemp.other = "较好";
                    } else if (evaluate == 3) {
                        speedTestResultTemp.other = "一般";
                    } else if (evaluate == 4) {
                        speedTestResultTemp.other = "偏慢";
                    } else if (evaluate == 5) {
                        speedTestResultTemp.other = "无评估";
                    } else if (evaluate == 6) {
                        speedTestResultTemp.other = "未能获取服务器评估";
                    }
                }
                // arg1 is passed on as the code: 0 while the test runs, nonzero once it has
                // stopped.
                uiCallback.speedTestResultReport(arg1, speedTestResultTemp);
                break;
            case (byte) 0x3e:
                cancelTimer();
                // The text joins the described byte code and arg2 with a dash; arg2 = 3 makes it
                // end in "-3".
                uiCallback.ReportTest(227,
                    ResponseCodes.describe((byte) arg1)
                            + "-" + arg2);
                break;
            case (byte) 0x00:
                uiCallback
                    .ReportTest(
                        0,
                        "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                LogUtil.logDebug("SpeedTestManager", "告诉界面升级");
                cancelTimer();
                break;
            case (byte) 0x11:
                cancelTimer();
                // 0x01: the box has its new software and restarts.
                uiCallback.ReportTest(17, arg1 == 0x01 ? "升级成功" : "升级失败");
                break;
            case (byte) 0x2b:
                // 1: the box took the sleep time.
                uiCallback.ReportTest(43, "" + arg1);
                break;
            case (byte) 0x0e:
                // 发送IMEI 号
                sendImeiOrder();
                break;
            case (byte) 0x2d:
                // The module uploaded the result (45), or could not (61).
                uiCallback.ReportTest(45, null);
                break;
            case (byte) 0x3d:
                // Unlike 0x2d, this failure reply also cancels the queue.
                instance.commandQueue.cancel();
                uiCallback.ReportTest(61, null);
                break;
            }
        }
    }

    /**
     * Being static, it holds no manager and looks up the static instance on every message.
     */
    public static class BananaMessageForwarder implements
            MessageListener {

        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            // Forwards through the current singleton; once stopProcess dropped it, replies are
            // dropped too.
            if (instance != null) {
                instance.commandSender.dispatch(what, arg1, arg2, obj);
            }
        }
    }

}

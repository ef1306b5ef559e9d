/*
 * Turns GATT connection events into Handler messages for whichever screen last registered its
 * handler. The handler and the connected flag are static, so every subclass instance and any other
 * class read and overwrite the same two values. setHandler must be called before events can be
 * delivered, and each callback method posts one message code and, except on connect, updates the
 * connected flag.
 */
package com.ralvivan.speedtest.activities.BlueTooth;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ralvivan.speedtest.activities.AppRootActivity;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class BaseBlueToothControlActivity extends AppRootActivity {

    public static final int MSG_SPARE_228 = 228;

    public static final int MSG_DISCONNECTED = 226;
    public static final int MSG_CONNECTED = 225;
    public static final int MSG_SERVICES_READY = 227;
    public static final int MSG_CONNECT_FAIL = 229;
    public static final int MSG_TIMEOUT = 161;
    public static final int MSG_SPARE_162 = 162;
    public static final int MSG_SPARE_163 = 163;
    public static String TAG = "BaseActivity";
    /**
     * Shared by all instances; the last call to setHandler wins, and while it is null every
     * callback below does nothing, not even update connected.
     */
    public static Handler handler = null;
    /**
     * Becomes true only once services are discovered, not on the raw connect; a disconnect or a
     * connect failure sets it back to false. Other screens read it directly.
     */
    public static boolean connected = false;


    public BaseBlueToothControlActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void setHandler(Handler hd) {
        handler = hd;
    }


    protected SpeedTestOpenApi.GattStateChangeCallback gattCallback = new SpeedTestOpenApi.GattStateChangeCallback() {
        @Override
        public void onGattConnected() {
            if (handler != null) {
                Log.e(TAG,"GattStateChangeCallback界面连");
                handler.sendEmptyMessage(MSG_CONNECTED);
            }
        }

        @Override
        public void onGattDisconnected() {
            if (handler != null) {
                Log.e(TAG,"GattStateChangeCallback界面断");
                handler.sendEmptyMessage(MSG_DISCONNECTED);
                connected = false;
            }
        }

        @Override
        public void onGattServicesDiscovered() {
            if (handler != null) {
                Log.e(TAG,"GattStateChangeCallback界面可用了");
                handler.sendEmptyMessage(MSG_SERVICES_READY);
                connected = true;
            }
        }

        @Override
        public void onGattServicesConnectFail() {
            if (handler != null) {
                Log.e(TAG,"GattStateChangeCallback连接失败了");
                handler.sendEmptyMessage(MSG_CONNECT_FAIL);
                connected = false;
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();


    }

}

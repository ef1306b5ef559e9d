/*
 * Builds command frames in a shorter layout with no target address and no checksum: 0xdd, the
 * source address, a two-byte length, the command code, any parameters, then 0xee 0xff. The static
 * methods return fixed or lightly filled arrays. The nested BaseOrder subclasses check their
 * arguments in the constructor and keep them in a config object, and they lay out the bytes only
 * when toBytes is called. Lengths that can exceed one byte are written high byte first at index 2
 * and low byte at index 3.
 */
package com.ralvivan;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 北向指令生成
 */
public class OrderGenerator {
    public static String TAG="CommandGenerator";
    /**
     * 构建获取版本号指令
     */
    public static byte[] buildVersionOrder(){
        // Seven bytes with no parameters, and byte 3 holds the total length 7.
        return new byte[]{(byte)0xdd, FrameConstants.SOURCE_ADDRESS, 0x00, 0x07, (byte) 0xa9, (byte) 0xee, (byte) 0xff};
    }
    /**
     * 构建获取状态指令
     */
    public static byte[] buildStatusOrder(){
        return new byte[]{(byte)0xdd, FrameConstants.SOURCE_ADDRESS, 0x00, 0x15, (byte) 0xc3, (byte) 0xee, (byte) 0xff};
    }
    /**
     * 构建下发IMEI指令
     */
    public static byte[] buildImeiOrder(){
        String IMEI=com.ralvivan.support.util.DeviceUtil.getImei();
        // The IMEI characters get 7 bytes of framing around them. Only the low byte of the length
        // is written at index 3, so index 2 stays 0.
        byte[] order_byte =new byte[IMEI.length()+7];
        order_byte[0]= (byte) 0xdd;
        order_byte[1] = FrameConstants.SOURCE_ADDRESS;
        order_byte[2] = 0;
        order_byte[3]= (byte) order_byte.length;
        order_byte[4]= 0x0e;//指令码
        byte[] imei_byte=IMEI.getBytes();
        System.arraycopy(imei_byte,0 ,order_byte,5,IMEI.length());
        order_byte[order_byte.length-2]= (byte) 0xee;
        order_byte[order_byte.length-1]= (byte) 0xff;
        return order_byte;
    }

    /**
     * 构建下发系统时间指令
     */
    public static byte[] buildTimeOrder(){
        // 21 = 5 header bytes + 14 timestamp digits + 2 tail bytes. The yyyyMMddHHmmss pattern
        // gives 14 characters for four-digit years.
        byte[] order_byte =new byte[21];
        order_byte[0]= (byte) 0xdd;
        order_byte[1] = FrameConstants.SOURCE_ADDRESS;
        order_byte[2] = 0;
        order_byte[3]= (byte) order_byte.length;
        order_byte[4]= (byte) 0xc1;//指令码
        Date date = new Date();
        // SimpleDateFormat formats in the device's default time zone, so the time sent is local
        // time.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = format.format(date);
        Log.v(TAG, "当前时间" + time);
        System.arraycopy(time.getBytes(),0 ,order_byte,5,14);

        order_byte[order_byte.length-2]= (byte) 0xee;
        order_byte[order_byte.length-1]= (byte) 0xff;
        return order_byte;
    }
    /**
     * 网络连接到WANLAN口
     */
    public static byte[] buildWanLanOrder(int WanLanType){
        // One parameter byte at index 5 makes the frame 8 bytes long. The int is cut to its low 8
        // bits.
        return new byte[]{(byte)0xdd, FrameConstants.SOURCE_ADDRESS, 0x00, 0x08, (byte) 0x0d, (byte)WanLanType, (byte) 0xee, (byte) 0xff};
    }
    /**
     * 设置网络连接状态
     */
    public static byte[] buildStateOrder(int orderCode) {
        return new byte[]{(byte)0xdd, FrameConstants.SOURCE_ADDRESS, 0x00, 0x07, (byte) 0xa8, (byte) 0xee, (byte) 0xff};
    }

    /**
     * 复位指令
     */
    public static byte[] buildResetOrder(){
        return new byte[]{(byte)0xdd, FrameConstants.SOURCE_ADDRESS, 0x00, 0x07, (byte) 0x0b, (byte)0xee, (byte) 0xff};
    }

    /**
     * PPPOE拨号指令
     */
    public static class PppoeOrder extends BaseOrder {
        private PppoeConfig config;

        public PppoeOrder(String username, String password, String url, int threadNumber, long time)throws Exception {
            // Blank credentials, fewer than one thread or a period under 5 are rejected with a
            // bare Exception, so no order object exists for them.
            if(username == null || password == null || username.trim().equals("") || password .trim().equals("")||threadNumber<1||time<5){
                throw new Exception();
            }
            config = new PppoeConfig(username,password,url,threadNumber,time);
        }

        @Override
        public byte[] toBytes() {

            // The lengths come from the trimmed strings, which are the same strings copied below.
            int usernameCount = config.username.trim().length();
            int passwordCount = config.password.trim().length();
            int  urlLength = config.url.trim().length();
            // The frame is 9 bytes of header and fixed fields, 2 credential-length bytes and 2
            // tail bytes plus the text. Url "a.com", user "u1" and password "p" give 9+4+2+1+5 =
            // 21, with the url at 9..13, the lengths at 14 and 15, the user at 16..17, the
            // password at 18 and the tail at 19..20.
            int totalLength = 9+4+usernameCount+passwordCount+urlLength;

            byte[] order_byte =new byte[totalLength];
            order_byte[0]= (byte) 0xdd;
            order_byte[1] = FrameConstants.SOURCE_ADDRESS;
            order_byte[2]= (byte) (totalLength >> 8);
            order_byte[3]= (byte) totalLength;

            // Index 4 is the code 0x0c in all three test orders, and index 5 differs between them:
            // 0xc3 here, 0xc2 for HTTP and 0xc1 for static IP.
            order_byte[4]= 0x0c;
            order_byte[5]= (byte)0xc3;
            // Thread count and period are cut to their low 8 bits, so a period of 300 is sent as
            // 44.
            order_byte[6]= (byte) config.threadNumber;//线程数量
            order_byte[7]= (byte) config.time;//测速周期
            order_byte[8]= (byte) config.url.trim().length();
            System.arraycopy(config.url.trim().getBytes(),0 ,order_byte,9,urlLength);
            order_byte[9+urlLength]= (byte) usernameCount;
            order_byte[9+urlLength+1]= (byte) passwordCount;
            byte[] usernameBytes = config.username.trim().getBytes();
            byte[] passwordBytes = config.password.trim().getBytes();
            System.arraycopy(usernameBytes,0 ,order_byte,9+urlLength+2,usernameCount);
            System.arraycopy(passwordBytes,0 ,order_byte,9+urlLength+2+usernameCount,passwordCount);
            order_byte[totalLength-2]= (byte) 0xee;
            order_byte[totalLength-1]= (byte) 0xff;
            return order_byte;
        }

        @Override
        public String getDescription() {
            return null;
        }
    }

    /**
     * Http测试指令
     */
    public static class HttpTestOrder extends BaseOrder {
        private DhcpNetConfig config;
        public HttpTestOrder(String url,int threadNum,long time)throws Exception {
            config = new DhcpNetConfig(url,threadNum,time);
        }
        @Override
        public byte[] toBytes() {
            int UrlLength=config.url.trim().length();
            // Header and fixed fields take 9 bytes and the tail takes 2, so a 10-character url
            // gives a 21-byte frame.
            int totalLength=9+UrlLength+2;
            byte[] order_byte =new byte[totalLength];
            order_byte[0]= (byte) 0xdd;
            order_byte[1] = FrameConstants.SOURCE_ADDRESS;
            order_byte[2]= (byte) (totalLength >> 8);
            order_byte[3]= (byte) totalLength;
            order_byte[4]= 0x0c;
            order_byte[5]= (byte)0xc2;
            order_byte[6]= (byte) config.threadNum;//线程数量
            order_byte[7]= (byte) config.time;//测速周期
            order_byte[8]= (byte) UrlLength;
            System.arraycopy(config.url.trim().getBytes(),0 ,order_byte,9,UrlLength);

            order_byte[totalLength-2]= (byte) 0xee;
            order_byte[totalLength-1]= (byte) 0xff;
            return order_byte;
        }

        @Override
        public String getDescription() {
            return null;
        }
    }
    /**
     * 静态IP测速指令
     */
    public static class StaticIpOrder extends BaseOrder{

        private StaticIpConfig config;

        public StaticIpOrder(String ip, String gateway, String mask, String dns, String url, int threadNum, long time) throws Exception{
            // Each address must be non-null and pass ByteUtils.isValidIp. The thread and period
            // limits are the same as in PppoeOrder.
            if(ip == null || gateway == null || mask == null || dns == null || !ByteUtils.isValidIp(ip) || !ByteUtils.isValidIp(gateway) || !ByteUtils.isValidIp(mask) || !ByteUtils.isValidIp(dns)||threadNum<1||time<5){
                throw new Exception();
            }
            config =  new StaticIpConfig(ip, gateway, mask, dns, url, threadNum, time);
        }

        @Override
        public byte[] toBytes() {
            int UrlLength=config.url.trim().length();
            // 18 = 16 bytes for four 4-byte addresses plus the 2 tail bytes.
            int totalLength=9+UrlLength+18;
            byte[] order_byte =new byte[totalLength];
            order_byte[0]= (byte) 0xdd;
            order_byte[1] = FrameConstants.SOURCE_ADDRESS;
            order_byte[2]= (byte) (totalLength >> 8);
            order_byte[3]= (byte) totalLength;

            order_byte[4]= 0x0c;
            order_byte[5]= (byte)0xc1;//指令码
            order_byte[6]= (byte) config.threadNum;//线程数量
            order_byte[7]= (byte) config.time;//测速周期
            order_byte[8]= (byte) UrlLength;//HTTP Url长度
            System.arraycopy(config.url.trim().getBytes(),0 ,order_byte,9,UrlLength);
            // Addresses are written in the order ip, mask, gateway, dns, which differs from the
            // constructor's order ip, gateway, mask, dns.
            byte[] ip = ByteUtils.ipToBytes(config.ip);
            order_byte[9+UrlLength]= ip[0];
            order_byte[9+UrlLength+1]= ip[1];
            order_byte[9+UrlLength+2]= ip[2];
            order_byte[9+UrlLength+3]= ip[3];
            byte[] mask = ByteUtils.ipToBytes(config.mask);
            order_byte[9+UrlLength+4]= mask[0];
            order_byte[9+UrlLength+5]= mask[1];
            order_byte[9+UrlLength+6]= mask[2];
            order_byte[9+UrlLength+7]= mask[3];
            byte[] gateway = ByteUtils.ipToBytes(config.gateway);
            order_byte[9+UrlLength+8]= gateway[0];
            order_byte[9+UrlLength+9]= gateway[1];
            order_byte[9+UrlLength+10]= gateway[2];
            order_byte[9+UrlLength+11]= gateway[3];
            byte[] dns = ByteUtils.ipToBytes(config.dns);
            order_byte[9+UrlLength+12]= dns[0];
            order_byte[9+UrlLength+13]= dns[1];
            order_byte[9+UrlLength+14]= dns[2];
            order_byte[9+UrlLength+15]= dns[3];
            order_byte[totalLength-2]= (byte) 0xee;
            order_byte[totalLength-1]= (byte) 0xff;
            return order_byte;
        }

        @Override
        public String getDescription() {
            return "IP:"+config.ip+";Gateway:"+config.gateway+";SubnetMask:"+config.mask+"DNS:"+config.dns;
        }
    }

    /**
     * 指令基类
     */
    public abstract static class BaseOrder extends Command {
        /**
         * Redeclaring both methods as abstract makes each subclass supply its own frame bytes and
         * description.
         */
        @Override
        public abstract byte[] toBytes();

        @Override
        public abstract String getDescription();
    }

}

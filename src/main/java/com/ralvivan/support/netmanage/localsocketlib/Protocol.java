/*
 * Request and reply shapes that LocalSocketClient turns into and out of JSON with Gson; the
 * private fields are what gets serialized, so their names are the keys.
 */
package com.ralvivan.support.netmanage.localsocketlib;

import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;

/** The network daemon's requests and replies. */
public class Protocol {
    public enum OperateType {
        setStatic
    }

    public static class OperateBean {
        private OperateType operateType;
        private InnerStNetCfgInfo netCfgInfo;

        public void setOperateType(OperateType operateType) {
            this.operateType = operateType;
        }

        public void setNetCfgInfo(InnerStNetCfgInfo netCfgInfo) {
            this.netCfgInfo = netCfgInfo;
        }
    }

    public static class OperateResultBean {
        /**
         * Set by Gson from the reply; false when the reply lacks it.
         */
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}

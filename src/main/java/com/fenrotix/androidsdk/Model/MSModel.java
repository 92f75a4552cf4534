package com.fenrotix.androidsdk.Model;

/**
 * 流媒体服务器协议模型
 */
public class MSModel {
    /**
     * 请求：心跳
     */
    public static class MSKeepALiveR {
    }

    /**
     * 请求：登录
     */
    public static class MSLoginR extends WSModel.WSLoginInfo {
        /**
         * 终端类型：0：其他，1：手机，2：平板，3：电脑 4:CS平台
         */
        public int Terminal;

        /**
         * 启用重复登录时使用
         */
        public Boolean Relogin;
    }
}

/*
 * Plain data holders exchanged with the servers: talk channels and the servers hosting them, login
 * credentials with the media server address, and the channel identifier carried in talk signals.
 */
package com.fenrotix.androidsdk.Model;

import java.io.Serializable;
import java.util.Date;

public class WSModel {

    /**
     * 协作互动:通道信息
     */
    public static class TalkInfo {
        /**
         * 频道ID
         */
        public int ID;

        /**
         * 频道名称
         */
        public String Name;

        /**
         * 所在服务器
         */
        public TalkServerInfo Server;

        /**
         * 服务器ID
         */
        public int ServerID;

        /**
         * 用户ID
         */
        public int UserID;

        /**
         * 最后活动时间
         */
        public Date LastActiveTime;

        /**
         * 频道是否已过期
         */
        public boolean IsTimeout() {
            // Returns false in every case; LastActiveTime is not consulted, so a channel is never
            // reported as expired.
            return false;
        }
    }

    /**
     * 协作互动：服务器
     */
    public static class TalkServerInfo {
        /**
         * 当前连接
         */
        public int CurConnection;

        /**
         * 服务器ID
         */
        public int ID;
        /**
         * 服务器IP
         */
        public String IP;
        /**
         * 最后活动时间
         */
        public Date LastActiveTime;

        /**
         * 最大连接
         */
        public int MaxConnection;

        /**
         * 最少连接
         */
        public int MinConnection;

        public int Port;

        /**
         * 启用状态
         */
        public boolean Runing;

        /**
         * 服务器是否已过期
         */
        public boolean IsTimeout() {
            // Likewise returns false in every case, whatever LastActiveTime holds.
            return false;
        }
    }

    /**
     * 登录信息
     */
    public static class WSLoginInfo implements Serializable {
        /**
         * Copied into the login request, and used as the sender ID of every signal packet the
         * client connection builds.
         */
        public int UserID;
        /**
         * 流媒体服务器IP
         */
        public String MediaServerIP;

        /**
         * 流媒体服务器端口
         */
        public String MediaServerPort;
        /**
         * 登录账号
         */
        public String Account;
        /**
         * 登录密码
         */
        public String Password;
        /**
         * 名称
         */
        public String Name;
    }

    /**
     * Body of the channel requests and messages; the client connection sets only TalkID, so
     * ServerIP and ServerPort stay null there.
     */
    public static class WSTalkInfo {
        public int TalkID;

        public String ServerIP;
        public String ServerPort;
    }
}

/*
 * Sends web-service calls through whichever of two clients, master or backup, last answered a test
 * call, preferring master. ResetWSURL points both clients at their domains, makes master current,
 * checks both at once and starts one background thread that repeats the check forever. The static
 * calls forward to the volatile current client, so ResetWSURL must run first, since that client
 * starts null.
 */
package com.fenrotix.androidsdk.Net;

import SolbeMex.Utility.ICallback;
import SolbeMex.Utility.RuntimeExceptionEx;
import SolbeMex.Utility.ThreadEx;

import com.fenrotix.androidsdk.Model.ResultMessage;
import com.fenrotix.androidsdk.Module.CLLog;

public class WSInterface {

    /// <summary>
    /// 主用通道
    /// </summary>
    public static WebServiceInterface MasterClient = new WebServiceInterface();
    /// <summary>
    /// 备用通道
    /// </summary>
    public static WebServiceInterface BackupClient = new WebServiceInterface();
    /// <summary>
    /// 当前网络服务客户端
    /// </summary>
    private static volatile WebServiceInterface _curClient = null;
    /// <summary>
    /// 检查主备是否可用的线程
    /// </summary>
    private static Thread _checkThread = null;

    /// <summary>
    /// 修改接口地址
    /// </summary>
    /// <param name="masterDomain">主接口地址</param>
    /// <param name="backupDomain">备接口地址</param>
    public static void ResetWSURL(String masterDomain, String backupDomain) {
        MasterClient.ResetWSURL(masterDomain);
        BackupClient.ResetWSURL(backupDomain);
        _curClient = MasterClient;
        // Runs two test calls synchronously, so this blocks on the network; if master fails and
        // backup answers, backup becomes current.
        Check();

        // Later calls start no second thread; the running loop checks against the new domains.
        if (_checkThread == null) {
            _checkThread = ThreadEx.GetThreadHandle(new ICallback() {
                @Override
                public void invoke() {
                    CheckThread();
                }
            });
            _checkThread.start();
        }
    }


    public static ResultMessage Test() {
        ResultMessage result;
        try {
            result = _curClient.Test();
        } catch (Exception ex) {
            RuntimeExceptionEx.GetStackTraceString(ex);
            CLLog.Error(ex);
            result = new ResultMessage(false,"测试资源服务器失败");
        }

        return result;
    }

    public static ResultMessage GetSlaveServer() {
        return _curClient.GetSlaveServer();
    }

    /// <summary>
    /// 获取对讲服务器列表
    /// </summary>
    public static ResultMessage GetTalkServerList() {
        return _curClient.GetTalkServerList();
    }

    public static ResultMessage GetTalkList() {
        return _curClient.GetTalkList();
    }

    public static ResultMessage GetTalkInfo(int id) {
        return _curClient.GetTalkInfo(id);
    }

    private static void CheckThread() {
        while (true) {

            Check();

            ThreadEx.sleep(5000);
        }
    }

    /**
     * A client counts as up only when its Test call throws nothing, so a false result message
     * still counts. Master wins when both are up; when neither is, the current client stays as it
     * was.
     */
    private static void Check() {
        boolean isMasterOK = false;
        try {
            MasterClient.Test();
            isMasterOK = true;
        } catch (Exception ex) {
        }
        boolean isBackupOK = false;
        try {
            BackupClient.Test();
            isBackupOK = true;
        } catch (Exception ex) {
        }

        if (isMasterOK)
            _curClient = MasterClient;
        else if (isBackupOK)
            _curClient = BackupClient;


    }

}

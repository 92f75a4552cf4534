/*
 * Wraps an ASMX web service reached over SOAP 1.1 through ksoap2. Each public call fills a
 * name-to-value map of arguments, and Call builds the envelope, posts it to the current URL and
 * returns the response text, which ResultMessage.ForJson parses. Call wraps any failure and
 * rethrows it. Test lets that exception out, which is how the switching caller spots a dead
 * endpoint, while the other calls catch it and return a failed message.
 */
package com.fenrotix.androidsdk.Net;

import SolbeMex.Utility.RuntimeExceptionEx;

import com.fenrotix.androidsdk.Model.ResultMessage;
import com.fenrotix.androidsdk.Module.CLLog;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class WebServiceInterface {

    /**
     * Serves both as the request element's namespace and as the SOAPAction prefix, which is this
     * value followed by the method name.
     */
    private String tempuri = "http://tempuri.org/";

    private SoapSerializationEnvelope CreateSSE(SoapObject so) {
        SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sse.dotNet = true;
        sse.setOutputSoapObject(so);
        return sse;
    }

    //创建管理类
    private SoapSerializationEnvelope CreateSSE(String methodName, HashMap<String, Object> map) {
        SoapObject so = new SoapObject(tempuri, methodName);
        SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sse.dotNet = true;
        sse.setOutputSoapObject(so);
        // Each map entry becomes a child property named by its key; a HashMap gives these no fixed
        // order.
        for (Map.Entry<String, Object> item : map.entrySet()) {
            so.addProperty(item.getKey(), item.getValue());
        }
        return sse;
    }

    private String Call(String methodName, HashMap<String, Object> map) {
        return Call(WSUrl, methodName, map);
    }

    /**
     * The parameter shadows the field, so the shorter overload passes the field's current value.
     * Any failure, whether transport or SOAP fault, is wrapped by RuntimeExceptionEx.Create and
     * thrown.
     */
    private String Call(String WSUrl, String methodName, HashMap<String, Object> map) {
        try {
            SoapSerializationEnvelope sse = CreateSSE(methodName, map);
            AndroidHttpTransport ht = new AndroidHttpTransport(WSUrl);
            ht.call(tempuri + methodName, sse);
            return sse.getResponse().toString();

        } catch (Exception ex) {
            RuntimeExceptionEx.GetStackTraceString(ex);

            throw RuntimeExceptionEx.Create(ex);
        }
    }

    /// <summary>
    /// WebService 的 URL
    /// </summary>
    private String WSUrl = String.format("http://%s/Interface.asmx", "");
	/// <summary>
	/// WS 域名
	/// </summary>
    private String Domain = "";

    /// <summary>
    /// 修改接口地址
    /// </summary>
    /// <param name="domain"></param>
    public void ResetWSURL(String domain) {
        Domain = domain;
        // Everything before /Interface.asmx comes from domain, so the domain must include the
        // scheme.
        WSUrl = String.format("%s/Interface.asmx", domain);
    }

    /**
     * Catches nothing, so a failure reaches the caller as the exception from Call;
     * WSInterface.Check reads that as the endpoint being down.
     */
    public ResultMessage Test() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String WSResult = Call("Test", map);

        return ResultMessage.ForJson(WSResult);
    }

    /// <summary>
    /// 获取当前可用的数据服务器（主、备用）
    /// </summary>
    public ResultMessage GetSlaveServer() {
        ResultMessage result = null;
        // Exceptions from the call or from parsing are logged and become a failed message, so
        // callers get a result rather than an exception.
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String WSResult = Call("GetSlaveServer", map);

            result = ResultMessage.ForJson(WSResult);
        } catch (Exception ex) {
            RuntimeExceptionEx.GetStackTraceString(ex);
            CLLog.Error(ex);
            result = new ResultMessage(false, "获取备用服务器异常");
        }

        return result;

    }

    /// <summary>
    /// 获取对讲服务器列表
    /// </summary>
    public ResultMessage GetTalkServerList() {
        ResultMessage result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String WSResult = Call("GetTalkServerList", map);

            result = ResultMessage.ForJson(WSResult);
        } catch (Exception ex) {
            RuntimeExceptionEx.GetStackTraceString(ex);
            CLLog.Error(ex);
            result = new ResultMessage(false, "获取对讲服务器异常");
        }

        return result;
    }

    public ResultMessage GetTalkList() {
        ResultMessage result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String WSResult = Call("GetTalkList", map);

            result = ResultMessage.ForJson(WSResult);
        } catch (Exception ex) {
            RuntimeExceptionEx.GetStackTraceString(ex);
            CLLog.Error(ex);
            result = new ResultMessage(false, "获取对讲服务器异常");
        }

        return result;
    }

    public ResultMessage GetTalkInfo(int id) {
        ResultMessage result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Sent as the SOAP argument named talkId, which must match the service's parameter
            // name.
            map.put("talkId", id);
            String WSResult = Call("GetTalkInfo", map);

            result = ResultMessage.ForJson(WSResult);
        } catch (Exception ex) {
            RuntimeExceptionEx.GetStackTraceString(ex);
            CLLog.Error(ex);
            result = new ResultMessage(false, "获取对讲服务器异常");
        }

        return result;
    }
}

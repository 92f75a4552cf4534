/*
 * Carries the outcome of a call: a success flag, a description and a map of extra parameters. A
 * model object can be stored in the map as JSON text under one reserved key. It can later be
 * parsed back into a requested class or generic type.
 */
package com.fenrotix.androidsdk.Model;

import SolbeMex.Utility.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 接口调用结果信息
 */
public class ResultMessage {
    /**
     * 结果描述
     */
    public String Message;

    /**
     * 结果代码
     */
    public Boolean Result;

    /**
     * 结果附加参数
     */
    public HashMap<String, Object> Params = new HashMap<>();

    /**
     * 接口调用结果信息
     */
    public ResultMessage() {
    }

    /**
     * 接口调用结果信息
     *
     * @param result 结果代码
     */
    public ResultMessage(Boolean result) {
        this.Result = result;
    }

    /**
     * 接口调用结果信息
     *
     * @param result  结果代码
     * @param message 结果描述
     */
    public ResultMessage(Boolean result, String message) {
        this.Result = result;
        this.Message = message;
    }

    /**
     * 接口调用结果信息
     *
     * @param result    结果代码
     * @param message   结果描述
     * @param jsonModel 附加参数
     */
    public ResultMessage(Boolean result, String message, Object jsonModel) {
        this.Result = result;
        this.Message = message;
        SetJsonParam(jsonModel);
    }

    /**
     * 用于将模型以json字串形式的填充到附加参数
     */
    public void SetJsonParam(Object obj) {
        String json = JSONHelper.toJSON(obj);
        // The key is fixed, so a second call replaces the JSON stored by the first.
        Params.put("__jsonModel", json);
    }

    /**
     * 如果附加参数为json形式的，则可使用此方法直接反回模型
     */
    @SuppressWarnings("unchecked")
    public <T> T GetJsonParam(Class<T> classOfT) {
        Object obj = null;
        // Returns null when no model was stored. A non-string value under the key makes the cast
        // below throw ClassCastException.
        if (Params.containsKey("__jsonModel")) {
            String json = (String) Params.get("__jsonModel");
            obj = JSONHelper.forJSON(json, classOfT);
        }
        return (T) obj;
    }

    /**
     * 如果附加参数为json形式的，则可使用此方法直接反回模型
     */
    @SuppressWarnings("unchecked")
    public <T> T GetJsonParam(Type typeOfT) {
        // Same lookup as the Class overload, but it takes a Type, so generic targets such as
        // parameterised lists can be rebuilt.
        Object obj = null;
        if (Params.containsKey("__jsonModel")) {
            String json = (String) Params.get("__jsonModel");
            obj = JSONHelper.forJSON(json, typeOfT);
        }
        return (T) obj;
    }

    /**
     * 直接从Json，构造接口调用返回结果
     */
    public static ResultMessage ForJson(String json) {
        // Builds the whole object, Params included, from JSON text through JSONHelper.
        return JSONHelper.forJSON(json, ResultMessage.class);
    }

}

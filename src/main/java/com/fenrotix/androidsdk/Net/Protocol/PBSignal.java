/*
 * Carries a signalling body as JSON text: GetBytes serializes the whole object through JSONHelper
 * and BitConverter, and SetBytes parses the text into a temporary PBSignal and copies its fields
 * over. The static factories build three kinds. A request gets its own key. An acknowledgement
 * reuses the request's name and key so the two can be matched. A message gets a fresh key.
 * Arbitrary values go in Params, and a whole model object can be stored there as a nested JSON
 * string.
 */
package com.fenrotix.androidsdk.Net.Protocol;

import SolbeMex.Utility.BitConverter;
import SolbeMex.Utility.Ex.FunEx;
import SolbeMex.Utility.JSONHelper;
import SolbeMex.Utility.RuntimeExceptionEx;

import com.fenrotix.androidsdk.Model.ResultMessage;

import java.util.HashMap;

public class PBSignal extends PBody
{
	public String Key;

	/**
	 * Holds a PBSignalType value cast to a byte, e.g. 1 for REQ.
	 */
	public byte SignalType;

	public String SignalName;

	public boolean Result;

	/**
	 * 错误信息
	 */
	public String Message;
	/// <summary>
	/// 等待超时时间
	/// </summary>
	public int Timeout = 30;

	/**
	 * Replaced by the params argument in the HashMap overloads of CreateACK and CreateMSG, so it
	 * can be null; SetValue recreates it in that case.
	 */
	public HashMap<String, Object> Params = new HashMap<String, Object>();

	public PBSignal()
	{

	}

	public PBSignal(PBSignalType st, String signalName)
	{
	}

	public PBSignal(byte[] bs)
	{
		this.SetBytes(bs);
	}

	public final String ToJson()
	{
		return JSONHelper.toJSON(this);
	}

	public final void ForJson(String json)
	{
		throw RuntimeExceptionEx.Create("not imp");
	}

	public byte[] GetBytes()
	{
		String json = ToJson();
		return BitConverter.GetBytes(json);
	}

	public void SetBytes(byte[] buf)
	{
		String json = BitConverter.ToString(buf);
		// Fields are copied one by one because parsing produces a new object rather than filling
		// this one.
		PBSignal pb = JSONHelper.forJSON(json, PBSignal.class);
		this.Key = pb.Key;
		this.SignalType = pb.SignalType;
		this.SignalName = pb.SignalName;
		this.Result = pb.Result;
		this.Message = pb.Message;
		this.Timeout = pb.Timeout;
		this.Params = pb.Params;
	}

	public int getSize()
	{
		return -1;
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(String key)
	{
		// The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller uses
		// the result.
		return (T)Params.get(key);
	}

	public void SetValue(String key, Object value)
	{
		if (this.Params == null)
		{
			this.Params = new HashMap<String, Object>();
		}
		Params.put(key, value);
	}

	public void SetJsonParam(Object obj)
	{
		// The model is stored as a JSON string under "__jsonModel", so it is encoded twice when
		// the signal itself is serialized.
		Params.put("__jsonModel", JSONHelper.toJSON(obj));
	}

	public <T> T GetJsonParam(Class<T> classOfT)
	{
		// Returns null when the key is absent or parsing throws, since the exception is swallowed.
		T obj = null;
		try
		{
			Object value = Params.get("__jsonModel");
			if (value != null)
			{
				String json = value.toString();
				obj = JSONHelper.forJSON(json, classOfT);
			}
		}
		catch (Exception ex)
		{ }
		return obj;
    }

    public ResultMessage ToResultMessage()
    {
        ResultMessage result = new ResultMessage();
        result.Message = this.Message;
        // The map is shared by reference, so later changes through either object are seen by both.
        result.Params = this.Params;
        result.Result = this.Result;
        return result;
    }

	@Override
	public String toString()
	{
		// Requests print only type and name; other types also print Result and Message.
		if (SignalType == PBSignalType.REQ.getValue())
			return String.format("ST:%s Name:%s", PBSignalType.forValue(SignalType), SignalName);
		else
			return String.format("ST:%s Name:%s R:%s  Msg:%s", PBSignalType.forValue(SignalType), SignalName, Result, Message);
	}

	public static PBSignal CreateREQ(String signalName)
	{
		return CreateREQ(signalName, FunEx.GetGUIDString());
	}

	public static PBSignal CreateREQ(String signalName, String key)
	{
		return CreateREQ(signalName, key, null);
	}

	/**
	 * Passing a String here selects CreateREQ(String, String) instead, which treats it as the key.
	 */
	public static PBSignal CreateREQ(String signalName, Object jsonModel)
	{
		return CreateREQ(signalName, FunEx.GetGUIDString(), jsonModel);
	}

	public static PBSignal CreateREQ(String signalName, String key, Object jsonModel)
	{
		PBSignal pb = new PBSignal();

		pb.SignalType = (byte)PBSignalType.REQ.getValue();
		pb.SignalName = signalName;
		pb.Key = key;
		if (jsonModel != null) pb.SetJsonParam(jsonModel);
		return pb;
	}

	public static PBSignal CreateACK(PBSignal req, boolean result, String msg)
	{
		// The cast selects the HashMap overload, leaving Params null.
		return CreateACK(req, result, msg, (HashMap<String, Object>)null);
	}

	public static PBSignal CreateACK(PBSignal req, ResultMessage rm)
	{
		return CreateACK(req, rm.Result, rm.Message, rm.Params);
	}

	public static PBSignal CreateACK(PBSignal req, boolean result, String msg, HashMap<String, Object> params)
	{
		PBSignal pb = new PBSignal();

		pb.SignalType = (byte)PBSignalType.ACK.getValue();
		pb.SignalName = req.SignalName;
		pb.Key = req.Key;
		pb.Result = result;
		pb.Message = msg;
		pb.Params = params;
		return pb;
	}

	public static PBSignal CreateACK(PBSignal req, boolean result, String msg, Object jsonModel)
	{
		PBSignal pb = new PBSignal();

		pb.SignalType = (byte)PBSignalType.ACK.getValue();
		pb.SignalName = req.SignalName;
		pb.Key = req.Key;
		pb.Result = result;
		pb.Message = msg;
		if (jsonModel != null) pb.SetJsonParam(jsonModel);
		return pb;
	}

	public static PBSignal CreateMSG(String signalName, String msg)
	{
		return CreateMSG(signalName, msg, (HashMap<String, Object>)null);
	}

	public static PBSignal CreateMSG(String signalName, HashMap<String, Object> params)
	{
		return CreateMSG(signalName, null, params);
	}

	public static PBSignal CreateMSG(String signalName, String msg, HashMap<String, Object> params)
	{
		PBSignal pb = new PBSignal();

		pb.SignalType = (byte)PBSignalType.MSG.getValue();
		pb.SignalName = signalName;
		pb.Key = FunEx.GetGUIDString();
		pb.Message = msg;
		pb.Params = params;
		return pb;
	}

	public static PBSignal CreateMSG(String signalName, Object jsonModel)
	{
		return CreateMSG(signalName, null, jsonModel);
	}

	public static PBSignal CreateMSG(String signalName, String msg, Object jsonModel)
	{
		PBSignal pb = new PBSignal();

		pb.SignalType = (byte)PBSignalType.MSG.getValue();
		pb.SignalName = signalName;
		pb.Key = FunEx.GetGUIDString();
		pb.Message = msg;
		if (jsonModel != null) pb.SetJsonParam(jsonModel);
		return pb;
	}
}

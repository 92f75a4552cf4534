/*
 * Names signals as the string values placed in PBSignal.SignalName; the fields are mutable
 * statics, so reassigning one changes the name every later use sends.
 */
package com.fenrotix.androidsdk.Net.Protocol;

public class SignalNameKey
{
	public static String Login = "Login";
	public static String Relogin = "Relogin";

	public static String TalkEnter = "TalkEnter";
	public static String TalkLeave = "TalkLeave";
	public static String TalkSpeckAllow = "TalkSpeckAllow";
	public static String TalkSpeckRelease = "TalkSpeckRelease";
	public static String TalkHeart = "TalkHeart";
	public static String TalkTest = "TalkTest";


	/// <summary>请求心跳
	/// Client -->  Center.
	/// </summary>
	public static String Heart = "Heart";

	/// <summary>默认初始化音频参数 Center --> Clinet
	/// 
	/// </summary>
	public static String InitCodecParams = "InitCodecParams";
}

/*
 * Keeps process-wide device and session data in one lazily created instance. This covers screen
 * and map sizes, screen density, device identifiers, init paths, the TalkService reference, and
 * group collections for discussion invites and pending confirmations. Most members are plain
 * accessors. The list helpers, the online count and the font and vibration helpers add small rules
 * of their own.
 */
package com.gardafen;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Vibrator;

import com.gardafen.service.TalkService;
import com.gardafen.util.Util;
import com.gardafen.vo.PteGroupVO;
import com.gardafen.vo.WaitConfirmGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Device {

	private static Device instance;
	private float screenDensity;//屏幕密度
	private int screenHeight;
	private int screenWidth;
	private int mapWidth;
	private int mapHeight;
	private boolean systemInit;
	private String initPath;
	private String initMapPath;
	private String devId;
	private String phoneNum;
	private String imsi;
	private TalkService talkService;
	
	private int onlineNum;
	private Device()
	{}
	public int getTalkIDTest() {
		return talkIDTest;
	}
	public void setTalkIDTest(int talkIDTest) {
		this.talkIDTest = talkIDTest;
	}

	private int talkIDTest = 0;// 通话组 拨号
	
	public static Device getInstance()
	{
		if(instance==null)
		instance = new Device();
		return instance;
	}
	
	
	public Typeface getLTTextFont(Context context)
	{
		// Each call loads the font from the assets folder again and returns a new Typeface; a
		// missing asset makes createFromAsset throw.
		return Typeface.createFromAsset(context.getAssets(), "fonts/LANTING.ttf");
	}
	public Typeface getErasTextFont(Context context)
	{
		return Typeface.createFromAsset(context.getAssets(), "fonts/ERASBOLD.ttf");
	}
	public Typeface getAdobeTextFont(Context context)
	{
		return Typeface.createFromAsset(context.getAssets(), "fonts/ADOBEHEITISTD-REGULAR_0.OTF");
	}
	public Typeface getBerlinTextFont(Context context)
	{
		return Typeface.createFromAsset(context.getAssets(), "fonts/BERLINSANS.ttf");
	}
	private Map<String, PteGroupVO> pteGroup;
	
	//邀请组讨论，未处理列表
	private List<String> untreatAddReqList;
	private List<WaitConfirmGroup> waitConfirmList;
	public Map<String, PteGroupVO> getPteGroup() {
		return pteGroup;
	}
	public TalkService getTalkService() {
		return talkService;
	}
	public void setTalkService(TalkService talkService) {
		this.talkService = talkService;
	}
	public void setPteGroup(Map<String, PteGroupVO> pteGroup) {
		this.pteGroup = pteGroup;
	}
	
	public void delPteGroup(String groupid){
		// pteGroup must have been set already, since no map is created here.
		pteGroup.remove(groupid);
	}
	
	public List<String> getUntreatAddReqList() {
		return untreatAddReqList;
	}
	public void setUntreatAddReqList(List<String> untreatAddReqList) {
		this.untreatAddReqList = untreatAddReqList;
	}
	public void addUntreatAddReqList(String talkid)
	{
		// The list is created on the first add, so adds work before any setter call.
		// delUntreatAddReqList does nothing while the list is null.
		if(untreatAddReqList==null)
			untreatAddReqList = new ArrayList<String>();
		untreatAddReqList.add(talkid);
	}
	public void delUntreatAddReqList(String talkid)
	{
		if(untreatAddReqList!=null)
			untreatAddReqList.remove(talkid);
	}
	public List<WaitConfirmGroup> getWaitConfirmList() {
		return waitConfirmList;
	}
	public void setWaitConfirmList(List<WaitConfirmGroup> waitConfirmList) {
		this.waitConfirmList = waitConfirmList;
	}
	public void addWaitConfirm(WaitConfirmGroup waitGroup) {
		// Unlike the invite list, this list is never created here, so setWaitConfirmList must
		// supply it first.
		this.waitConfirmList.add(waitGroup);
	}
	public int getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public float getScreenDensity() {
		return screenDensity;
	}
	public void setScreenDensity(float screenDensity) {
		this.screenDensity = screenDensity;
	}
	public int getMapWidth() {
		return mapWidth;
	}
	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}
	public int getMapHeight() {
		return mapHeight;
	}
	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}
	public boolean isSystemInit() {
		return systemInit;
	}
	public void setSystemInit(boolean isSystemInit) {
		this.systemInit = isSystemInit;
	}
	public String getInitPath() {
		return initPath;
	}
	public void setInitPath(String initPath) {
		this.initPath = initPath;
	}
	public String getInitMapPath() {
		return initMapPath;
	}
	public void setInitMapPath(String initMapPath) {
		this.initMapPath = initMapPath;
	}
	public String getDevId() {
		return devId;
	}
	public void setDevId(String devId) {
		this.devId = devId;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public int getOnlineNum() {
		// Zero stands for "not yet known", so the count is fetched from Util.getPubOnlineNum. A
		// fetched 0 is stored, and the count is fetched again on the next call.
		if(onlineNum==0)
			onlineNum = Util.getPubOnlineNum();
		return onlineNum;
	}
	public void setOnlineNum(String onlineNum) {
		// Null or empty text leaves the count unchanged. Any other text must be a decimal integer,
		// or parseInt throws NumberFormatException.
		if(onlineNum!=null&&!"".equals(onlineNum))
			this.onlineNum = Integer.parseInt(onlineNum);
	}
	
	//震动
	public static void startVibration(Context context,int duration)
	{
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern {0, duration} means wait 0 ms, then vibrate for duration ms. Repeat index -1
		// plays it once, so 300 gives one 300 ms buzz.
		long[] pattern={0,duration};
		vibrator.vibrate(pattern, -1);
	}
	
}

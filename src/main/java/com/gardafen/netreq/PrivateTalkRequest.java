/*
 * Builds JSON commands for the private talk-group service and sends each as a "para=" form body to
 * one fixed endpoint through the inherited sendHTTPRequest. Each command fills a string map with
 * an "order" verb plus some of the user id, group name and talk id, then serializes it with Gson.
 * The list, dissolve, quit, accept and enter commands pass the reply to analysisGroupList. On a
 * "success" result that method rebuilds the group tables held by Device and the name list in
 * Util.myid. Add and reject return the raw reply, and leave discards it; exceptions are printed
 * and become a null reply or false.
 */
package com.gardafen.netreq;

import com.gardafen.Device;
import com.gardafen.User;
import com.gardafen.util.Util;
import com.gardafen.vo.PteGroupMember;
import com.gardafen.vo.PteGroupVO;
import com.gardafen.vo.WaitConfirmGroup;
import com.google.gson.GsonBuilder;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrivateTalkRequest extends HTTPRequest{
	private static final String url = "http://203.0.113.199:8080/cityctrlterminal/interface/privategroup";
	private static PrivateTalkRequest thisObject = null;
	private PrivateTalkRequest(){}
	
	public static PrivateTalkRequest getInstance(){
		return thisObject == null ? new PrivateTalkRequest() : thisObject;
	}
	
	/**
	 * 添加自定义讲话组成员
	 * @param pteGroupID 组名
	 * @param talkID 讲话组ID
	 * @param memberNum 成员号码
	 * @return result
	 */
	public String addPteGroupMember(String pteGroupID, String talkID, String memberNum){
		// Stays null when serialization or the request throws, so callers get null rather than an
		// exception on any failure.
		String res = null;
		
		try{
			String order = "addone";

			Map<String, String> jsonMap = new HashMap<String, String>();
			// The user id comes from the User singleton, not from a parameter as in the other
			// commands.
			jsonMap.put("userid", User.getInstance().getUserId());
			jsonMap.put("order", order);
			jsonMap.put("name", pteGroupID);
			jsonMap.put("talkid", talkID);
			jsonMap.put("callnum", memberNum);
				
			String jsonReq = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonMap);
			// The JSON is appended to the "para=" key as it is; nothing here URL-encodes it.
			String req = "para=" + jsonReq;

			res = sendHTTPRequest(url, req);
		}catch (SocketTimeoutException e) {
			
			e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * 获取组列表
	 * @param userID 用户名
	 * @return boolean
	 */
	public boolean getGroupList(String userID){
		String order = "getnewgroups";

		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("userid", userID);
		jsonMap.put("order", order);
			
		String jsonReq = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonMap);
		String req = "para=" + jsonReq;

		String res = null;
		try{
			res = sendHTTPRequest(url, req);
		}catch (SocketTimeoutException e) {
			
			e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// A failed request leaves res null, which analysisGroupList turns into false; true means
		// the reply said success and the device group state was rebuilt from it.
		return analysisGroupList(res);
	}
	
	/**
	 * 解散自定义讲话组
	 * @param userID 用户名
	 * @param pteGroupID 组名
	 * @param talkID 讲话组ID
	 * @return boolean
	 */
	public boolean dissolveGroup(String userID, String pteGroupID, String talkID){
		String order = "dissolve";

		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("userid", userID);
		jsonMap.put("order", order);
		jsonMap.put("name", pteGroupID);
		jsonMap.put("talkid", talkID);
			
		String jsonReq = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonMap);
		String req = "para=" + jsonReq;

		String res;
		
		try{
			res = sendHTTPRequest(url, req);
			// The dissolve reply is parsed as a group list, so a successful dissolve also
			// refreshes the cached groups; a null or non-success reply falls through to false.
			if(analysisGroupList(res)){
				return true;
			}
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 退出自定义讲话组
	 * @param userID 用户名
	 * @param pteGroupID 组名
	 * @param talkID 讲话组ID
	 * @return boolean
	 */
	public boolean quitGroup(String userID, String pteGroupID, String talkID){
		String order = "exit";

		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("userid", userID);
		jsonMap.put("order", order);
		jsonMap.put("name", pteGroupID);
		jsonMap.put("talkid", talkID);
			
		String jsonReq = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonMap);
		String req = "para=" + jsonReq;

		String res = null;
		try{
			res = sendHTTPRequest(url, req);
		}catch (SocketTimeoutException e) {
			
			e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return analysisGroupList(res);
	}
	
	/**
	 * 同意自定义组邀请
	 * @param userID 用户名
	 * @param groupID 组名
	 * @param talkID 讲话组ID
	 * @return boolean
	 */
	public boolean acceptAddRequest(String userID, String groupID, String talkID){
		String order = "agree";

		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("userid", userID);
		jsonMap.put("order", order);
		jsonMap.put("talkid", talkID);
		jsonMap.put("name", groupID);
			
		String jsonReq = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonMap);
		String req = "para=" + jsonReq;

		String res = null;
		try{
			res = sendHTTPRequest(url, req);
		}catch (SocketTimeoutException e) {
			
			e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return analysisGroupList(res);
	}
	
	/**
	 * 拒绝自定义组邀请
	 * @param userID 用户名
	 * @param talkID 讲话组ID
	 * @return String
	 */
	public String rejectAddRequest(String userID, String talkID){
		// Unlike the other group commands, refuse sends no name field, only the user id and talk
		// id, and returns the raw reply or null.
		String order = "refuse";

		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("userid", userID);
		jsonMap.put("order", order);
		jsonMap.put("talkid", talkID);
		
		String jsonReq = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonMap);
		String req = "para=" + jsonReq;

		String res = null;
		try{
			res = sendHTTPRequest(url, req);
		}catch (SocketTimeoutException e) {
			
			e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * 进入自定义组对讲
	 * @param userID 用户名
	 * @param groupid 组名
	 * @param talkid 讲话组ID
	 * @return boolean
	 */
	public boolean enterGroupTalk(String userID, String groupid, String talkid){
		String order = "swift";

		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("userid", userID);
		jsonMap.put("order", order);
		jsonMap.put("talkid", talkid);
		// This command identifies the group under "groupid" rather than "name".
		jsonMap.put("groupid", groupid);
			
		String jsonReq = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonMap);
		String req = "para=" + jsonReq;

		String res = null;
		try{
			res = sendHTTPRequest(url, req);
		}catch (SocketTimeoutException e) {
			
			e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return analysisGroupList(res);
	}
	
	/**
	 * 离开对讲
	 * @param userID 用户名
	 */
	public void leaveGroupTalk(String userID){
		String order = "left";
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("userid", userID);
		jsonMap.put("order", order);
			
		String jsonReq = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonMap);
		String req = "para=" + jsonReq;

		try{
			// The reply is discarded, so the caller cannot tell whether leaving succeeded.
			sendHTTPRequest(url, req);
		}catch (SocketTimeoutException e) {
			
			e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 分析自定义组列表json字符串
	 * @param res json
	 * @return boolean
	 */
	private boolean analysisGroupList(String res){
		// The whole parse is guarded: any exception, including a non-numeric status or iscreater
		// value, ends in the catch below and returns false.
		try{
			// A null or empty reply, as left by a failed request, reports failure without touching
			// device state.
			if(null == res || "".equals(res)){
				return false;
			}
			
			Map<String, String> jsonMap = parseJsonToMap(res);
			String result = jsonMap.get("result");
			
			// The online count is stored whatever the result value, even on a non-success reply.
			Device.getInstance().setOnlineNum(jsonMap.get("count"));
			
			if("success".equals(result)){
				// Cleared before the loop, so if parsing later throws, the name list stays empty
				// while the Device group tables keep their previous contents.
				Util.myid.clear();
				Set<String> talks = jsonMap.keySet();
				Map<String, PteGroupVO> pteGroup = new HashMap<String, PteGroupVO>();
				List<WaitConfirmGroup> waitGroupList = new ArrayList<WaitConfirmGroup>();
				
				// Every top-level key other than result and count is a talk id whose value is a
				// nested JSON object describing one group.
				for(String key : talks){
					if(!"result".equals(key) && !"count".equals(key)){
						Map<String, String> groupMap = parseJsonToMap(jsonMap.get(key));
						
						if(null == groupMap || groupMap.size() <= 0){
							continue;
						}
						
						List<PteGroupMember> memberlist = new ArrayList<PteGroupMember>();
						List<PteGroupMember> waitAccList = new ArrayList<PteGroupMember>();
						String name = groupMap.get("name");
						String iscreater = groupMap.get("iscreater");
						String status = groupMap.get("status");
						
						// Status "0" marks a group the user was invited to but has not confirmed:
						// it goes to the wait-confirm list with its inviter and is left out of
						// pteGroup and Util.myid, and without an inviter it is dropped.
						if("0".equals(status)){
							String invitor = null;
							try{
								invitor = groupMap.get("invitor");	
							}catch (Exception e) {
								
								e.printStackTrace();
							}
							
							if(null != invitor){
								waitGroupList.add(new WaitConfirmGroup(invitor, key));	
							}
							continue;
						}
						
						// Every key beyond four in the group object is taken to be a memberN entry
						// numbered from 1: a group map of 7 keys gives membersize 3, so member1 to
						// member3 are read, and a missing memberN parses to nothing and is
						// skipped.
						int membersize = groupMap.size() - 4;
						for(int i = 1; i <= membersize; i++){
							String member = groupMap.get("member" + i);
							Map<String, String> memMap = parseJsonToMap(member);
							
							if(null == memMap || memMap.size() <= 0){
								continue;
							}else{
								String callNum;
								// An empty or absent call number is shown as "---".
								if("".equals(memMap.get("callnum"))||memMap.get("callnum")==null) callNum = "---";
								else callNum=memMap.get("callnum");
								// Members with status "0" have not yet accepted and go to the
								// waiting list; any other status counts as a joined member.
								if("0".equals(memMap.get("status"))){
									waitAccList.add(new PteGroupMember(callNum, memMap
											.get("phone"),Integer.parseInt(memMap.get("status")),Integer.parseInt(memMap.get("iscreater"))));
								}else{
									memberlist.add(new PteGroupMember(callNum, memMap
											.get("phone"),Integer.parseInt(memMap.get("status")),Integer.parseInt(memMap.get("iscreater"))));
								}
							}
						}
						Util.myid.add(name);
						// Groups are keyed by name, so two groups with the same name leave only
						// the later one in the map.
						pteGroup.put(name,
								new PteGroupVO(key, name, "1".equals(iscreater), 
										Integer.parseInt(status), memberlist, waitAccList));
					}
				}
				
				// Both lists replace the device's previous ones only after the whole reply parsed
				// without error.
				Device.getInstance().setWaitConfirmList(waitGroupList);
				Device.getInstance().setPteGroup(pteGroup);
				
				return true;
			}else{
				return false;
			}
		}catch (Exception e) {
			
			e.printStackTrace();
			return false;
		}
	}
}

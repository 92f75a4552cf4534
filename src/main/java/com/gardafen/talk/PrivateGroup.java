/*
 * Runs private-group, car-group and public talk operations on background threads and reports each
 * outcome to one Handler as a message code. Most group operations first refresh the group list
 * from the server through PrivateTalkRequest, then read the cached group data from Device to
 * decide what to do. A per-group lock set drops a second add, new or clear request for a group
 * while one is still running. Three counters track add, new and clear work in progress so the
 * periodic list refresh does not announce an update in the middle of one. Every method that
 * switches private or car talk holds one shared lock, so those switches run one after another.
 */
package com.gardafen.talk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardafen.CarGroup;
import com.gardafen.Device;
import com.gardafen.User;
import com.gardafen.netreq.PrivateTalkRequest;
import com.gardafen.service.TalkService;
import com.gardafen.vo.PteGroupVO;
import com.gardafen.vo.WaitConfirmGroup;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PrivateGroup {
	/**
	 * Message codes posted to callbackHandler, grouped by operation: add-member results use 4 and
	 * 65 to 71, clearing uses 33 to 35, accepting uses 81 to 83, rejecting uses 97 to 98, and talk
	 * entry or exit uses 257 and up.
	 */
	public static final int HAS_ADD_REQUEST = 0;
	public static final int CLEAR_PTE_GROUP = 2;
	public static final int ADD_MEMBER_SUCC = 4;
	public static final int ACCEPT_ADD_REQUEST = 5;
	public static final int REJECT_ADD_REQUEST = 6;
	public static final int UPDATE_GROUP_LIST = 7;
	
	public static final int ADD_MEMBER_FAIL = 65;
	public static final int ADD_MEMBER_NOUSER = 66;
	public static final int ADD_MEMBER_EXITED = 67;
	public static final int ADD_MEMBER_SELF = 68;
	public static final int ADD_MEMBER_WAIT = 69;
	public static final int ADD_MEMBER_ISNOTCREATER = 70;
	public static final int ADD_MEMBER_OVERAGE = 71;
	
	public static final int CLEAR_PTE_GROUP_SUCC = 33;
	public static final int CLEAR_PTE_GROUP_FAIL = 34;
	public static final int CLEAR_PTE_GROUP_NO = 35;
	
	public static final int ACCEPT_ADD_REQUEST_SUCC = 81;
	public static final int ACCEPT_ADD_REQUEST_FAIL = 82;
	public static final int ACCEPT_ADD_REQUEST_UNULL = 83;
	
	public static final int REJECT_ADD_REQUEST_SUCC = 97;
	public static final int REJECT_ADD_REQUEST_FAIL = 98;
	
	public static final int ENTER_PTE_GROUP = 257;
	public static final int LEAVE_PTE_GROUP = 258;
	public static final int ENTER_PTE_GROUP_IDFAIL = 291;
	
	public static final int ENTER_CAR_GROUP_SUCC = 305;
	public static final int ENTER_CAR_GROUP_FAIL = 306;
	public static final int LEAVE_CAR_GROUP = 307;
	
	public static final int ENTER_PUB_SUCC = 322;
	public static final int ENTER_PUB_FAIL = 323;
	public static final int LEAVE_PUB = 321;
	
	
	/**
	 * Created by the first getInstance call; later calls return this object and keep the first
	 * handler.
	 */
	private static PrivateGroup thisObject;
	private Handler callbackHandler;
	private PrivateTalkRequest pteTalkRequest;
	private String userID;
	
	/**
	 * Each counter is incremented before the group lock is tried and decremented on every exit
	 * path. This keeps it above zero for as long as its operation runs.
	 */
	private final AtomicInteger addOperator = new AtomicInteger();
	private final AtomicInteger newOperator = new AtomicInteger();
	private final AtomicInteger clearOperator = new AtomicInteger();
	
	private Timer checkAddRequestTimer;
	private Timer updateListTimer;
	
	/**
	 * Holds the IDs of groups with an add, new or clear operation in progress. A request whose add
	 * returns false is dropped with no message.
	 */
	private Set<String> groupLockList = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Serialises leavePteGroup, changePteGroup, enterPteGroup, enterCarGroup, leaveCarGroup and
	 * pteToCarGroup, so one talk switch finishes before the next one starts.
	 */
	private Object enterTalkLock = new Object();
	
	private PrivateGroup(Handler handler){
		this.callbackHandler = handler;
		userID = User.getInstance().getUserId();
		pteTalkRequest = PrivateTalkRequest.getInstance();
		init();
	}
	
	public static PrivateGroup getInstance(Handler handler){
		if(thisObject == null){
			thisObject = new PrivateGroup(handler);
		}
		return thisObject;
	}
	
	private void init(){
	}
	
	/**
	 * The argument order is interval, then delay, in seconds. A fixed-rate timer replaces any
	 * earlier one; for example, (5, 2) first runs after 2000 ms and then every 5000 ms.
	 */
	public void startCheckAddRequest(int interval, int delay){
		stopCheckAddRequest();
		checkAddRequestTimer = new Timer("是否有添加请求");
		checkAddRequestTimer.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run() {
				checkAddRequest();
			}
		}, delay * 1000L, interval * 1000L);
	}
	
	public void stopCheckAddRequest(){
		if(null != checkAddRequestTimer){
			checkAddRequestTimer.cancel();
			checkAddRequestTimer.purge();
			checkAddRequestTimer = null;
		}
	}
	
	/**
	 * The argument order here is delay, then interval, which is the reverse of
	 * startCheckAddRequest. Timer.schedule uses fixed delay, so late runs push back the ones after
	 * them.
	 */
	public void startUpdateList(int delay, int interval){
		stopUpdateList();
		updateListTimer = new Timer("更新私有组列表");
		updateListTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				// The update is skipped while any add, new or clear operation runs. The check is
				// repeated after the network fetch because an operation may have started during
				// it.
				if(addOperator.get() == 0 && newOperator.get() == 0 && clearOperator.get() == 0){
					if(pteTalkRequest.getGroupList(User.getInstance().getUserId())){
						try {
							if(addOperator.get() == 0 && newOperator.get() == 0 && clearOperator.get() == 0){
								callbackHandler.sendEmptyMessage(UPDATE_GROUP_LIST);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, delay * 1000L, interval * 1000L);
	}
	
	public void stopUpdateList(){
		if(null != updateListTimer){
			updateListTimer.cancel();
			updateListTimer.purge();
			updateListTimer = null;
		}
	}
	
	/**
	 * 新建私有组（旧组解散）
	 * @param pteGroupID
	 * @param memberNum
	 */
	public void newPteGroup(final String pteGroupID, final String memberNum){
		// If the group already exists, its current talk is quit on the server before the member is
		// added. A list refresh failure posts ADD_MEMBER_FAIL, and a quit failure posts
		// CLEAR_PTE_GROUP_FAIL.
		new Thread(new Runnable(){
			@Override
			public void run() {
				newOperator.incrementAndGet();				
				if(!groupLockList.add(pteGroupID)){
					newOperator.decrementAndGet();
				}else{
					if(pteTalkRequest.getGroupList(User.getInstance().getUserId())){
						PteGroupVO pteGroupVo = Device.getInstance().getPteGroup().get(pteGroupID);
						// The group is not cached after the refresh, so there is no old talk to
						// quit. The member is added directly, and the lock and counter are
						// released before the early return.
						if(pteGroupVo == null){
							addMember(pteGroupID, memberNum);
							groupLockList.remove(pteGroupID);
							newOperator.decrementAndGet();
							return;
						}						
						boolean success = pteTalkRequest.quitGroup(
								User.getInstance().getUserId(),
								pteGroupID,
								getTalkIDFromPteGroup(pteGroupID));
						if(success){
							addMember(pteGroupID, memberNum);
						}else{
							callbackHandler.sendEmptyMessage(CLEAR_PTE_GROUP_FAIL);
						}						
					}else{
						callbackHandler.sendEmptyMessage(ADD_MEMBER_FAIL);
					}
					groupLockList.remove(pteGroupID);
					newOperator.decrementAndGet();
				}
			}
		}, "新建私有组").start();
	}
	
	/**
	 * 添加私有组成员
	 * @param pteGroupID
	 * @param memberNum
	 */
	public void addPteGroupMember(final String pteGroupID, final String memberNum){
		// Same lock and counter pattern as newPteGroup, but it never quits a talk; addMember posts
		// every result itself.
		new Thread(new Runnable(){
			@Override
			public void run() {
				addOperator.incrementAndGet();				
				if(!groupLockList.add(pteGroupID)){
					addOperator.decrementAndGet();
				}else{
					addMember(pteGroupID, memberNum);
					groupLockList.remove(pteGroupID);
					addOperator.decrementAndGet();
				}
			}
		}, "增加新成员").start();
	}
	
	/**
	 * 接受添加请求（旧组解散）
	 * @param groupid
	 * @param talkid
	 * @param curGroupID
	 */
	public void acceptAddRequest(final String groupid, final String talkid, String curGroupID){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The talk id rides as msg.obj on the success or failure message from this path.
				// The messages from acceptAndReplace carry no obj.
				Message msg = new Message();
				msg.obj = talkid;
				if(pteTalkRequest.getGroupList(User.getInstance().getUserId())){
					PteGroupVO pteGroupVo = Device.getInstance().getPteGroup().get(groupid);
					// The group is unknown locally, so the invitation is accepted directly;
					// otherwise the old talk must be quit first.
					if(pteGroupVo == null){
						if(pteTalkRequest.acceptAddRequest(User.getInstance().getUserId(), 
								groupid, talkid)){
							msg.what = ACCEPT_ADD_REQUEST_SUCC;
						}else{
							msg.what = ACCEPT_ADD_REQUEST_FAIL;
						}						
					}else{
						// acceptAndReplace starts its own thread and posts its own result, so this
						// thread returns without sending msg.
						acceptAndReplace(groupid, talkid);
						return;
					}
				}else{
					msg.what = ACCEPT_ADD_REQUEST_FAIL;
				}
				callbackHandler.sendMessage(msg);
			}
		}, "接受添加请求").start();
	}
	
	/**
	 * 接受组第二次邀请，旧组解散
	 * @param groupid
	 * @param talkid
	 */
	public void acceptAndReplace(final String groupid, final String talkid){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The talk id to quit is read from the cached group, which is "" when the group is
				// not cached.
				boolean success = pteTalkRequest.quitGroup(
						User.getInstance().getUserId(),
						groupid,
						getTalkIDFromPteGroup(groupid));
				if(success){
					if(pteTalkRequest.acceptAddRequest(User.getInstance().getUserId(), 
							groupid, talkid)){
						callbackHandler.sendEmptyMessage(ACCEPT_ADD_REQUEST_SUCC);
					}else{
						callbackHandler.sendEmptyMessage(ACCEPT_ADD_REQUEST_FAIL);
					}
				}else{
					callbackHandler.sendEmptyMessage(ACCEPT_ADD_REQUEST_FAIL);
				}
			}
		}, "接受添加请求").start();
	}
	
	/**
	 * 拒绝添加请求
	 * @param talkid
	 */
	public void rejectAddRequest(final String talkid){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Only a failed list refresh posts a message; the reject call's result is not
				// reported.
				if(pteTalkRequest.getGroupList(User.getInstance().getUserId())){
					pteTalkRequest.rejectAddRequest(User.getInstance().getUserId(), talkid);
				}else{
					callbackHandler.sendEmptyMessage(REJECT_ADD_REQUEST_FAIL);
				}
			}
		}, "拒绝添加请求").start();
	}
	
	/**
	 * 清空私有组
	 * @param pteGroupID
	 */
	public void clearGroup(final String pteGroupID){
		new Thread(new Runnable(){
			@Override
			public void run() {
				clearOperator.incrementAndGet();				
				if(!groupLockList.add(pteGroupID)){
					clearOperator.decrementAndGet();
				}else{
					// The cache is checked before any network call. An unknown group gets
					// CLEAR_PTE_GROUP_NO and releases the lock and counter before returning.
					PteGroupVO pteGroupVo = Device.getInstance().getPteGroup().get(pteGroupID);
					if(pteGroupVo == null){
						callbackHandler.sendEmptyMessage(CLEAR_PTE_GROUP_NO);
						groupLockList.remove(pteGroupID);
						clearOperator.decrementAndGet();
						return;
					}				
					if(pteTalkRequest.getGroupList(User.getInstance().getUserId())){
						boolean success = pteTalkRequest.quitGroup(
								User.getInstance().getUserId(),
								pteGroupID,
								getTalkIDFromPteGroup(pteGroupID));
						if(success){
							callbackHandler.sendEmptyMessage(CLEAR_PTE_GROUP_SUCC);
						}else{
							callbackHandler.sendEmptyMessage(CLEAR_PTE_GROUP_FAIL);
						}
					}else{
						callbackHandler.sendEmptyMessage(CLEAR_PTE_GROUP_FAIL);
					}
					groupLockList.remove(pteGroupID);
					clearOperator.decrementAndGet();
				}
			}
		}, "清空").start();
	}
	
	/**
	 * 离开私有组，PTE->未组织
	 */
	public void leavePteGroup(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The local repeat is left before the server is told, all under the talk lock.
				synchronized(enterTalkLock){
					getTalkService().leaveRepeat();
					pteTalkRequest.leaveGroupTalk(User.getInstance().getUserId());
					callbackHandler.sendEmptyMessage(LEAVE_PTE_GROUP);
				}
			}
		}, "离开私有组").start();
	}
	
	/**
	 * 切换私有组，PTE->PTE
	 * @param groupid
	 */
	public void changePteGroup(final String groupid){
		new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized(enterTalkLock){
					// The old private talk is left both locally and on the server before the new
					// group is looked up. Every failure after this point therefore posts
					// LEAVE_PTE_GROUP, because the user is no longer in any group.
					getTalkService().leaveRepeat();
					pteTalkRequest.leaveGroupTalk(User.getInstance().getUserId());
					
					if(pteTalkRequest.getGroupList(User.getInstance().getUserId())){
						String talkid = getTalkIDFromPteGroup(groupid);
						// An empty talk id means the refreshed cache has no entry for groupid; see
						// getTalkIDFromPteGroup.
						if("".equals(talkid)){
							callbackHandler.sendEmptyMessage(ENTER_PTE_GROUP_IDFAIL);
							return;
						}
						if(pteTalkRequest.enterGroupTalk(User.getInstance().getUserId(), 
								groupid, talkid)){
							int inttalkid = Integer.parseInt(talkid);
							if(getTalkService().reEnterRepeat(inttalkid)){
								callbackHandler.sendEmptyMessage(ENTER_PTE_GROUP);
								return;
							}
						}
					}
					callbackHandler.sendEmptyMessage(LEAVE_PTE_GROUP);
					
				}
			}
		}, "切换私有组").start();
	}
	
	/**
	 * 进入私有组，NULL->PTE
	 * @param groupid
	 */
	public void enterPteGroup(final String groupid){
		new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized(enterTalkLock){
					// Same entry sequence as changePteGroup, except that no server-side
					// leaveGroupTalk is sent first.
					getTalkService().leaveRepeat();
					if(pteTalkRequest.getGroupList(User.getInstance().getUserId())){
						String talkid = getTalkIDFromPteGroup(groupid);
						if("".equals(talkid)){
							callbackHandler.sendEmptyMessage(ENTER_PTE_GROUP_IDFAIL);
							return;
						}
						if(pteTalkRequest.enterGroupTalk(User.getInstance().getUserId(), 
								groupid, talkid)){
							int inttalkid = Integer.parseInt(talkid);
							if(getTalkService().reEnterRepeat(inttalkid)){
								callbackHandler.sendEmptyMessage(ENTER_PTE_GROUP);
								return;
							}
						}
					}
					callbackHandler.sendEmptyMessage(LEAVE_PTE_GROUP);							
				}
			}
		}, "进入私有组").start();		
	}
	
	/**
	 * 进入车队对讲，OTHER->CAR
	 */
	public void enterCarGroup(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized(enterTalkLock){
					try{
						
						getTalkService().leaveRepeat();
						String carGroupName = CarGroup.getInstance().getName();
						// An empty car group name is taken to mean there is no car group to join,
						// so ENTER_CAR_GROUP_FAIL is posted without touching the service.
						if("".equals(carGroupName)) {
							callbackHandler.sendEmptyMessage(ENTER_CAR_GROUP_FAIL);
							return;
						}
						int talkID = CarGroup.getInstance().getTalkID();
						boolean success = getTalkService().reEnterRepeat(talkID);
						if(success){
							Message msg = new Message();
							// The success message carries the car group name as obj. The same code
							// sent from pteToCarGroup carries no obj.
							msg.obj = carGroupName;
							msg.what = ENTER_CAR_GROUP_SUCC;
							callbackHandler.sendMessage(msg);
						}else{
							callbackHandler.sendEmptyMessage(ENTER_CAR_GROUP_FAIL);
						}
					}catch(Exception e){
						callbackHandler.sendEmptyMessage(ENTER_CAR_GROUP_FAIL);
						e.printStackTrace();
					}
				}
			}
		}, "进入车队对讲").start();
	}
	
	/**
	 * 离开车队对讲，CAR->NULL
	 */
	public void leaveCarGroup(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized(enterTalkLock){					
					try {
						getTalkService().leaveRepeat();
					} catch (Exception e) {
						e.printStackTrace();
					}				
					// LEAVE_CAR_GROUP is posted even when leaveRepeat threw.
					callbackHandler.sendEmptyMessage(LEAVE_CAR_GROUP);
				}
			}
		}, "离开车队对讲").start();
	}
	
	/**
	 * 重进入车队对讲，PTE->CAR
	 */
	public void pteToCarGroup(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized(enterTalkLock){
					try{
						getTalkService().leaveRepeat();
						// Unlike enterCarGroup, the private talk is also left on the server before
						// switching.
						pteTalkRequest.leaveGroupTalk(User.getInstance().getUserId());

						String carGroupName = CarGroup.getInstance().getName();
						if("".equals(carGroupName)) {
							callbackHandler.sendEmptyMessage(ENTER_CAR_GROUP_FAIL);
							return;
						}
						int talkID = CarGroup.getInstance().getTalkID();
						boolean success = getTalkService().reEnterRepeat(talkID);
						if(success){
							callbackHandler.sendEmptyMessage(ENTER_CAR_GROUP_SUCC);
						}else{
							callbackHandler.sendEmptyMessage(ENTER_CAR_GROUP_FAIL);
						}
					}catch(Exception e){
						callbackHandler.sendEmptyMessage(ENTER_CAR_GROUP_FAIL);
						e.printStackTrace();
					}
				}
			}
		}, "重进入车队对讲").start();
	}
	
	/**
	 * 进入公共对讲，OTHER->PUB
	 * @param talkid
	 */
	public void enterPub(final int talkid){
		new Thread(new Runnable(){
			@Override
			public void run() {
				boolean success = getTalkService().reEnterRepeat(talkid);
				if(success){
					callbackHandler.sendEmptyMessage(ENTER_PUB_SUCC);
				}else{
					callbackHandler.sendEmptyMessage(ENTER_PUB_FAIL);
				}
			}
		}, "进入PUB").start();
	}
	
	/**
	 * 离开公共对讲，PUB->NULL
	 */
	public void leavePub(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				getTalkService().leaveRepeat();
				callbackHandler.sendEmptyMessage(LEAVE_PUB);
			}
		}, "离开PUB").start();
	}
	
	/**
	 * 重进入公共对讲，PTE->PUB
	 * @param talkid
	 */
	public void pteToPub(final int talkid){
		new Thread(new Runnable(){
			@Override
			public void run() {
				getTalkService().leaveRepeat();
				pteTalkRequest.leaveGroupTalk(User.getInstance().getUserId());
				boolean success = getTalkService().reEnterRepeat(talkid);
				if(success){
					callbackHandler.sendEmptyMessage(ENTER_PUB_SUCC);
				}else{
					callbackHandler.sendEmptyMessage(ENTER_PUB_FAIL);
				}
			}
		}, "PTE2PUB").start();
	}
	
	/**
	 * 检查后向私有组添加成员，结果通过回调消息返回
	 * @param pteGroupID
	 * @param memberNum
	 */
	private void addMember(String pteGroupID, String memberNum){
		// The cheap checks run first against the cached group, so obvious rejections need no
		// network call. After the refresh they are run again, because the new data can change the
		// waiting list, member list or count.
		if(isSelf(memberNum)){
			callbackHandler.sendEmptyMessage(ADD_MEMBER_SELF);
			return;
		}		
		if(isWaitMemberExist(pteGroupID, memberNum)){
			callbackHandler.sendEmptyMessage(ADD_MEMBER_WAIT);
			return;
		}

		if(isMemberExist(pteGroupID, memberNum)){
			callbackHandler.sendEmptyMessage(ADD_MEMBER_EXITED);
			return;
		}

		// The size limit applies only to beta users: a count of 2 or more posts
		// ADD_MEMBER_OVERAGE. An unknown group reports -1 and passes.
		if(getPteGroupCount(pteGroupID) >= 2){
			if(User.getInstance().isBeta()){
				callbackHandler.sendEmptyMessage(ADD_MEMBER_OVERAGE);
				return;
			}
		}

		if(pteTalkRequest.getGroupList(User.getInstance().getUserId())){
			String talkID = getTalkIDFromPteGroup(pteGroupID);
			if(isWaitMemberExist(pteGroupID, memberNum)){
				callbackHandler.sendEmptyMessage(ADD_MEMBER_WAIT);
				return;
			}
			if(isMemberExist(pteGroupID, memberNum)){
				callbackHandler.sendEmptyMessage(ADD_MEMBER_EXITED);
				return;
			}
			// The creator check runs only on refreshed data. An unknown group counts as created by
			// this user, because isCreater defaults to true.
			if(!isCreater(pteGroupID)){
				callbackHandler.sendEmptyMessage(ADD_MEMBER_ISNOTCREATER);
				return;
			}
			if(getPteGroupCount(pteGroupID) >= 2){
				if(User.getInstance().isBeta()){
					callbackHandler.sendEmptyMessage(ADD_MEMBER_OVERAGE);
					return;
				}
			}
			String res = pteTalkRequest.addPteGroupMember(
					pteGroupID, talkID, memberNum);
			if(null == res){
				callbackHandler.sendEmptyMessage(ADD_MEMBER_FAIL);
			}else{
				Message msg = new Message();
				try {
					// The server reply is JSON, and its "result" field decides the code. "nouser"
					// gives ADD_MEMBER_NOUSER, "success" gives ADD_MEMBER_SUCC, and any other
					// value, a missing field or bad JSON gives ADD_MEMBER_FAIL.
					JSONObject json = new JSONObject(res);
					String result = json.getString("result");
					if("nouser".equals(result)){
						msg.what = ADD_MEMBER_NOUSER;
					}else if("success".equals(result)){
						msg.what = ADD_MEMBER_SUCC;
					}else{
						msg.what = ADD_MEMBER_FAIL;
					}
					callbackHandler.sendMessage(msg);
				} catch (Exception e) {
					callbackHandler.sendEmptyMessage(ADD_MEMBER_FAIL);
					e.printStackTrace();
				}
			}
		}else{
			callbackHandler.sendEmptyMessage(ADD_MEMBER_FAIL);
		}
	}
	
	/**
	 * 获取对讲服务
	 * @return
	 */
	private TalkService getTalkService(){
		// Blocks the calling worker thread, polling once a second, until Device has a talk
		// service. An interrupt is logged and the loop keeps waiting. In the locked methods this
		// wait happens while enterTalkLock is held.
		while(null == Device.getInstance().getTalkService()){
			try {
				Log.w("PrivateGroup", "null == Device.getInstance().getTalkService()");
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return Device.getInstance().getTalkService();
	}
	
	/**
	 * 获取对讲组id
	 * @param pteGroupID
	 * @return
	 */
	private String getTalkIDFromPteGroup(String pteGroupID){
		String talkID = "";
		try {
			// A missing group makes this call throw, which is swallowed, so the result is "".
			// Callers test for "" to detect an unknown group.
			talkID = getPteGroupVO(pteGroupID).getTalkID();
		} catch (Exception e) {}
		return talkID;
	}	
	
	/**
	 * 此呼叫号码是否已存在组中
	 * @param pteGroupID
	 * @param num
	 * @return
	 */
	private boolean isMemberExist(String pteGroupID ,String num){
		// Returns false when the group is not cached.
		boolean exist = false;
		try {
			PteGroupVO pteGroupVo = getPteGroupVO(pteGroupID);
			exist = pteGroupVo.isMemberExist(num);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exist;
	}
	
	/**
	 * 此呼叫号码是否已存在与待确认组中
	 * @param pteGroupID
	 * @param num
	 * @return
	 */
	private boolean isWaitMemberExist(String pteGroupID, String num){
		// Returns false when the group is not cached.
		boolean exist = false;
		try {
			PteGroupVO pteGroupVo = getPteGroupVO(pteGroupID);
			exist = pteGroupVo.isWaitMemberExist(num);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exist;
	}
	
	/**
	 * 是否为组长
	 * @return
	 */
	private boolean isCreater(String pteGroupID){
		// Defaults to true, so an uncached group does not block addMember with
		// ADD_MEMBER_ISNOTCREATER.
		boolean isCreater = true;
		try {
			PteGroupVO pteGroupVo = getPteGroupVO(pteGroupID);
			isCreater = pteGroupVo.isCreater();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCreater;
	}
	
	/**
	 * 私有组成员个数
	 * @param pteGroupID
	 * @return
	 */
	private int getPteGroupCount(String pteGroupID){
		// -1 signals an uncached group and never reaches the limit of 2 in addMember.
		int count = -1;
		try {
			PteGroupVO pteGroupVo = getPteGroupVO(pteGroupID);
			count = pteGroupVo.getTotalCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * 取得私有组
	 * @param pteGroupID
	 * @return
	 * @throws Exception
	 */
	private PteGroupVO getPteGroupVO(String pteGroupID) throws Exception{
		return Device.getInstance().getPteGroup().get(pteGroupID);
	}
	
	/**
	 * 检查是否为自己
	 * @param num
	 * @return
	 */
	private boolean isSelf(String num){
		boolean self = false;
		try {
			// A number counts as self if it matches either the user's call number or phone number;
			// null is never self.
			if(null != num){
				if(num.equals(User.getInstance().getCallNum())
					|| num.equals(User.getInstance().getPhoneNum())){
					self = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return self;
	}
	
	/**
	 * 检查是否有添加组请求
	 */
	private void checkAddRequest(){
		List<WaitConfirmGroup> wcList = Device.getInstance().getWaitConfirmList();
		if(wcList != null){
			for(WaitConfirmGroup group : wcList){
				String talkid = group.getTalkID();
				if(null != Device.getInstance().getUntreatAddReqList()){
					// A talk id already in the untreated list is skipped. Recording the id before
					// posting means each request is announced once while the id stays in that
					// list.
					if(Device.getInstance().getUntreatAddReqList().contains(talkid)){
						continue;
					}
				}
				Device.getInstance().addUntreatAddReqList(talkid);
				Message msg = new Message();
				Bundle data = new Bundle();
				// The handler reads the Bundle keys "talkid" and "callnum"; callnum holds the
				// invitor from the waiting entry.
				data.putString("talkid", talkid);
				data.putString("callnum", group.getInvitor());
				msg.setData(data);
				msg.what = HAS_ADD_REQUEST;
				callbackHandler.sendMessage(msg);
			}
		}
	}
}

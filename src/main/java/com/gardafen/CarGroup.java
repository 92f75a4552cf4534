/*
 * Holds the current car group's name, talk ID and member list in a lazily created shared instance,
 * and counts the members whose state is 1.
 */
package com.gardafen;

import com.gardafen.vo.CarGroupMember;

import java.util.List;

public class CarGroup {

	private static CarGroup instance;
	private String name;
	private int talkID;
	private List<CarGroupMember> memberList;
	
	
	
	public static CarGroup getInstance() {
		if(instance==null)
			instance = new CarGroup();
		return instance;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTalkID() {
		return talkID;
	}
	public void setTalkID(int talkID) {
		this.talkID = talkID;
	}
	public List<CarGroupMember> getMemberList() {
		return memberList;
	}
	public void setMemberList(List<CarGroupMember> memberList) {
		this.memberList = memberList;
	}
	public int getOnlineCount() {
		int count = 0;
		// memberList must be set first, since a null list throws here. Example: member states 1,
		// 0, 1 give a count of 2.
		for(CarGroupMember member:memberList)
		{
			if(1==member.getState())
				count++;
		}
		return count;
	}
	
	
}

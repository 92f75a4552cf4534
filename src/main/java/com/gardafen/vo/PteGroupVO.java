/*
 * Pairs a talk ID and a group ID with a creator flag, a status and two member lists: accepted
 * members and those waiting to accept. The lists are kept as passed in, so addMember and any
 * change to the caller's list act on the same object. Lookups match a number against either a
 * member's call number or phone number. The counts read each list's current contents.
 */
package com.gardafen.vo;

import java.util.List;

public class PteGroupVO 
{
	private String talkID;
	private String pteGroupID;
	private boolean isCreater;
	private int status;
	private List<PteGroupMember> memberlist;
	private List<PteGroupMember> waitAccList;
	
	public PteGroupVO(String talkID,String pteGroupID,boolean isCreater,int status,
			List<PteGroupMember> memberlist,List<PteGroupMember> waitAccList)
	{
		this.talkID = talkID;
		this.pteGroupID = pteGroupID;
		this.isCreater = isCreater;
		this.status = status;
		this.memberlist = memberlist;
		this.waitAccList = waitAccList;
	}

	public String getTalkID() {
		return talkID;
	}
	public void setTalkID(String talkID) {
		this.talkID = talkID;
	}
	public String getPteGroupID() {
		return pteGroupID;
	}
	public void setPteGroupID(String pteGroupID) {
		this.pteGroupID = pteGroupID;
	}
	public boolean isCreater() {
		return isCreater;
	}
	public void setCreater(boolean isCreater) {
		this.isCreater = isCreater;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<PteGroupMember> getMemberlist() {
		return memberlist;
	}
	public void setMemberlist(List<PteGroupMember> memberlist) {
		this.memberlist = memberlist;
	}
	public List<PteGroupMember> getWaitAccList() {
		return waitAccList;
	}
	public void setWaitAccList(List<PteGroupMember> waitAccList) {
		this.waitAccList = waitAccList;
	}
	
	/**
	 * Needs a non-null, modifiable memberlist from the constructor or setMemberlist.
	 */
	public void addMember(PteGroupMember member)
	{
		memberlist.add(member);
	}
	
	public boolean isMemberExist(String num)
	{
		// A null num or a null memberlist throws inside the try block; the exception is printed
		// and the method returns false instead of propagating it.
		try
		{
			for(PteGroupMember member : memberlist)
			{
				if(num.equals(member.getCallNum()) || num.equals(member.getPhoneNum()))
					return true;
			}
		}
		catch (Exception e) 
		{e.printStackTrace();}
		return false;
	}
	
	public int getOnlineCount() {
	    int count = 0;
	    // Counts only members whose state is exactly 1. There is no try block here, so a null
	    // memberlist throws NullPointerException to the caller.
	    for(PteGroupMember member : memberlist) {
	        if (1 == member.getState())
	            ++count;
	    }
	    return count;
	}
	
	public boolean isWaitMemberExist(String num)
	{
		// Matches on call number or phone number, as isMemberExist does, but over waitAccList. A
		// null num or null list is printed and yields false.
		try
		{
			for(PteGroupMember waitMem : waitAccList)
			{
				if(num.equals(waitMem.getCallNum()) || num.equals(waitMem.getPhoneNum()))
					return true;
			}
		}
		catch (Exception e) 
		{e.printStackTrace();}
		return false;
	}
	
	public int getTotalCount() {
	    // Adds the two list sizes without checking for overlap, so a member present in both lists
	    // is counted twice; either list being null throws.
	    return memberlist.size() + waitAccList.size();
	}
}

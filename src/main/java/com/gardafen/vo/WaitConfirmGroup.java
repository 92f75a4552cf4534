/*
 * Serializable pair of an inviter and a talk ID, set at construction and changeable through
 * setters, with neither value checked.
 */
package com.gardafen.vo;

import java.io.Serializable;

public class WaitConfirmGroup implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String invitor;
	private String talkID;
	
	public WaitConfirmGroup(String invitor,String talkID)
	{
		this.invitor=invitor;
		this.talkID=talkID;
	}

	public String getInvitor() 
	{
		return invitor;
	}

	public void setInvitor(String invitor) 
	{
		this.invitor = invitor;
	}

	public String getTalkID() {
		return talkID;
	}

	public void setTalkID(String talkID) 
	{
		this.talkID = talkID;
	}
	
}

/*
 * Holds one member's call number, phone number, numeric state and creator flag, and implements
 * GroupMember straight from these stored fields.
 */
package com.gardafen.vo;

public class PteGroupMember implements GroupMember
{
	private String callNum;
	private String phoneNum;
	private int state;
	private int isCreater;
	
	public PteGroupMember(String callNum,String phoneNum,int state,int isCreater)
	{
		this.callNum=callNum;
		this.phoneNum=phoneNum;
		this.state=state;
		this.isCreater=isCreater;
	}

	public String getCallNum() 
	{
		return callNum;
	}

	public void setCallNum(String callNum)
	{
		this.callNum = callNum;
	}

	public String getPhoneNum() 
	{
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) 
	{
		this.phoneNum = phoneNum;
	}

	public int getState() 
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}
	
	/**
	 * Only the value 1 counts as creator; 0, 2 or any other value returns false.
	 */
	public boolean isCreater()
	{
		return 1==isCreater;
	}
	
	public int getIsCreater()
	{
		return isCreater;
	}

	public void setIsCreater(int isCreater)
	{
		this.isCreater = isCreater;
	}

    @Override
    public String getStateString() {
        // States 0, 1 and 2 have fixed labels; any other state yields an empty string.
        switch (state) {
        case 0: 
            return "等待确认"; 
        case 1: 
            return "在线"; 
        case 2: 
            return "不在线";
        }
        return "";
    }

}

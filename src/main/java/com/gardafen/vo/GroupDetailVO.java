/*
 * Carries the same position, movement, call number, gps and phone fields as CarGroupMember, as a
 * Serializable value without GroupMember or its derived state methods. Objects are filled by one
 * of two constructors and then read or changed through plain getters and setters. getCallnumber
 * returns the stored value as it is, null or empty included.
 */
package com.gardafen.vo;

import java.io.Serializable;

public class GroupDetailVO implements Serializable
{

	private static final long serialVersionUID = Long.MIN_VALUE;
	private boolean self;
	private boolean leader;
	private double x;
	private double y;
	private int direction;
	private double speed;
	private String callnumber;
	private int gps;
	private String phoneNum;
	
	/**
	 * speed is an int here and widens into the double field, so it is a whole number until
	 * setSpeed changes it.
	 */
	public GroupDetailVO(boolean self, boolean leader, double x, double y,
			int direction, int speed, String callnumber,int gps,String phoneNum)
	{
		super();
		this.self = self;
		this.leader = leader;
		this.x = x;
		this.y = y;
		this.direction = direction;
		this.speed = speed;
		this.callnumber = callnumber;
		this.gps = gps;
		this.phoneNum=phoneNum;
	}
	
	/**
	 * Null or empty strings become 0. All parses share one try block, so a bad value stops the
	 * rest: a bad direction leaves direction, speed and gps at 0 while x and y keep their parsed
	 * values. The exception is only printed, and callnumber and phoneNum are still assigned
	 * afterwards.
	 */
	public GroupDetailVO(boolean self, boolean leader, String x, String y,
			String direction,String speed, String callnumber,String gps,String phoneNum)
	{
		super();
		this.self = self;
		this.leader = leader;
		try {
			if(!"".equals(x)&&x!=null)
				this.x = Double.parseDouble(x);
			else
				this.x = 0;
			if(!"".equals(y)&&y!=null)
				this.y = Double.parseDouble(y);
			else
				this.y = 0;
			// The double-then-int cast truncates toward zero: "90.9" gives 90 and "-0.5" gives 0.
			if(!"".equals(direction)&&direction!=null)
				this.direction = (int)Double.parseDouble(direction);
			else
				this.direction = 0;
			if(!"".equals(speed)&&speed!=null)
				this.speed = Double.parseDouble(speed);
			else
				this.speed = 0;
			// Only integer text parses here; "1.0" throws, and gps stays 0.
			if(!"".equals(gps)&&gps!=null)
				this.gps = Integer.parseInt(gps);
			else
				this.gps = 0;
		} 
		catch (Exception e) {e.printStackTrace();}
		
		this.callnumber = callnumber;
		this.phoneNum=phoneNum;
	}
	
	public boolean isLeader() {
		return leader;
	}

	public boolean isSelf() {
		return self;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}
	
	public String getCallnumber() {
		return callnumber;
	}

	public void setCallnumber(String callnumber) {
		this.callnumber = callnumber;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	public void setLeader(boolean leader) {
		this.leader = leader;
	}


	public int getGps() {
		return gps;
	}

	public void setGps(int gps) {
		this.gps = gps;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
}

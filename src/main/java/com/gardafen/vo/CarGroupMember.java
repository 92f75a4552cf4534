/*
 * Holds one car's position, heading, speed and status within a group, and exposes them through the
 * GroupMember interface. Two constructors fill the same fields: one takes numbers, the other takes
 * strings that may be null or empty, which become zero. getCallNum, getState and getStateString
 * derive display values from callnumber and gps. The plain getters and setters give raw access to
 * every stored field.
 */
package com.gardafen.vo;

import java.io.Serializable;

public class CarGroupMember implements Serializable,GroupMember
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
	 * speed arrives as an int but is stored in the double field, so a speed set through this
	 * constructor is always a whole number until setSpeed changes it.
	 */
	public CarGroupMember(boolean self, boolean leader, double x, double y,int direction, int speed, String callnumber,int gps,String phoneNum)
	{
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
	 * Each numeric string is parsed only when it is non-null and non-empty; otherwise its field is
	 * set to 0. All parsing shares one try block. If y is "abc", x keeps its parsed value, while
	 * y, direction, speed and gps stay at their default 0. The error is printed, and construction
	 * still succeeds with callnumber and phoneNum set.
	 */
	public CarGroupMember(boolean self, boolean leader,String x, String y, String direction,String speed, String callnumber,String gps,String phoneNum)
	{
		
		this.self = self;
		this.leader = leader;
		try 
		{
			if(!"".equals(x)&&x!=null)
				this.x = Double.parseDouble(x);
			else
				this.x = 0;
			if(!"".equals(y)&&y!=null)
				this.y = Double.parseDouble(y);
			else
				this.y = 0;
			// Parsing as a double and then casting truncates toward zero: "12.7" gives 12, "-3.9"
			// gives -3, and "12" also passes.
			if(!"".equals(direction)&&direction!=null)
				this.direction = (int)Double.parseDouble(direction);
			else
				this.direction = 0;
			if(!"".equals(speed)&&speed!=null)
				this.speed = Double.parseDouble(speed);
			else
				this.speed = 0;
			// gps must be an integer string: "1.0" throws NumberFormatException, which leaves gps
			// at 0.
			if(!"".equals(gps)&&gps!=null)
				this.gps = Integer.parseInt(gps);
			else
				this.gps = 0;
		} 
		catch (Exception e) 
			{e.printStackTrace();}
		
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
	
	@Override
	public String getCallNum() {
	    // A null or empty call number is replaced by "---" in the field itself, so this getter
	    // changes state and every later read sees the placeholder.
	    if ("".equals(callnumber)||callnumber==null) callnumber="---";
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
	
	public int getState() {
	    // gps 0 maps to state 2; any other value passes through unchanged, so gps 1 gives 1 and
	    // gps 5 gives 5.
	    return gps==0?2:gps;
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

    @Override
    public String getStateString() {
        // Only gps 0 and 1 have labels; any other value yields an empty string, including values
        // that getState passes through.
        switch(gps) {
        case 0:
            return "未定位";
        case 1: 
            return "已定位";
        }
	    return "";
    }
	
}

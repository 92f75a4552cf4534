/*
 * Feeds a list view with group members, showing each member's call number and a colored state
 * marker. updateView rebuilds the shared member list from either a personal-call group kept by the
 * Device singleton or the car group kept by CarGroup, and getView, getCount and getOnlineCount all
 * read that same list. The list is changed in place and nothing here calls notifyDataSetChanged,
 * so an attached list view shows the new rows only after it is notified.
 */
package com.gardafen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.CarGroup;
import com.gardafen.Device;
import com.gardafen.User;
import com.gardafen.intercom.R;
import com.gardafen.vo.CarGroupMember;
import com.gardafen.vo.GroupMember;
import com.gardafen.vo.PteGroupMember;
import com.gardafen.vo.PteGroupVO;

import java.util.ArrayList;
import java.util.List;

public class PteMembersAdapter extends BaseAdapter
{
	private Context context;
	private List<GroupMember> members = new ArrayList<GroupMember>();
	/**
	 * Holds the ViewHolder of the row most recently bound; every getView call overwrites it before
	 * use.
	 */
	private ViewHolder holder;

	public PteMembersAdapter(Context c)
	{
		members = new ArrayList<GroupMember>();
		context = c;
	}

	@Override
	public int getCount()
	{
		return members == null ? 0 : members.size();
	}

	@Override
	public Object getItem(int position)
	{
		return members == null ? null : members.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain row positions, so the same member can get a different id after updateView.
		return position;
	}

	/**将成员名称、状态展示到界面
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (null == view)
		{
			// A row is inflated only when no recycled view is passed in, and its holder is kept in
			// the view's tag so later reuse skips findViewById.
			view = LayoutInflater.from(context).inflate(R.layout.member_list_layout,
					null);
			holder = new ViewHolder();
			holder.callNumView = (TextView) view.findViewById(R.id.pte_member_callnum);
			holder.stateView = (LinearLayout) view.findViewById(R.id.member_state);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		if (null != members)
		{

			holder.callNumView.setText(members.get(position).getCallNum());

			// 状态 1：在线，2：隐藏，其他：等待
			if (1 == members.get(position).getState())
			{
				holder.stateView.setVisibility(View.VISIBLE);
				holder.stateView.setBackgroundColor(context.getResources().getColor(
						R.color.commons_green));
			}
			else
				if (2 == members.get(position).getState())
				{
					holder.stateView.setVisibility(View.GONE);
				}
				else
				{
					holder.stateView.setVisibility(View.VISIBLE);
					holder.stateView.setBackgroundColor(context.getResources().getColor(
							R.color.commons_yellow));
				}
		}
		return view;
	}

	private static class ViewHolder
	{
		public TextView callNumView;
		public LinearLayout stateView;
	}


	/**更新这个Pte视图，将成员信息展现在内
	 *@param id	个呼组ID
	 *@param isPte	是否是个呼
	**/
	public void updateView(String id,boolean isPte)
	{
		// Every branch clears the list first and exceptions are caught below, so a failure leaves
		// the list empty or partly filled.
		try
		{
			if ("".equals(id))
			{
				members.clear();
			}
			else
				if (isPte)
				{
					members.clear();
					PteGroupVO pg = Device.getInstance().getPteGroup().get(id);
					List<PteGroupMember> pgMembers = pg.getMemberlist();
					List<PteGroupMember> pgWateMembers =  pg.getWaitAccList();
					if (null != pgMembers)
						for (int i = 0; i < pgMembers.size(); i++)
						{
							//如果处于测试版本，最多显示两个成员
							if(User.getInstance().isBeta() && members.size()>=2) 
							{
								// The cap checks the whole list, so active and waiting members
								// together stay at two: with three active members, no waiting ones
								// are added.
								break;
							}
							members.add(pgMembers.get(i));
						}
					
					// Waiting members are appended after the active ones, so they fill the lower
					// rows.
					if(null != pgWateMembers)
					{
						for (int i = 0; i < pgWateMembers.size(); i++)
						{
							//如果处于测试版本，最多显示两个成员
							if(User.getInstance().isBeta() && members.size()>=2)
							{
								break;
							}
							members.add(pgWateMembers.get(i));
						}
					}
					
				}
				else
				{
					members.clear();

					List<CarGroupMember> list = CarGroup.getInstance().getMemberList();
					for (CarGroupMember member : list)
					{
						// The car group's own user is left out, so only other members are listed.
						if(!member.isSelf())
							members.add(member);
					}
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**返回在线人数**/
	public int getOnlineCount()
	{
		int count = 0;
		try
		{
			// Counts only state 1, the state getView shows in green; hidden (2) and waiting
			// members are not counted.
			for (GroupMember member : members)
			{
				if (member.getState() == 1)
					count++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return count;
	}
}

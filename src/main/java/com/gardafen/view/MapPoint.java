/*
 * Overlays markers for car group members on the map screen. Each layout pass, and each refresh,
 * removes all children and rebuilds one PointLayer per member from CarGroup's list, or only the
 * self member when memberVisible is false. A PointLayer converts its member's coordinates through
 * Navigation to screen pixels, picks an icon from the GPS, leader and self flags, and lays out
 * that icon, a slanted LineLayer and a label with call number and speed. selfX and selfY live on
 * the outer view, so the last positive self position survives rebuilds.
 */
package com.gardafen.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.CarGroup;
import com.gardafen.Device;
import com.gardafen.Navigation;
import com.gardafen.intercom.R;
import com.gardafen.viewgroup.AbsViewGroup;
import com.gardafen.vo.CarGroupMember;

import java.text.DecimalFormat;
import java.util.List;

/**
 *
 * 地图点自定义View
 */
public class MapPoint extends AbsViewGroup {
	private boolean memberVisible;//是否显示全部队员
	/**
	 * Pixels per dp from Device; every dp offset below is multiplied by it.
	 */
	private float density = 1.0f;//屏幕比例
	/**
	 * Updated only from positive self coordinates and stays 0 until one arrives; it is kept
	 * outside PointLayer so rebuilt markers reuse it.
	 */
	private double selfX;//自己最近一次的有效坐标
	private double selfY;
	
	public MapPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapPoint(Context context) {
		super(context);
		init();
	}

	public MapPoint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * 初始化屏幕密度
	 */
	private void init() {
		density = Device.getInstance().getScreenDensity();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 移除所有视图
		removeAllViews();
		// 添加地图点
		List<CarGroupMember> group = CarGroup.getInstance().getMemberList();
		// A null list leaves the view empty after the removal above.
		if (null != group) {
			for (CarGroupMember gDetail: group) {
				if (memberVisible) {
					addView(new PointLayer(getContext(), gDetail));
				} else {
					if (gDetail.isSelf()) {
						addView(new PointLayer(getContext(), gDetail));
					}
				}
			}
			// 布局初始化
			for (int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i);
				// Anchors each marker by offsetting its getX/getY 22dp left and height minus 23dp
				// up; e.g. density 2, height 130, X 100, Y 200 gives left 56, top 116, right 426,
				// bottom 246.
				view.layout((int)(view.getX() - density * 22), (int)(view.getY() - (view.getLayoutParams().height - density * 23)), (int)(view.getX() - density * 22 + view.getLayoutParams().width), (int)(view.getY() - (view.getLayoutParams().height - density * 23) + view.getLayoutParams().height));
			}
		}
	}

	/**
	 * 地图点 点层
	 *
	 */
	private class PointLayer extends ViewGroup {
        private final int TYPE_SELF = 1;
        private final int TYPE_LEADER = 2;
        private final int TYPE_MATER = 3;
        private final int TYPE_NOSIGNAL = 5;
		private int type = TYPE_SELF;
		private LineLayer line;//连接线
		private ImageView point;//点的图片(leader,mater,nogps)
		private TextView description;//描述文字layer
		private RotateImageView self;
		/**
		 * Screen coordinates from setCurScreenXY; init places the layer at half of them.
		 */
		private int x;
		private int y;
		private int d;//方向角
		private String callnumber;
		private CarGroupMember vo;

		public PointLayer(Context context, CarGroupMember vo) {
			super(context);
			// 185 by 65 dp; the outer onLayout reads these params to size the marker.
			setLayoutParams(new ViewGroup.LayoutParams((int)(185 * density), (int)(65 * density)));
            this.vo = vo;
			/*地图点类型：自己、队长、队员、无GPS信号
			 */
            double[] ept = Navigation.getInstance().getEncryptPt(vo.getX(), vo.getY());
            double physicX = ept[0];
            double physicY = ept[1];
            // 不带gps
            if (vo.getGps() == 0) {
                // Without GPS the no-signal icon wins over leader and self, but self still uses
                // its stored position.
                type = TYPE_NOSIGNAL;
                if (vo.isSelf()) {
                    // Only a positive pair replaces the stored self position; e.g. (0, 0) keeps
                    // the last one, or 0, 0 if none was stored yet.
                    if (0.0D < physicX && 0.0D < physicY) {
                        selfX = physicX;
                        selfY = physicY;
                    }
                    setCurScreenXY(selfX, selfY);
                } else {
                    setCurScreenXY(physicX, physicY);
                }
            } else {
                // Leader is tested before self, so a member that is both shows the leader icon.
                if (vo.isLeader()) {
                    setCurScreenXY(physicX, physicY);
                    type = TYPE_LEADER;
                } else if (vo.isSelf()) {
                    if (0.0D < physicX && 0.0D < physicY) {
                        selfX = physicX;
                        selfY = physicY;
                    }
                    setCurScreenXY(selfX, selfY);
                    type = TYPE_SELF;
                } else {
                    setCurScreenXY(physicX, physicY);
                    type = TYPE_MATER;
                }
            }
			// 方向角
			d = vo.getDirection();
			callnumber = "??????";
			// A null or empty call number keeps the placeholder.
			if (null != vo.getCallNum() && !"".equals(vo.getCallNum())) {
				callnumber = vo.getCallNum();
			}
			// Must follow the position and direction set above, which it reads, and precede the
			// label text, since it creates the TextView.
			init();

			DecimalFormat df = new DecimalFormat("0.00");
			description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			// Two lines: call number, then speed and speed times 0.621 to two decimals; e.g. speed
			// 100 gives 100.00 | 62.10.
			description.setText(" " + callnumber + "\r\n " + df.format(this.vo.getSpeed()) + " | " + df.format(this.vo.getSpeed() * 0.621));	
		}
		
		/**
		 * 地图点位初始化设置
		 */
		private void init() {
			// Integer halving: x 601 sets X to 300.
			setX(x / 2);
			setY(y / 2);
			
			self = new RotateImageView(getContext(), d);
			self.setLayoutParams(new ViewGroup.LayoutParams(45, 45));
			
			point = new ImageView(getContext());
			point.setLayoutParams(new ViewGroup.LayoutParams(45, 45));
			
			description = new TextView(getContext());
			description.setLayoutParams(new ViewGroup.LayoutParams(170, 39));
			description.setTextColor(getContext().getResources().getColor(R.color.point_text));
			
			line = new LineLayer(getContext());
			// 点击拨打该成员电话
			point.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vo.getPhoneNum()));
					intent.putExtra("callType", -1);
					getContext().startActivity(intent);
				}
			});
			self.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TYPE_NOSIGNAL != type){
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vo.getPhoneNum()));
						intent.putExtra("callType", -1);
						getContext().startActivity(intent);
					}
				}
			});
		}

		/**
		 *  布局 START
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Children are added during layout: the icon by type at 0 to 45dp across and 20 to
			// 65dp down, with the self icon rotated to d, then the line and the label to its
			// right.
			switch (type) {
			case TYPE_SELF:
				self.setImageResource(R.drawable.poi_self);
				addView(self);
				self.layout(0, (int)(20 * density), (int)(45 * density), (int)(65 * density));
				self.setOrientation(d);
				break;
			case TYPE_LEADER:
				point.setImageResource(R.drawable.poi_leader);
				addView(point);
				point.layout(0, (int)(20 * density), (int)(45 * density), (int)(65 * density));
				break;
			case TYPE_MATER:
				point.setImageResource(R.drawable.poi_mater);
				addView(point);
				point.layout(0, (int)(20 * density), (int)(45 * density), (int)(65 * density));
				break;
			case TYPE_NOSIGNAL:
				point.setImageResource(R.drawable.poi_nosignal);
				addView(point);
				point.layout(0, (int)(20 * density), (int)(45 * density), (int)(65 * density));
				break;
			}
			
			addView(line);
			// The line sits between icon and label, 28 to 53dp across and 0 to 38dp down.
			line.layout((int)(28 * density), 0, (int)(53 * density), (int)(38 * density));
			
			addView(description);
			description.layout((int)(55 * density), 0, (int)(170 * density), (int)(52 * density));
		}
		/**
		 *  布局 END
		 */
		
		/**
		 *  测量大小	START
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(width, height);
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				if (null == v) {
					continue;
				}			
				v.measure(widthMeasureSpec, heightMeasureSpec);
				setMeasuredDimension(width, height);
			}
		}
		/**
		 *  测量大小	END
		 */
		 
		/**
		 * 地图点坐标初始化设置
		 * @param x
		 * @param y
		 */
		private void setCurScreenXY(double x, double y) {
			// Scales the Navigation result by screen width over map width on both axes; screen
			// 800, map 400 and (100, 50) give x 200, y 100.
			long[] xy = Navigation.getInstance().mapPtToScreenPt(x, y);
			this.x = (int)((Device.getInstance().getScreenWidth() * 1.0 / Device.getInstance().getMapWidth()) * xy[0]);
			this.y = (int)((Device.getInstance().getScreenWidth() * 1.0 / Device.getInstance().getMapWidth()) * xy[1]);
		}
	}
	
	/**
	 * 点的辅助分析线 START
	 *
	 */
	private class LineLayer extends View {
		private Paint paint;
		
		public LineLayer(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		public LineLayer(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public LineLayer(Context context) {
			super(context);
			init();
		}
		
		protected void init() {
			setLayoutParams(new ViewGroup.LayoutParams((int)(25 * density), (int)(38 * density)));
			paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);//抗锯齿
			paint.setColor(getContext().getResources().getColor(R.color.point_text));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			paint.setStrokeWidth(2);
			canvas.save();
			// Rotates 35 degrees counter-clockwise about (0, 37) and draws a 40dp line at y 37dp,
			// so it rises to the right; save and restore keep the rotation off later drawing.
			canvas.rotate(- 35, 0, 37);
			canvas.drawLine(0, 37 * density, 40 * density, 37 * density, paint);
			canvas.restore();
		}
	}
	/**
	 * 点的辅助分析线 END
	 */
	
	/**
	 * 刷新图层
	 */
	public void refresh(boolean visible) {
		memberVisible = visible;
		// Calls onLayout directly with the screen bounds, so markers are rebuilt now rather than
		// on the next layout pass.
		onLayout(true, 0, 0, Device.getInstance().getScreenWidth(), Device.getInstance().getScreenHeight());
	}
	
	/**
	 *  测量大小	START
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (null == v) {
				continue;
			}			
			v.measure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(width, height);
		}
	}
	/**
	 * 测量大小	END
	 */
	
    public double getSelfX() {
		// Last positive self x, or 0 before any; getSelfY mirrors it.
		return selfX;
	}
    
	public double getSelfY() {
		return selfY;
	}
}

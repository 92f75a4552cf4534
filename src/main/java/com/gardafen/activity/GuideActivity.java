/*
 * Shows four pre-inflated guide pages in a ViewPager, with a row of dot indicators that has one
 * dot per page. onCreate builds the pages and the dots. GuidePagerAdapter hands the same cached
 * page views to the pager. GuidePagerChangeListener lights the dot for whichever page is selected.
 * pageViews and points share indices, so page i always maps to dot i. startGardaFen leaves the
 * guide for the login screen.
 */
package com.gardafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardafen.intercom.R;

import java.util.ArrayList;

/**
 * 欢迎界面,只有在第一次安装或第一次使用的时候显示。
 */
public class GuideActivity extends Activity {

    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    /**
     * One dot per page, indexed like pageViews; sized from the page count so both collections keep
     * the same length.
     */
    private ImageView[] points;
    private ViewGroup point_ViewGroup;
    private ViewGroup picture_ViewGroup;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        pageViews = new ArrayList<View>();
        pageViews.add(inflater.inflate(R.layout.guideview01, null));
        pageViews.add(inflater.inflate(R.layout.guideview02, null));
        pageViews.add(inflater.inflate(R.layout.guideview03, null));
        pageViews.add(inflater.inflate(R.layout.guideview_last, null));

        points = new ImageView[pageViews.size()];

        picture_ViewGroup = (ViewGroup) inflater.inflate(R.layout.guide_layout, null);
        viewPager = (ViewPager) picture_ViewGroup.findViewById(R.id.guidePagers);
        point_ViewGroup = (ViewGroup) picture_ViewGroup.findViewById(R.id.guidePoints);
        // 循环加入点点图片组
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView pointImage = new ImageView(this);

            // Dot size and padding are raw pixels, not dp: each dot is 20 by 20 px, with 5 px on
            // the left and right to space neighbours apart.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(20, 20);
            pointImage.setLayoutParams(params);
            pointImage.setPadding(5, 0, 5, 0);
            points[i] = pointImage;
            // Only the first dot starts focused, because the pager opens on page 0 and
            // onPageSelected is not called for that initial page.
            if (i == 0) {//第一张
                points[i].setImageDrawable(getResources().getDrawable(R.drawable.guide_point_focused));
            } else {
                points[i].setImageDrawable(getResources().getDrawable(R.drawable.guide_point_unfocused));
            }

            point_ViewGroup.addView(points[i]);
        }

        setContentView(picture_ViewGroup);

        // The adapter supplies the pages and the listener keeps the dots in step with swipes; both
        // read the fields filled above.
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new GuidePagerChangeListener());
    }


    private class GuidePagerAdapter extends PagerAdapter {


        public int getCount() {
            return pageViews.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough to match a view to its key.
            return view == object;
        }


        /**
         * Adds the cached view for position i to the pager and returns it, so revisiting a page
         * reuses the same view object rather than inflating a new one.
         */
        public Object instantiateItem(View view, int i) {
            ((ViewPager) view).addView(pageViews.get(i));
            return pageViews.get(i);
        }

        /**
         * Removes the view by position rather than by the passed key; both are the same object
         * because keys are the views themselves.
         */
        public void destroyItem(View view, int i, Object object) {
            ((ViewPager) view).removeView(pageViews.get(i));
        }

    }

    private class GuidePagerChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Walks every dot and gives only the one at the selected position the focused drawable;
         * for example, swiping to page 2 focuses dot 2 and unfocuses dots 0, 1 and 3.
         */
        public void onPageSelected(int position) {
            for (int i = 0; i < points.length; i++) {
                if (i == position) {
                    points[i].setImageDrawable(getResources().getDrawable(R.drawable.guide_point_focused));
                } else {
                    points[i].setImageDrawable(getResources().getDrawable(R.drawable.guide_point_unfocused));
                }
            }
        }

    }


    /**
     * Opens LoginActivity with int_flag 1, the value LoginActivity treats as the normal path where
     * auto-login may run, then finishes so Back does not return to the guide.
     */
    public void startGardaFen(View v) {
        Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
        intent.putExtra("int_flag", 1);
        startActivity(intent);
        finish();
    }
}

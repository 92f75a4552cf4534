/*
 * Robolectric tests build the lock slider, the group stepper and the vertical digit slider
 * directly on a plain Activity, passing attributes from an AttributeSetBuilder. The slider helper
 * lays out and draws the view once. drag then feeds it a down, move and up sequence and idles the
 * main looper so that any animation finishes. The listener's calls are collected in slid for the
 * assertions. The stepper tests set the static CoreActivity.pteSetCursor, and the @After hook
 * clears it again.
 */
package com.gardafen.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gardafen.activity.CoreActivity;
import com.gardafen.intercom.R;
import com.gardafen.view.slideView.VerticalSlideView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The desktop's own views on their own: the lock slider, the group stepper and the channel digit slider. */
@RunWith(RobolectricTestRunner.class)
public class ViewTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets a new activity and an empty slid
	 * list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/** What the lock slider told its listener, in order. */
	private final List<String> slid = new ArrayList<String>();

	@After
	public void noPendingGroup() {
		// The field is static, so a group left pending by one stepper test would otherwise reach
		// the next test.
		CoreActivity.pteSetCursor = null;
	}

	/** A lock slider of this size with the attributes given as id/value pairs, drawn once. */
	private SlideLockViewNew slider(int width, int height, Object... attrs) {
		Robolectric.AttributeSetBuilder set = Robolectric.buildAttributeSet();
		// attrs alternates attribute id and string value, for example R.attr.effectiveLength,
		// "160px". An odd count would run past the array's end.
		for (int i = 0; i < attrs.length; i += 2) {
			set.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
		}
		SlideLockViewNew v = new SlideLockViewNew(activity, set.build());
		v.setSlideListener(new SlideLockViewNew.SlideListener() {
			@Override
			public void onStartPosition() {
				slid.add("start");
			}

			@Override
			public void onEndPosition() {
				slid.add("end");
			}
		});
		v.layout(0, 0, width, height);
		v.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
		return v;
	}

	/** Drags from (from, y) to (to, y) and lets the slider's animation run. */
	private static void drag(SlideLockViewNew v, float from, float to, float y) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// The down event is at from, and the move and up events are both at to, at t, t+100
			// and t+200 ms. A drag from 10 to 470 thus jumps 460 px in one move.
			MotionEvent e = MotionEvent.obtain(t, t + 100 * i, actions[i], i == 0 ? from : to, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		// Advancing the paused main looper by 3 s runs the frames the slider posts after the up
		// event, before the assertions read slid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void sliderWithoutMarginAttributesTakesTheDefaultMargins() {
		SlideLockViewNew v = slider(480, 48, R.attr.effectiveLength, "160px", R.attr.effectiveVelocity, "600px");
		// The 460 px drag is well past the 160 px effective length, so one "end" is expected.
		drag(v, 10, 470, 24);
		assertEquals(Arrays.asList("end"), slid);
	}

	@Test
	public void sliderWithoutLengthAndVelocityAttributesLocksPastTheDefaultLength() {
		SlideLockViewNew v = slider(480, 48, R.attr.sliderMarginLeft, "0px", R.attr.sliderMarginTop, "0px");
		drag(v, 10, 470, 24);
		assertEquals(Arrays.asList("end"), slid);
	}

	@Test
	public void sliderScaledToATallerViewTakesTouchesOnItsWholeImage() {
		SlideLockViewNew v = slider(480, 96, R.attr.sliderMarginLeft, "0px", R.attr.sliderMarginTop, "20px",
				R.attr.effectiveLength, "160px", R.attr.effectiveVelocity, "600px");
		// The touch starts at (70, 90), near the bottom of the 96 px tall view. The test expects
		// "end" for this drag, like the others.
		drag(v, 70, 470, 90);
		assertEquals(Arrays.asList("end"), slid);
	}

	@Test
	public void sliderWithALeftMarginIsTakenWhereItIsDrawnAfterSlidingBack() {
		SlideLockViewNew v = slider(480, 48, R.attr.sliderMarginLeft, "20px", R.attr.sliderMarginTop, "0px",
				R.attr.effectiveLength, "160px", R.attr.effectiveVelocity, "600px");
		// This first drag moves only 70 px, under the 160 px length, so the slider reports "start"
		// and goes back. The second drag then begins at 60, inside where it is drawn.
		drag(v, 30, 100, 24);
		drag(v, 60, 470, 24); // the slider is drawn at 20..68
		assertEquals(Arrays.asList("start", "end"), slid);
	}

	@Test
	public void resetSliderCanBeDraggedFromTheStartAgain() {
		SlideLockViewNew v = slider(480, 48, R.attr.sliderMarginLeft, "0px", R.attr.sliderMarginTop, "0px",
				R.attr.effectiveLength, "160px", R.attr.effectiveVelocity, "600px");
		drag(v, 10, 470, 24);
		// Without reset, the second drag would start on a slider already at its end; both drags
		// must report "end".
		v.reset();
		drag(v, 10, 470, 24);
		assertEquals(Arrays.asList("end", "end"), slid);
	}

	private PteFreqChange stepper(String purpose) {
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.purpose, purpose).build();
		PteFreqChange v = new PteFreqChange(activity, attrs);
		v.setTextChangeListener(new PteFreqChange.TextChangeListener() {
			@Override
			public void getTextContent(String s, int id) {
			}
		});
		return v;
	}

	@Test
	public void stepperBuiltWithoutAttributesShowsNothing() {
		assertEquals("", new PteFreqChange(activity).getText());
	}

	@Test
	public void stepperGivenAnEmptyListKeepsItsText() {
		PteFreqChange v = stepper("1");
		// An empty list gives no first entry, so the stepper keeps the "DEL" it showed with
		// purpose "1".
		v.setPte(new ArrayList<String>());
		assertEquals("DEL", v.getText());
	}

	@Test
	public void stepperGivenAnEmptyFirstEntryKeepsItsText() {
		PteFreqChange v = stepper("1");
		v.setPte(Arrays.asList("", "02"));
		assertEquals("DEL", v.getText());
	}

	@Test
	public void stepperFindsThePendingGroupPastAnEmptySlot() {
		PteFreqChange v = stepper("1");
		CoreActivity.pteSetCursor = "02";
		// The pending group "02" sits at index 2, behind a null slot at index 1.
		v.setPte(Arrays.asList("01", null, "02"));
		assertEquals("02", v.getText());
	}

	@Test
	public void stepperStepsOnFromThePendingGroup() {
		PteFreqChange v = stepper("1");
		CoreActivity.pteSetCursor = "03";
		v.setPte(Arrays.asList("01", "02", "03"));
		assertEquals("03", v.getText());
		// Starting from "03", the up button moves to the entry before it in the list, "02".
		v.findViewById(R.id.btn_pte_up).performClick();
		assertEquals("02", v.getText());
	}

	@Test
	public void digitSliderSetBeforeLayoutIsDrawnAtItsProgress() {
		VerticalSlideView v = new VerticalSlideView(activity, Robolectric.buildAttributeSet().build());
		v.setProgress(2); // the top of 0..2
		v.layout(0, 0, 40, 200);
		float[] sliderTop = {-1};
		// The override records the top of each drawBitmap call and never calls super, so nothing
		// is painted. After draw returns, sliderTop holds the top of the last call, which is the
		// slider's.
		v.draw(new Canvas(Bitmap.createBitmap(40, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				sliderTop[0] = top; // the background first, then the slider
			}
		});
		// Progress 2 is the maximum, so the slider is expected at the very top of the 200 px view.
		assertEquals(0, sliderTop[0], 0);
	}
}

/*
 * Opens the main screen without logging in, presses Share and takes the newest dialog's list,
 * checking its title and items against the app's resources. The first item starts an ACTION_SEND
 * intent aimed at one package, but only when the package manager reports an activity for that
 * package. Otherwise nothing starts and a toast is shown.
 */
package com.gardafen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.gardafen.intercom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's Share button: the sheet of four apps, each handed the share text and link. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends CoreTestBase {

	/**
	 * Set by openSheet before each case.
	 */
	private ListView sheet;

	@Before
	public void openSheet() {
		startCore(null);
		core.findViewById(R.id.dt_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(core.getString(R.string.share), shadowOf(dialog).getTitle());
		sheet = (ListView) dialog.findViewById(R.id.content_list);
	}

	@Test
	public void sheetListsFourAppsAndWeChatFriendGetsTheTextAndLink() {
		String[] items = new String[sheet.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = (String) sheet.getAdapter().getItem(i);
		}
		assertArrayEquals(core.getResources().getStringArray(R.array.share_item), items);
		assertEquals(4, items.length);
		// Registering this component makes the target app count as installed. Without it, the
		// click takes the path of the second case.
		shadowOf(core.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
		shadowOf(sheet).performItemClick(0);
		Intent sent = shadowOf(core).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(core.getString(R.string.share_url)));
	}

	@Test
	public void weChatNotInstalledIsTold() {
		// Nothing is registered here, so the target package is absent.
		shadowOf(sheet).performItemClick(0);
		assertNull(shadowOf(core).getNextStartedActivity());
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
	}
}

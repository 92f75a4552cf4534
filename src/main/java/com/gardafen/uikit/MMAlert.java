/*
 * Shows a full-width list dialog anchored to the bottom of the screen, built from the given items
 * plus an optional cancel row. A tap passes the row's position to the callback and then dismisses
 * the dialog. The dialog is created, filled, styled and shown in one static call, and it is
 * returned so the caller can dismiss it later.
 */
package com.gardafen.uikit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardafen.intercom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项列表对话框
 */
public class MMAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * @param title 标题（可为null）
	 * @param items 选项
	 * @param exit 取消按钮文字（可为null，不显示）
	 * @return 显示的对话框；点击第i项回调onClick(i)，点击取消回调onClick(items.length)
	 */
	public static Dialog showAlert(Context context, String title, final String[] items, String exit,
			final OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		View layout = LayoutInflater.from(context).inflate(R.layout.alert_dialog_menu_layout, null);
		ListView list = (ListView) layout.findViewById(R.id.content_list);
		final List<String> rows = new ArrayList<String>();
		if (title != null) {
			dlg.setTitle(title);
		}
		for (String item : items) {
			rows.add(item);
		}
		// The exit row is appended after every item, so it sits at position items.length: three
		// items give the cancel row index 3.
		if (exit != null) {
			rows.add(exit);
		}
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.alert_dialog_menu_list_layout,
				R.id.popup_text, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// alertDo may be null, and the dialog still closes after any tap.
				if (alertDo != null) {
					alertDo.onClick(position);
				}
				dlg.dismiss();
			}
		});
		// A touch outside cancels the dialog, which reaches cancelListener rather than alertDo.
		dlg.setCanceledOnTouchOutside(true);
		if (cancelListener != null) {
			dlg.setOnCancelListener(cancelListener);
		}
		// The window's attributes are set before the content is attached and the dialog is shown,
		// so it opens at the bottom at the full screen width.
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}
}

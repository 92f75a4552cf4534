package com.fenrotix.androidsdk.Base;

import SolbeMex.Utility.IAction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * Modal message box. It may be opened from any thread and from a Service context; the callback
 * gets the pressed button.
 */
public class Prompt
{
	public enum PromptButton
	{
		YES
	}

	private static Handler _handler = null;

	public static void Init()
	{
		_handler = new Handler(Looper.getMainLooper());
	}

	public static void Open(final Context ctx, final String msg, final PromptButton buttons,
			final IAction<PromptButton> callback)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog dialog = new AlertDialog.Builder(ctx).setMessage(msg).setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface d, int which)
							{
								if (callback != null)
									callback.invoke(buttons);
							}
						}).create();
				// Outside an Activity the box needs a window of its own over other apps.
				if (!(ctx instanceof Activity))
					dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
							? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
			}
		});
	}
}

/*
 * Keeps one ongoing notification with id 1 that shows a save-mode label, a time string and a
 * battery icon. The setters record a change only when the new value differs, and set a dirty flag
 * when it does. showNoti rebuilds and posts the notification only while that flag is set, then
 * clears it. cancelNoti removes the notification and sets the flag again, so the next showNoti
 * posts it again. The constructor builds a notification that cannot be cleared and that opens
 * MainActivity, then posts it at once.
 */
package com.teltetec.battery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class NotiManager {
	private Context context;
	private String saveModel = "";
	private String time = "";
	/**
	 * Starts true so the constructor's showNoti call posts the first notification.
	 */
	private boolean isNotiChanged = true;
	private final static int NOTI_ID = 1;
	private int iconId;
	private NotificationManager nm;
	private Notification notification;
	private PendingIntent pt;

	public NotiManager(Context context, String saveModel, String time, int iconId) {
		this.context = context;
		this.saveModel = saveModel;
		this.time = time;
		this.iconId = iconId;
		nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent i = new Intent(context, MainActivity.class);
		// CLEAR_TOP reuses an existing MainActivity, dropping the activities above it instead of
		// stacking another copy.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pt = PendingIntent.getActivity(context, 0, i, 0);
		notification = new Notification(R.drawable.icon, context.getResources()
				.getText(R.string.app_name), System.currentTimeMillis());
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.contentIntent = pt;
		showNoti();
	}

	public String getSaveModel() {
		return saveModel;
	}

	public void setSaveModel(String saveModel) {
		if (!this.saveModel.equals(saveModel)) {
			this.saveModel = saveModel;
			this.isNotiChanged = true;
		}
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		if (!this.time.equals(time)) {
			this.time = time;
			this.isNotiChanged = true;
		}
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		if (this.iconId != iconId) {
			this.iconId = iconId;
			this.isNotiChanged = true;
		}
	}

	public void cancelNoti() {
		isNotiChanged = true;
		nm.cancel(NOTI_ID);
	}
	public void showNoti() {
		try {
			if (isNotiChanged) {
				isNotiChanged = false;
				// A fresh RemoteViews is built on each post so the view carries only the current
				// values.
				notification.contentView = new RemoteViews(context
						.getPackageName(), R.layout.noti_value);
				notification.contentView.setTextViewText(R.id.tv_save_model,
						saveModel);
				notification.contentView.setTextViewText(R.id.tv_time, time);
				// The single iconId drives both the status-bar icon and the image inside the
				// layout.
				notification.icon = iconId;
				notification.contentView.setImageViewResource(
						R.id.iv_batteryvalue_icon, iconId);
				nm.notify(NOTI_ID, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

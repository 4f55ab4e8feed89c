/*
 * Fills a lock screen service layout with a clock, a battery reading and a swipeable notification
 * list, all through one shared instance. populate must run first: it creates the views and the
 * four lists, builds the list from the active notifications and registers the receiver. Time and
 * battery broadcasts become messages to a static handler, which updates the shared instance's
 * clock and battery text. The titles, texts, largeIcons and icons lists are parallel, so entry i
 * of each describes one notification, and they are filled and trimmed together.
 */
package com.sybenia.gesturelock.c;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Service.NotificationAccess;
import com.sybenia.gesturelock.Ui.DLS_ClockActivity;
import com.sybenia.gesturelock.View.DLS_ClockView;
import com.sybenia.gesturelock.View.DLS_ServiceLayout;

import java.util.ArrayList;

public class StatusPanel {
	private TextView batteryText;
	private ImageView batteryIndicator;
	private DLS_ClockView clockView;
	/**
	 * Created when the class loads; the private constructor keeps it the only instance.
	 */
	public static StatusPanel instance = new StatusPanel();
	NotificationAdapter adapter;
	/**
	 * Index-aligned lists created in populate; buildNotificationList fills them, and
	 * PanelRemoveListener removes the same index from each.
	 */
	ArrayList<String> titles;
	ArrayList<String> texts;
	ArrayList<Bitmap> largeIcons;
	ArrayList<Bitmap> icons;
	private SwipeListView listView;
	private LinearLayout listContainer;

	private BroadcastReceiver timeReceiver = new TimeBatteryReceiver(this);

	private StatusPanel() {
		// do nothing, just to prevent initialization of another instance
	}
	/**
	 * Returns an empty string, leaving the lists untouched, when NotificationAccess reports no
	 * notifications.
	 */
	private String buildNotificationList  (Context context){
		Bundle extras = null;
		StatusBarNotification[] notifications =	NotificationAccess.getActiveNotifications();
		

		if (notifications == null) {
			return "";
		}


		String summary = "";
		// Cleared before refilling so that repeated calls do not append duplicates.
		titles.clear();
		texts.clear();
		largeIcons.clear();
		icons.clear();

		// Each pass appends one item to every list, and entry i is put in front of the summary;
		// with two notifications, the string starts with entry 1 and ends with entry 0.
		for (int i = 0; i < notifications.length; i++) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long when = notifications[i].getPostTime();
			}

		 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				extras = notifications[i].getNotification().extras;
			}else{
				extras = null;
			}
			
		 
			String title = extras.getString(Notification.EXTRA_TITLE);
			CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
 
			Bitmap largeIcon = toBitmap(context, notifications[i].getNotification().getLargeIcon());
			Bitmap icon = toBitmap(context, notifications[i].getNotification().getSmallIcon());
			CharSequence conversationTitle = extras.getCharSequence("android.conversationTitle");
			CharSequence bigPictureTitle = extras.getCharSequence("android.largeIcon.big");

		 
			
			if (title==""){
					titles.add(title);
					texts.add(text+"");
					largeIcons.add(largeIcon);
					icons.add(icon);
				summary = i + "   " + title+ "\n" + "    "+text+"    \n"+"     " + summary; 
			}else{


					titles.add(title);
					texts.add(text+"");
					largeIcons.add(largeIcon);
					icons.add(icon);

				
				summary = i + "   " + title+ "\n" + "    "+text+"    \n"+"     " + summary; 
			}

		}
		 
		return summary;
	}

	/** A notification's icon as the Bitmap the lists hold; null when it has none. */
	private static Bitmap toBitmap(Context context, Icon icon) {
		Drawable drawable = icon == null ? null : icon.loadDrawable(context);
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable's own bitmap is returned, and any other drawable is drawn onto a new
		// ARGB_8888 bitmap.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Intrinsic sizes are -1 for drawables that have none, and createBitmap needs positive
		// sizes, so each side is at least 1; a colour drawable gives a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
 
	/**
	 * Called through the handler with the broadcast's status and level; for example, level 42
	 * shows "42%". Does nothing until populate has set batteryText.
	 */
	protected void updateBattery(int status, int level) {
		if (batteryText != null) {
			batteryText.setText(level + "%");
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				return;
			}
			if (level > 0 && level <= 10) {
				return;
			}
			if (level > 10 && level <= 25) {
				return;
			}
			if (level > 25 && level <= 50) {
				return;
			}
		}
	}

	/**
	 * Needs populate to have created clockView. The clock is refreshed at once because TIME_TICK
	 * only arrives each minute, and battery updates are requested only when the live wallpaper
	 * option is off, matching the row that populate hides.
	 */
	public void registerTimeReceiver(Context context) {
		if (context == null || clockView == null) {
			return;
		}

		clockView.refresh();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		if (!PreferenceStore.getBoolean("KEY_SHOW_LIVEWALLPAPER", false)) {
			// ACTION_BATTERY_CHANGED is sticky, so the current battery state arrives right after
			// registering.
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		}

		context.registerReceiver(timeReceiver, filter);
	}
	
	/**
	 * unregisterReceiver throws when the receiver is not registered, so the exception is swallowed
	 * and a repeated call has no effect.
	 */
	public void unregisterTimeReceiver(Context context) {
		if (context == null || clockView == null) {
			return;
		}
		
		try {
			context.unregisterReceiver(timeReceiver);
		} catch (Exception e) {
			// if we come here, that means there is no registered receiver
			// do nothing
		}
	}
	
	/**
	 * Created with the looper of the thread that loads this class, so the receiver's messages are
	 * handled on that thread.
	 */
	private static final Handler handler = new PanelHandler();
	
	/**
	 * Static, so it reaches the panel only through StatusPanel.instance.
	 */
	static class PanelHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TimeBatteryReceiver.TIME_MESSAGE:
					
					if (StatusPanel.instance.clockView != null)
						StatusPanel.instance.clockView.refresh();
					
					break;
				case TimeBatteryReceiver.BATT_MESSAGE:
					
					StatusPanel.instance.updateBattery(msg.arg1, msg.arg2);
					
					break;
				default:
			}
		}
		
	}
	
	/**
	 * Turns the three time actions into TIME_MESSAGE and battery changes into BATT_MESSAGE, with
	 * the status in arg1 and the level in arg2; other actions send nothing.
	 */
	class TimeBatteryReceiver extends BroadcastReceiver {
		public static final int TIME_MESSAGE = 301;
		public static final int BATT_MESSAGE = 302;
		final StatusPanel panel;
		
		TimeBatteryReceiver(StatusPanel panel) {
			super();
			this.panel = panel;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			Message msg = null;
			
			if (Intent.ACTION_TIME_TICK.equals(action)
					|| Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				msg = handler.obtainMessage(TIME_MESSAGE);
			} 
			else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Missing extras default to BATTERY_STATUS_UNKNOWN and level 0.
				msg = handler.obtainMessage(BATT_MESSAGE,
					intent.getIntExtra(BatteryManager.EXTRA_STATUS,BatteryManager.BATTERY_STATUS_UNKNOWN), 
					intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
			}

			if (msg != null) handler.sendMessage(msg);
		}
	}

	public void populate(Context context, DLS_ServiceLayout serviceView) {
		// KEY_INDEX_CLOCK, defaulting to 0, picks the clock layout from
		// DLS_ClockActivity.clockStyleLayouts.
		clockView = DLS_ClockView.create(context, DLS_ClockActivity.clockStyleLayouts[PreferenceStore.getInt("KEY_INDEX_CLOCK", 0)]);

		FrameLayout clockContainer = (FrameLayout) serviceView.findViewById(R.id.frame_clock_container);
		clockContainer.addView(clockView);
		
		if (PreferenceStore.getBoolean("KEY_SHOW_LIVEWALLPAPER", false)) {
			serviceView.findViewById(R.id.lin_battery).setVisibility(View.INVISIBLE);
		}
		
		batteryText = (TextView) serviceView.findViewById(R.id.tbattery_value);
		batteryIndicator = (ImageView) serviceView.findViewById(R.id.battery_inidi);
	
		//display notifications...
					titles = new ArrayList<>();
						texts = new ArrayList<>();
						largeIcons = new ArrayList<>();
						icons = new ArrayList<>();
						listContainer= (LinearLayout)serviceView.findViewById(R.id.list_view);
						listView = new SwipeListView(context); 
						listContainer.addView(listView); 
						// The adapter is given the lists before buildNotificationList fills them.
						adapter = new NotificationAdapter(context, titles, texts, largeIcons, icons);
						buildNotificationList (context);
						listView.setAdapter(adapter);
						listView.setOnRemoveListener(new PanelRemoveListener(this));

		// Registered last because registerTimeReceiver returns early until clockView is set.
		registerTimeReceiver(context);
	}
	
	class PanelRemoveListener implements SwipeListView.OnRemoveListener{
	
		
		final StatusPanel panel;
		private PanelRemoveListener(StatusPanel panel) {

			this.panel = panel;
		}

		/**
		 * The entry is dropped from all four lists only when the removal animation ends, which
		 * keeps them aligned.
		 */
		@Override
		public void onRemove(final int position, final SwipeListView.SwipeDirection direction) {
  
			listView.animateRemove(position, new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Positions past the end are skipped; with three entries, position 3 removes
					// nothing.
					if (position<=titles.size()-1){
						titles.remove(position);
						texts.remove(position);
						largeIcons.remove(position);
						icons.remove(position);
					}
					
				}
			});
		}
		
	}
	
}

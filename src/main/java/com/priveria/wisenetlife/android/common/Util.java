/*
 * Static helpers for converting between dp, sp and pixels, building notifications, querying
 * ActivityManager about tasks, processes and services, and choosing a supported language code. The
 * map-based setNotification parses channel and system event JSON from push data into a
 * ReceivePushMessage. That message travels as an extra on the intent that opens
 * ResultNotification. The text-only overload builds the same kind of notification without that
 * extra. Both builders share a channel id, icon, colour, sound rule and the push count read from
 * Invariable.
 */
package com.priveria.wisenetlife.android.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.io.NotificationAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	
	public static int dpToPx(Context context, int dp) {
		Resources r = context.getResources();
		// This scales by the screen's measured horizontal dpi rather than the density bucket. For
		// example, xdpi 320 over DENSITY_DEFAULT 160 gives a factor of 2, so 10 dp becomes 20 px.
		return Math.round(dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
	public static int pxToDp(Context context, int px) {
		Resources r = context.getResources();
		// This is the inverse of dpToPx. With a factor of 2, 25 px gives 12.5, which Math.round
		// turns into 13.
		return Math.round(px / (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public static int spToPx(Context context, int sp) {
		// This applies the user's font scale, and the cast truncates instead of rounding. For
		// example, 14 sp at a scaled density of 2.625 gives 36.75, which becomes 36.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	//notification
	public static Notification setNotification(Context context, Map<String,String> data, int soundId) {
		ReceivePushMessage rcvMessage = new ReceivePushMessage();

		try {
			rcvMessage.deviceId = data.get("deviceId");
			rcvMessage.timeStamp = data.get("Timestamp");

			// The map is always created, so a message without ChannelEvent carries an empty map
			// rather than null.
			rcvMessage.channelEvent = new HashMap<>();
			if(data.get("ChannelEvent") != null) {
				JSONArray arrChannelEvent = new JSONArray(data.get("ChannelEvent"));

				for (int i = 0; i < arrChannelEvent.length(); i++) {
					JSONObject jsonObject = arrChannelEvent.getJSONObject(i);

					HashMap<String, Boolean> evt = new HashMap<>();

					Iterator<?> keys = jsonObject.keys();
					// The key stays -1 when an object has no channel field. Otherwise the channel
					// is shifted by one, so channel 0 is stored under 1, and a later object for
					// the same channel replaces the earlier one.
					int ch = -1;

					while( keys.hasNext() ){
						String key = (String)keys.next();
						if (key.equals("channel")) {
							ch = jsonObject.getInt(key) + 1;
							continue;
						}

						// parseBoolean gives true only for the text true in any case, so values
						// such as 1 or yes count as false.
						evt.put(key, Boolean.parseBoolean(jsonObject.getString(key)));
					}
					rcvMessage.channelEvent.put(ch, evt);
				}
			}

			// Flags from all objects are merged into one map, and a repeated key keeps its last
			// value.
			rcvMessage.systemEvent = new HashMap<>();
			if(data.get("SystemEvent") != null) {
				JSONArray arrSystemEvent = new JSONArray(data.get("SystemEvent"));

				for (int i = 0; i < arrSystemEvent.length(); i++) {
					JSONObject jsonObject = arrSystemEvent.getJSONObject(i);

					Iterator<?> keys = jsonObject.keys();

					while( keys.hasNext() ){
						String key = (String)keys.next();
						boolean value = Boolean.parseBoolean(jsonObject.getString(key));
						rcvMessage.systemEvent.put(key, value);
					}
				}
			}
		} catch (JSONException e) {
			// A malformed field stops parsing at that point. The message keeps whatever was filled
			// in so far, and the notification is still built.
			e.printStackTrace();
		}

		NotificationCompat.Builder mBuilder;
		// On Android 8 and later the notification is shown only if a channel with this id has been
		// registered.
		mBuilder = new NotificationCompat.Builder(context, "CHANNEL_ID_TECWIN");

		Intent mainIntent = new Intent(context, ResultNotification.class);
		mainIntent.putExtra("REC_CLASS", rcvMessage);
		// NEW_TASK lets the start come from a non-activity context. CLEAR_TOP with SINGLE_TOP
		// reuses a ResultNotification already on top of the stack.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means notifications from either builder share
		// one PendingIntent. Each call replaces its extras, so an older notification opens with
		// the newest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setSmallIcon(BaseInfo.ICON_NOTI);

		mBuilder.setColorized(true);
		mBuilder.setColor(NotificationAgent.COLOR_ICON);

		mBuilder.setContentTitle(data.get("title"));
		mBuilder.setContentText(data.get("body"));

		// A soundId of 0 selects the default sound, vibration and lights. Any other value is
		// played as a raw resource addressed by package name and id.
		if(soundId == 0) {
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
		} else {
			mBuilder.setSound(Uri.parse("android.resource://"+ context.getPackageName() +"/" + soundId));
		}
		mBuilder.setAutoCancel(true);

		// The badge number is shown only once more than one push has been counted.
		if(Invariable.pushCount > 1) mBuilder.setNumber(Invariable.pushCount);
		return mBuilder.build();
	}

	public static Notification setNotification(Context context, String title, String body, int soundId) {
		NotificationCompat.Builder mBuilder;
		mBuilder = new NotificationCompat.Builder(context, "CHANNEL_ID_TECWIN");

		Intent mainIntent = new Intent(context, ResultNotification.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);

		mBuilder.setSmallIcon(BaseInfo.ICON_NOTI);
		mBuilder.setColorized(true);
		mBuilder.setColor(NotificationAgent.COLOR_ICON);

		mBuilder.setContentTitle(title);
		mBuilder.setContentText(body);

		if(soundId == 0) {
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
		} else {
			mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId));
		}
		mBuilder.setAutoCancel(true);

		if(Invariable.pushCount > 1) mBuilder.setNumber(Invariable.pushCount);
		return mBuilder.build();
	}

	//Activity
	@SuppressWarnings("deprecation")
	public static String getTopActivity (Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		// On newer Android versions this deprecated call returns only the caller's own tasks. An
		// empty list gives an empty class name.
		List<RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
		if (runningTaskInfo == null || runningTaskInfo.isEmpty()) {
			return "";
		}
		// The first entry is the task returned by getRunningTasks(1), and its top activity's class
		// name is returned.
		ComponentName componentName = runningTaskInfo.get(0).topActivity;

		return componentName.getClassName();
	}

	public static boolean isRunnigProcess(Context context, String pkgName){
        //Application이 실제 사용중(포그라운드 상태)인지 구분하기 위해 ActivityManager를 사용
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // This stays false unless some foreground-importance process lists the caller's own
        // package, and scanning continues after a match.
        boolean runFlag = false;

        // 현재 실행중인 app process의 정보를 가져옴
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

        //반복문으로 app process에 존재하는지 확인
        for(ActivityManager.RunningAppProcessInfo procInfo : procList){
            /*
                "중요도"가 100(IMPORTANCE_FOREGROUND)란건,
                app process가 Foreground 상태임을 뜻한다.
                "Foreground 중요도"를 갖는 transient 상태는 사용자가 상호작용하는 Activity나
                시스템에서 유지되어야 하는 서비스가 여기에 존재한다.
            */

            if ( procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){

                for( String app: procInfo.pkgList){
                    if( app.equals( context.getPackageName())){
                        // pkgList 에 패키지명이 같은 app이 존재하고,
                        // 중요도가 "Foreground 중요도" 라면.
                        // foreground 상태의 applicaton 이라 판단
                        runFlag = true;
                    }
                }
            }
        }
        return runFlag;
    }

    public static boolean isOnPakage(Context context, String pkgName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// This checks up to 100 tasks and compares each task's base activity package, not its top
		// activity.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);

		for (ActivityManager.RunningTaskInfo info : taskInfo) {
			String topActivity = info.baseActivity.getPackageName();
			if (topActivity.equals(pkgName)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isOnBaseClass(Context context, String pkgName, String baseClass) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
		
		for (ActivityManager.RunningTaskInfo info : taskInfo) {
			String topActivity = info.baseActivity.getPackageName();
			// Only the first task whose base activity is in pkgName decides the result. Another
			// task of the same package that has the wanted base class is never reached.
			if (topActivity.equals(pkgName)) {
				String currentClassName = info.baseActivity.getClassName();
				
		        if(currentClassName.equals(baseClass)) {
		        	return true; 
		        }
			    else {
				    return false;
			    }
			}
		}
		return false;
	}
	
	public static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This examines up to 100 running services and compares full class names, so serviceName
        // must be fully qualified.
        List<ActivityManager.RunningServiceInfo> taskInfo = am.getRunningServices(100);

        for (ActivityManager.RunningServiceInfo info : taskInfo) {
            String service = info.service.getClassName();

            if (service.equals(serviceName)) return true;
        }
        return false;
    }

	public static String getLocaleString(Context context) {
	    String locale = context.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
	    // Only Korean, French and Spanish are returned as they are; every other language, taken
	    // from the primary locale, maps to en.
	    if("ko".equals(locale) || "fr".equals(locale) || "es".equals(locale)) {
	        return locale;
        }
        return "en";
    }

}

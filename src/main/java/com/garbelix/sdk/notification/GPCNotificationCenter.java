/*
 * Keeps a map from notification name to an ordered list of observers, and hands each posted
 * notification synchronously, on the caller's thread, to the observers registered under its name.
 * addObserver ignores a second registration of the same observer for a name. removeObserver and
 * clearObservers undo registrations, and onDestroy drops all of them. The other Module lifecycle
 * hooks do nothing.
 */
package com.garbelix.sdk.notification;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GPCNotificationCenter implements Module {
    private static final String TAG = "GPCNotificationCenter";

    /**
     * A name gets a key on its first addObserver. It keeps that key, with an empty list, after its
     * observers are removed, so posting it later is silent rather than logged as unknown.
     */
    private HashMap<String, ArrayList<Observer>> observers = new HashMap<>();

    /**
     * Names for posts. Nothing checks that a posted name is one of these; only whether observers
     * holds a key for it.
     */
    public static class Notification {
        // Notification
        public static final String FIRST_START_UP = "FIRST_START_UP";
        public static final String FIRST_LOGIN = "FIRST_LOGIN";

        public static final String NEW_USER_LOGIN = "new_user_login";

        public static final String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";

        public static final String LEGACY_TASK_FINISH = "legacy_task_finish";
        public static final String LEGACY_TASK_PROCESS = "legacy_task_process";
        public static final String MAIN_ACTIVITY_SETTED = "main_activity_setted";
        public static final String TIME_SYNC = "time_sync";
        public static final String UPLOAD_VIP_LOG = "upload_vip_log";

        public static final String SESSION_HAS_BEEN_EXPIRED = "session_has_been_expired";
        public static final String SESSION_HAS_BEEN_INVALID = "session_has_been_invalid";
        public static final String SERVICE_SESSION_HAS_BEEN_EXPIRED = "service_session_has_been_expired";

        public static final String FCM_TOKEN_REFRESH = "fcm_token_refresh";
        public static final String ADM_TOKEN_REFRESH = "adm_token_refresh";

        public static final String GAME_ID_CHANGED = "game_id_changed";

        public static final String PRIMARY_APP_CONFIG_LOAD_FAILED_NOTIFICATION_NAME = "primary_app_config_load_failed_notification";
        public static final String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification";
    }


    public interface Observer {
        void onNotification(GPCNotification notification);

    }



    public void postNotification(GPCNotification notification) {
    	try {
    		String notifyName = notification.getName();
    		LogUtils.d(TAG, "postNotification:" + notifyName);
    		// A name that was never added, or was cleared, is logged as an error and nobody is
    		// called. Otherwise observers are called in registration order.
    		if (observers.containsKey(notifyName)) {
    			ArrayList<Observer> observerList = observers.get(notification.getName());
    			// addObserver always stores a list, so a null list can only come from a map given
    			// to setObservers.
    			if (null == observerList) {
    				LogUtils.w(TAG, "observers list:" + notifyName + " is null.");
    			}
    			else {
    				// A copy, so an observer may add or remove observers while it is notified.
    				for (Observer o : new ArrayList<>(observerList)) {
    					LogUtils.d(TAG, "notify " + o.toString() + " :" + notifyName);
    					o.onNotification(notification);
    				}
    			}
    		}
    		else {
    			LogUtils.e(TAG, "Unknow notification name:" + notifyName);
    		}
    	}
    	catch(Exception ex) {
    		// Any exception, including one thrown by an observer, ends delivery, so observers
    		// later in the list miss this post. The error is logged, not rethrown.
    		LogUtils.e(TAG, "postNotification Exception!", ex);
    	}
    }



    public void addObserver(String notifyName, Observer observer) {
        LogUtils.d(TAG, observer.toString() + " addObserver:" + notifyName);
        if (!observers.containsKey(notifyName)) {
            observers.put(notifyName, new ArrayList<Observer>());
        }

        // The duplicate check uses the observer's equals, so an observer appears at most once per
        // name and a repeated add keeps its first position.
        if (!observers.get(notifyName).contains(observer)){
            observers.get(notifyName).add(observer);
        }

    }

    public void removeObserver(String notifyName, Observer observer) {
        if (!observers.containsKey(notifyName)) {
            return;
        }
        LogUtils.i(TAG, observer.toString() + " removeObserver:" + notifyName);

        if (observers.get(notifyName).contains(observer)) {
            observers.get(notifyName).remove(observer);
        }
    }

    public void clearObservers(String notifyName) {
        if (observers.containsKey(notifyName)) {
            observers.remove(notifyName);
        }

    }

    @Override
    public void onDestroy() {
        // After clearing, the map is replaced, so a map obtained from getObservers is emptied but
        // no longer used here.
        observers.clear();
        observers = new HashMap<>();
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {

    }

    /**
     * Returns the live map, so changes made through it alter delivery directly.
     */
    public HashMap<String, ArrayList<Observer>> getObservers() {
        return observers;
    }

    public void setObservers(HashMap<String, ArrayList<Observer>> observers) {
        this.observers = observers;
    }
}

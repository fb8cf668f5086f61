/*
 * Keeps one process-wide registry that maps a view and its listener configuration to the page that
 * owns them, and dispatches named events to those pages. Pages call registerEvent with their
 * listener list, and each static send helper fires a fixed event name through sendEvent. For every
 * listener whose notification equals that name, sendEvent opens each of its non-empty URIs through
 * DDUriController, passing the registered page. A registration stays in receiverDataMap until
 * unRegisterEvent is called with the same view string and a list with the same hashCode.
 */
package com.alsavo.utils.v3;

import android.content.Context;
import android.text.TextUtils;

import com.alsavo.base.log.DDLog;
import com.alsavo.commons.v3.config.DDListenerConfig;
import com.alsavo.dduri.DDUriController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DDEventUtil implements Serializable {
    public static final String TAG = "DDEventUtil";
    /**
     * 监听事件注册
     *
     */
    protected HashMap<String, PageReceiverData> receiverDataMap = new HashMap<String, PageReceiverData>();

    private DDEventUtil() {
    }

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialized, on the first
     * getInstance call, and the JVM's class-initialization locking makes that creation happen
     * once.
     */
    private static class DDEventUtilHolder {
        static final DDEventUtil INSTANCE = new DDEventUtil();
    }

    public static DDEventUtil getInstance() {
        return DDEventUtilHolder.INSTANCE;
    }

    /**
     * Deserialization would otherwise produce a second DDEventUtil; returning the singleton keeps
     * one registry per process.
     */
    private Object readResolve() {
        return getInstance();
    }

    /**
     * 点赞成功
     *
     */
    public static void sendEventZanSuccess(Context context) {
        // Each static helper below only forwards a fixed event name to the singleton; the name
        // must equal a listener's notification string to trigger anything.
        DDEventUtil.getInstance().sendEvent(context, "zan_success");
    }

    /**
     * 取消点赞成功
     *
     */
    public static void sendEventZanCancelSuccess(Context context) {
        getInstance().sendEvent(context, "zan_cancel_success");
    }

    /**
     * 登录完成
     *
     */
    public static void sendEventLoginSuccess(Context context) {
        getInstance().sendEvent(context, "login_success");
    }

    public static void sendEventLogoutSuccess(Context context) {
        getInstance().sendEvent(context, "logout_success");
    }

    /**
     * 修改用户信息成功
     *
     */
    public static void sendEventUserInfoModify(Context context) {
        getInstance().sendEvent(context, "user_info_modify_success");
    }

    /**
     * 取消收藏
     *
     */
    public static void sendEventFavourCancelSuccess(Context context) {
        getInstance().sendEvent(context, "favor_cancel_success");
    }

    /**
     * 收藏
     *
     */
    public static void sendEventFavourSuccess(Context context) {
        getInstance().sendEvent(context, "favor_success");
    }

    public static void sendCommentSuccess(Context context) {
        getInstance().sendEvent(context, "comment_success");
    }

    public static void sendFollowSuccess(Context context) {
        getInstance().sendEvent(context, "follow_success");
    }

    public static void sendFollowCancelSuccess(Context context) {
        getInstance().sendEvent(context, "follow_cancel_success");
    }

    public static void sendCommentZanSuccess(Context context) {
        getInstance().sendEvent(context, "comment_zan_success");
    }

    public static void sendCommentZanCancelSuccess(Context context) {
        getInstance().sendEvent(context, "comment_zan_cancel_success");
    }

    public static void sendSubscribeSuccess(Context context) {
        getInstance().sendEvent(context, "subscribe_success");
    }

    public static void sendSubscribeCancelSuccess(Context context) {
        getInstance().sendEvent(context, "subscribe_cancel_success");
    }

    public static void sendDeleteContentSuccess(Context context) {
        getInstance().sendEvent(context, "delete_content_success");
    }

    public static void sendPayFinish(Context context) {
        getInstance().sendEvent(context, "pay_finish");
    }

    protected void sendEvent(Context context, String event) {
        if (context == null || TextUtils.isEmpty(event)) {
            DDLog.e("DDEventUtil", "sendEvent(), context == null || event == null 请检查context, event");
            return;
        }
        // Walks every registration; the HashMap's iteration order decides which page's URIs open
        // first.
        Iterator<Map.Entry<String, PageReceiverData>> iter = receiverDataMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, PageReceiverData> entry = iter.next();
            PageReceiverData receiverData = entry.getValue();
            // eventStr joins all notifications of the registration with '@', so contains() is only
            // a substring prefilter; e.g. "zan_success" also matches a registration holding only
            // "comment_zan_success", which the exact equals check below then rejects.
            if (receiverData != null && receiverData.eventStr.contains(event)) {
                for (int i = 0; i < receiverData.listeners.size(); i++) {
                    if (receiverData.listeners.get(i) != null) {
                        if (event.equals(receiverData.listeners.get(i).notification)) {
                            if (receiverData.listeners.get(i).uris != null) {
                                for (int j = 0; j < receiverData.listeners.get(i).uris.size(); j++) {
                                    if (!TextUtils.isEmpty(receiverData.listeners.get(i).uris.get(j))) {
                                        // Each non-empty URI is opened in list order with the
                                        // registered page as the target object, so one event can
                                        // open several URIs across several pages.
                                        DDUriController.openUri(context, receiverData.listeners.get(i).uris.get(j), receiverData.page);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One registration: the caller's view string, its listener configs and the page object they
     * act on, plus the precomputed notification string that sendEvent prefilters on.
     */
    protected class PageReceiverData {
        public String viewHashCode;
        public List<DDListenerConfig> listeners;
        public Object page;
        public String eventStr;

        public PageReceiverData(String viewHashCode, List<DDListenerConfig> listeners, Object page) {
            this.viewHashCode = viewHashCode;
            this.listeners = listeners;
            this.page = page;
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    // Appends each notification followed by '@'; for notifications "a" and "b" the
                    // string gains "a@b@".
                    eventStr += listeners.get(i).notification + "@";
                }
            }
        }
    }

    /**
     * 注册事件
     */
    public void registerEvent(Context context, String viewHashCode, List<DDListenerConfig> listeners, Object page) {
        // Incomplete input is logged and dropped, and an empty listener list is rejected next, so
        // every stored PageReceiverData has at least one listener.
        if (context == null || listeners == null || TextUtils.isEmpty(viewHashCode) || page == null) {
            DDLog.e("DDEventUtil", "registerEvent(), context == null || viewHashCode == null || listeners == null || page == null, 请检查context, viewHashCode, listeners, page");
            return;
        }
        if (listeners.size() <= 0) {
            DDLog.e("DDEventUtil", "registerEvent(), 没有事件");
            return;
        }
        if (receiverDataMap == null) {
            receiverDataMap = new HashMap<String, PageReceiverData>();
        }
        // The key ties the view string to the list's hashCode; for viewHashCode "7f3a" and a list
        // whose hashCode is 42 it is "7f3a@42", so one view may register several different
        // listener lists.
        String key = viewHashCode + "@" + listeners.hashCode();

        // A second registration with the same key is logged and ignored, keeping the first page
        // object.
        if (receiverDataMap.get(key) != null) {
            DDLog.e("DDEventUtil", "registerEvent(), 已添加过该viewHashCode : " + key);
            return;
        }
        receiverDataMap.put(key, new PageReceiverData(viewHashCode, listeners, page));
        DDLog.e("DDEventUtil", "registerEvent(), 添加viewHashCode : " + viewHashCode + "@" + listeners.hashCode());
    }

    public void unRegisterEvent(Context context, String viewHashCode, List<DDListenerConfig> listeners) {
        if (context == null || TextUtils.isEmpty(viewHashCode) || listeners == null) {
            DDLog.e("DDEventUtil", "unRegisterEvent(), context == null || viewHashCode == null || listeners == null,  请检查context, viewHashCode, listeners");
            return;
        }
        if (listeners.size() <= 0) {
            DDLog.e("DDEventUtil", "unRegisterEvent(), 没有事件");
            return;
        }
        if (receiverDataMap == null) {
            DDLog.e("DDEventUtil", "unRegisterEvent(), receiverDataMap == null, receiverDataMap");
            return;
        }
        // Recomputes the key the same way as registerEvent, so the list passed here must hash
        // equal to the registered one; if its contents changed since then, its hashCode can differ
        // and nothing is removed. Removing a missing key has no effect.
        String key = viewHashCode + "@" + listeners.hashCode();
        receiverDataMap.remove(key);
        DDLog.e("DDEventUtil", "unRegisterEvent() remove :" + key);
    }
}

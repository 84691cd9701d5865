/*
 * Keeps one process-wide registry of open activities in the order they were added, plus the
 * broadcast receivers it registered. Callers can query the newest activity, finish the newest few,
 * or finish everything and unregister every receiver on exit. Removing an entry from either list
 * has a side effect: removing an activity finishes it, and removing a receiver unregisters it.
 * Both lists are plain ArrayLists reached through getInstance() with no locking, so calls are
 * expected on a single thread.
 */
package com.fendevel.book;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * QTAppManager
 */
public class QTAppManager {

    /**
     * 存储启动的所有Activity
     */
    private final List<Activity> ACTIVITY_LIST = new ArrayList<>();

    /**
     * 存储动态注册的广播
     */
    private final List<BroadcastReceiver> RECEIVER_LIST = new ArrayList<>();

    /**
     * Created on the first getInstance call; the private constructor blocks construction from
     * outside.
     */
    private static QTAppManager instance;

    private QTAppManager() {
    }

    /**
     * QTAppManager
     *
     * @return QTAppManager
     */
    public static QTAppManager getInstance() {
        if (instance == null) {
            instance = new QTAppManager();
        }
        return instance;
    }

    /**
     * 判断是否有该类型的Activity打开
     *
     * @param clazz 要检查的Activity类型
     * @return 该类型Activity是否存在
     */
    public boolean haveActivity(Class<?> clazz) {
        boolean have = false;
        if (clazz != null) {
            for (Activity activity : ACTIVITY_LIST) {
                // Matches on simple class name rather than the Class object, so a class with the
                // same simple name in another package also counts; a null clazz returns false.
                if (activity.getClass().getSimpleName().equals(clazz.getSimpleName())) {
                    have = true;
                    break;
                }
            }
        }
        return have;
    }

    /**
     * 根据指定的位置获取Activity
     *
     * @param pos 指定位置
     * @return Activity
     */
    public Activity getActivity(int pos) {
        // Index 0 is the oldest activity; a pos at or past the size returns null instead of
        // throwing.
        return pos >= ACTIVITY_LIST.size() ? null : ACTIVITY_LIST.get(pos);
    }

    /**
     * 获取最后启动的Activity
     *
     * @return 最后启动的Activity
     */
    public Activity getTopActivity() {
        // The list keeps add order, so the last element is the most recently added activity; an
        // empty list gives null.
        return ACTIVITY_LIST.size() == 0 ? null : ACTIVITY_LIST.get(ACTIVITY_LIST.size() - 1);
    }

    /**
     * 当前存在的Activity个数
     *
     * @return 当前存在Activity的个数
     */
    public int getActivitySize() {
        return ACTIVITY_LIST.size();
    }

    /**
     * 添加Activity到List中
     *
     * @param activity 要添加的Activity
     */
    public void addActivity(Activity activity) {
        // Adding the same instance twice is ignored, so each activity keeps its first position.
        if (!ACTIVITY_LIST.contains(activity)) {
            ACTIVITY_LIST.add(activity);
        }
    }

    /**
     * 从List中移除Activity并关闭
     *
     * @param activity 要移除的Activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null && ACTIVITY_LIST.contains(activity)) {
            ACTIVITY_LIST.remove(activity);
            // Only activities still in the list get finished, so a second call for the same
            // activity does nothing.
            activity.finish();
        }
    }

    /**
     * 移除指定数量的Activity(包含当前Activity)
     *
     * @param count 需要移除的Activity的数量
     */
    public void removeCountActivity(int count) {
        // If count exceeds the number of open activities, nothing is removed at all. With [A, B,
        // C] and count 2 the loop collects C then B, and both are finished in that order.
        // Collecting first avoids indexing a list that shrinks during removal.
        if (ACTIVITY_LIST.size() >= count) {
            //先把所有需要移除的Activity存到新的List中
            List<Activity> tempList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Activity activity = ACTIVITY_LIST.get(ACTIVITY_LIST.size() - 1 - i);
                tempList.add(activity);
            }
            //逐个移除并关闭
            for (Activity activity : tempList) {
                removeActivity(activity);
            }
        }
    }

    /**
     * 注册广播接收器
     *
     * @param context  上下文环境
     * @param receiver 广播接收器
     * @param filter   过滤器
     */
    public void addBroadcastReceiver(Context context, BroadcastReceiver receiver,
                                     IntentFilter filter) {
        if (!RECEIVER_LIST.contains(receiver)) {
            // Registers with the system only the first time a given receiver instance is passed; a
            // repeated call with a different filter does not re-register it.
            context.registerReceiver(receiver, filter);
            RECEIVER_LIST.add(receiver);
        }
    }

    /**
     * 移除所有的广播接收器
     *
     * @param context 上下文环境
     */
    public void removeAllBroadcastReceiver(Context context) {
        //遍历副本，因为移除时会修改RECEIVER_LIST
        for (BroadcastReceiver receiver : new ArrayList<>(RECEIVER_LIST)) {
            removeBroadcastReceiver(context, receiver);
        }
    }

    /**
     * 移除指定的广播接收器
     *
     * @param context  上下文环境
     * @param receiver 需要移除的广播接收器
     */
    public void removeBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        try {
            if (receiver != null && RECEIVER_LIST.contains(receiver)) {
                // The receiver leaves the list before it is unregistered, so if unregisterReceiver
                // throws, the error is printed and the receiver still counts as removed.
                RECEIVER_LIST.remove(receiver);
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出程序(关闭所有的Activity和所有的广播接收器)
     *
     * @param context 上下文环境
     */
    public void exit(Context context) {
        // Iterates a copy because removeActivity deletes from ACTIVITY_LIST; activities are
        // finished first, then receivers are unregistered with the given context.
        List<Activity> list = new ArrayList<>(ACTIVITY_LIST);
        for (Activity activity : list) {
            removeActivity(activity);
        }
        removeAllBroadcastReceiver(context);
    }
}

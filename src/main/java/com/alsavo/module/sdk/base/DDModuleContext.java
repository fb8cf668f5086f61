package com.alsavo.module.sdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alsavo.base.utils.DDSafeUtil;
import com.alsavo.base.utils.DDStreamUtil;
import com.alsavo.module.sdk.context.DDContext;
import com.alsavo.module.sdk.module.DDPushMessage;
import com.alsavo.module.sdk.module.DDUser;
import com.alsavo.view.DDPage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块上下文，带默认的空方法
 */
public abstract class DDModuleContext {
	/**
	 * 模块初始化
	 * 
	 * @param context
	 *            应用上下文对象
	 */
	public abstract void init(DDContext context);

	/**
	 * 创建应用
	 * 
	 * @param context
	 *            应用上下文对象
	 */
	public void onAppCreate(DDContext context) {
	}

	/**
	 * 应用销毁
	 * 
	 * @param context
	 *            应用上下文对象
	 */
	public void onAppTerminate(DDContext context) {
	}

	/**
	 * 页面创建
	 * 
	 * @param context
	 *            应用上下文对象
	 * @param page
	 *            页面对象
	 */
	public void onPageCreate(DDContext context, DDPage page) {
	}

	/**
	 * 页面重启
	 * 
	 * @param context
	 *            应用上下文对象
	 * @param page
	 *            页面对象
	 */
	public void onPageRestart(DDContext context, DDPage page) {
	}

	/**
	 * 页面开始
	 * 
	 * @param context
	 *            应用上下文对象
	 * @param page
	 *            页面对象
	 */
	public void onPageStart(DDContext context, DDPage page) {
	}

	/**
	 * 页面暂停
	 * 
	 * @param context
	 *            应用上下文对象
	 * @param page
	 *            页面对象
	 */
	public void onPagePause(DDContext context, DDPage page) {
	}

	/**
	 * 页面恢复
	 * 
	 * @param context
	 *            应用上下文对象
	 * @param page
	 *            页面对象
	 */
	public void onPageResume(DDContext context, DDPage page) {
	}

	/**
	 * 页面停止
	 * 
	 * @param context
	 *            应用上下文对象
	 * @param page
	 *            页面对象
	 */
	public void onPageStop(DDContext context, DDPage page) {
	}

	/**
	 * 页面结束
	 * 
	 * @param context
	 *            应用上下文对象
	 * @param page
	 *            页面对象
	 */
	public void onPageDestroy(DDContext context, DDPage page) {
	}

	/**
	 * 用户登陆
	 * 
	 * @param context
	 *            应用上下文对象
	 * @param user
	 *            用户模块对象
	 */
	public void userLogin(DDContext context, DDUser user) {
	}

	/**
	 * 用户登出
	 * 
	 * @param context
	 *            应用上下文对象
	 * @param user
	 *            用户模块对象
	 */
	public void userLogout(DDContext context, DDUser user) {
	}

	/**
	 * 推送内容
	 * 
	 * @param context
	 *            应用上下文对象
	 * @param message
	 *            推送消息
	 */
	public void onReceivePushMessage(DDContext context, DDPushMessage message) {
	}

	/**
	 * 从raw资源中读取并解密模块配置文件
	 * 
	 * @param context
	 *            安卓上下文
	 * @return 模块配置，读取失败时为null
	 */
	public Map<String, String> getModuleConfig(Context context) {
		Map<String, String> map = null;
		String moudleConfigName = "";
		// The name comes from a reverse lookup in the controller's registry. This returns null
		// until this instance has been registered there.
		String moudleName = DDModuleController.getModuleName(this);
		if (TextUtils.isEmpty(moudleName)) {
			return null;
		}
		// For example, module "news" looks up the raw resource news_config.
		moudleConfigName = moudleName + "_config";
		int resourceId = context.getResources().getIdentifier(moudleConfigName, "raw", context.getPackageName());
		// getIdentifier returns 0 when no raw resource has that name.
		if (resourceId <= 0) {
			return null;
		}
		Resources res = context.getResources();
		InputStream is = res.openRawResource(resourceId);
		String jsonStr = new String(DDSafeUtil.dd(context, DDStreamUtil.readStream(is).getBytes()));
		// An empty decoded string leaves map null, the same as a missing resource.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				map = new HashMap<String, String>();
				Iterator<?> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String itemName = iterator.next().toString();
					// Every top-level value is stored as text. Non-string values are converted to
					// their string form.
					String itemValue = jsonObject.getString(itemName);
					map.put(itemName, itemValue);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed file discards the whole map instead of returning the entries read so
				// far.
				return null;
			}
		}
		return map;
	}

	/**
	 * 获取当前进程名
	 * 
	 * @param context
	 *            安卓上下文
	 * @return 当前进程名，未找到时为null
	 */
	public String getCurProcessName(Context context) {
		// Finds the running process whose pid matches this one. The name differs from the package
		// name in secondary processes declared with android:process.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * 是否是项目包名进程
	 * 
	 * @param context
	 *            安卓上下文
	 * @return 当前进程名与包名相同时为true
	 */
	public boolean isCurPackageProcess(Context context) {
		String packageName = context.getApplicationInfo().packageName;
		String processName = getCurProcessName(context);
		// Calling equals on the package name means a null process name gives false instead of
		// throwing.
		return packageName.equals(processName);
	}
}

/*
 * Loads plugin modules from JSON descriptors in the app's assets and passes app, page, user and
 * push events on to them. One lazily created controller holds the module map, keyed by each
 * descriptor's module name, and one DDContext that is passed to every callback. The static init
 * must run first: until it has, the map is null, so page, user and terminate calls reach no module
 * and receiverMessage returns at once. Each module instance is built by reflection from its
 * descriptor's class name and kept in a DDModule together with that descriptor.
 */
package com.alsavo.module.sdk.base;

import android.content.Context;
import android.text.TextUtils;

import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.module.sdk.context.DDContext;
import com.alsavo.module.sdk.module.DDPushMessage;
import com.alsavo.module.sdk.module.DDUser;
import com.alsavo.view.DDPage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DDModuleController {

	/**
	 * Asset folder scanned by init; every file in it is parsed as a DDModuleConfig JSON
	 * descriptor.
	 */
	private static final String MODULE_PATH = "modules";

	/**
	 * 本地的Module列表
	 */
	public Map<String, DDModule> modules;

	/**
	 * 本地Module上下文，用于触发各种模块动作
	 */
	private DDContext mContext;

	/**
	 * Shared by every static method through get(), which creates it on first use.
	 */
	private static DDModuleController mModuleController;

	/**
	 * Set to true at the end of the first init even when listing the assets failed, so later init
	 * calls never rescan the assets.
	 */
	private boolean isInit;

	private DDModuleController() {
		super();
	}

	private static DDModuleController get() {
		if (mModuleController == null) {
			mModuleController = new DDModuleController();
		}
		return mModuleController;
	}

	public static void init(Context context) {
		DDModuleController controller = get();
		// A repeat call runs init again on the already loaded module contexts with the DDContext
		// stored the first time, not one built from this call's argument.
		if (controller.isInit) {
			// 已初始化过，只重新初始化已加载的模块
			moduleInit(controller.mContext);
			return;
		}
		// The map is created before the assets are listed, so after init it is non-null even if
		// listing throws; it is then just empty.
		controller.modules = new HashMap<String, DDModule>();

		try {
			String[] files = context.getAssets().list(MODULE_PATH);
			DDModuleConfig config;

			// This one DDContext is handed to every module's init and to all later callbacks.
			DDContext ddContext = new DDContext(context);
			controller.mContext = ddContext;

			for (int i = 0; i < files.length; i++) {
				config = null;
				// Each file has its own try, so an unreadable or unparsable descriptor skips only
				// that file and the loop goes on.
				try {
					InputStream is = context.getResources().getAssets().open(MODULE_PATH + "/" + files[i]);
					config = DDJsonUtils.parseBeanFromStream(is, DDModuleConfig.class);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (config != null) {
					init(ddContext, config);
				}
			}

		} catch (IOException e) {
			// A failed listing leaves no modules loaded, yet init still counts as done below.
			e.printStackTrace();
		}
		
		controller.isInit = true;
	}

	/**
	 * 用户登陆
	 * 
	 * @param user
	 *            用户模块对象
	 */
	public static void userLogin(DDUser user) {
		moduleUserLogin(user);
	}

	/**
	 * 用户登出
	 * 
	 * @param user
	 *            用户模块对象
	 */
	public static void userLogout(DDUser user) {
		moduleUserLogout(user);
	}

	/**
	 * 页面创建
	 * 
	 * @param page
	 *            页面对象
	 */
	public static void onCreate(DDPage page) {
		moduleOnCreate(page);
	}

	/**
	 * 页面开始
	 * 
	 * @param page
	 *            页面对象
	 */
	public static void onStart(DDPage page) {
		moduleOnStart(page);
	}

	/**
	 * 页面恢复
	 * 
	 * @param page
	 *            页面对象
	 */
	public static void onResume(DDPage page) {
		moduleOnResume(page);
	}

	/**
	 * 页面重启
	 * 
	 * @param page
	 *            页面对象
	 */
	public static void onRestart(DDPage page) {
		moduleOnRestart(page);
	}

	/**
	 * 页面暂停
	 * 
	 * @param page
	 *            页面对象
	 */
	public static void onPause(DDPage page) {
		moduleOnPause(page);
	}

	/**
	 * 页面停止
	 * 
	 * @param page
	 *            页面对象
	 */
	public static void onStop(DDPage page) {
		moduleOnStop(page);
	}

	/**
	 * 页面销毁
	 * 
	 * @param page
	 *            页面对象
	 */
	public static void onDestroy(DDPage page) {
		moduleOnDestroy(page);
	}

	/**
	 * 应用终结
	 */
	public static void onAppTerminate() {
		moduleOnAppTerminate();
	}

	/**
	 * 获取某个模块的上下文
	 * @param moudleName 模块名
	 * @return 模块上下文，不存在时为null
	 */
	public static DDModuleContext getModuleContext(String moudleName) {
		// Returns null before init, for an unknown name, or when the name is mapped to a null
		// entry.
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		// The map is made by init; before that no module exists.
		if (modules != null && modules.containsKey(moudleName)) {
			DDModule module = modules.get(moudleName);
			if (module != null) {
				return module.getContext();
			}
		}
		return null;
	}

	/**
	 * 获取模块名
	 * @param context 模块上下文
	 * @return 模块名，未找到时为null
	 */
	public static String getModuleName(DDModuleContext context) {
		// Reverse lookup by linear scan with equals on the context instance;
		// DDModuleContext.getModuleConfig uses the result to build the raw resource name, e.g. a
		// module registered as "chat" reads raw "chat_config".
		Map<String, DDModule> modules = get().modules;
		if (modules == null || modules.isEmpty() || context == null) {
			return null;
		}

		for (String key : modules.keySet()) {
			DDModule module = modules.get(key);
			if (module != null && module.getContext() != null && context.equals(module.getContext())) {
				return key;
			}
		}
		return null;
	}

	/**
	 * The class named in the descriptor must extend DDModuleContext and have an accessible
	 * no-argument constructor; otherwise the module is skipped, with reflection errors only
	 * printed.
	 */
	private static void init(DDContext context, DDModuleConfig config) {
		if (config == null) {
			return;
		}

		String classStr = config.getModuleClass();
		if (TextUtils.isEmpty(classStr)) {
			return;
		}

		try {
			Class<?> subClassObject = Class.forName(classStr);
			if (DDModuleContext.class.isAssignableFrom(subClassObject)) {
				DDModuleContext iotaMoudleContext = (DDModuleContext) subClassObject.newInstance();
				if (iotaMoudleContext != null) {
					// init runs before the module is put in the map, so during its init
					// getModuleName returns null for it and getModuleConfig returns null.
					iotaMoudleContext.init(context);
					DDModule module = new DDModule();
					module.setConfig(config);
					// Stored under the descriptor's module name; if two descriptors share a name,
					// the later one replaces the earlier in the map although the earlier one's
					// init has already run.
					module.setContext(iotaMoudleContext);
					get().modules.put(config.getModuleName(), module);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used only by a repeated init; it re-runs init on each registered module and loads nothing
	 * new.
	 */
	private static void moduleInit(DDContext context) {
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		if (modules != null && !modules.isEmpty()) {
			for (String key : modules.keySet()) {
				DDModule module = modules.get(key);
				module.getContext().init(context);
			}
		}
	}

	/**
	 * Each dispatch method has this shape: iterate the HashMap, so modules are called in no set
	 * order, and pass the shared DDContext with the argument; before init the null map makes it a
	 * no-op.
	 */
	private static void moduleOnCreate(DDPage page) {
		ensureInited();
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		if (modules != null && !modules.isEmpty()) {
			for (String key : modules.keySet()) {
				DDModule module = modules.get(key);
				module.getContext().onPageCreate(controller.mContext, page);
			}
		}
	}

	private static void moduleOnStart(DDPage page) {
		ensureInited();
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		if (modules != null && !modules.isEmpty()) {
			for (String key : modules.keySet()) {
				DDModule module = modules.get(key);
				module.getContext().onPageStart(controller.mContext, page);
			}
		}
	}

	private static void moduleOnResume(DDPage page) {
		ensureInited();
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		if (modules != null && !modules.isEmpty()) {
			for (String key : modules.keySet()) {
				DDModule module = modules.get(key);
				module.getContext().onPageResume(controller.mContext, page);
			}
		}
	}

	private static void moduleOnRestart(DDPage page) {
		ensureInited();
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		if (modules != null && !modules.isEmpty()) {
			for (String key : modules.keySet()) {
				DDModule module = modules.get(key);
				module.getContext().onPageRestart(controller.mContext, page);
			}
		}
	}

	private static void moduleOnPause(DDPage page) {
		ensureInited();
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		if (modules != null && !modules.isEmpty()) {
			for (String key : modules.keySet()) {
				DDModule module = modules.get(key);
				module.getContext().onPagePause(controller.mContext, page);
			}
		}
	}

	private static void moduleOnStop(DDPage page) {
		ensureInited();
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		if (modules != null && !modules.isEmpty()) {
			for (String key : modules.keySet()) {
				DDModule module = modules.get(key);
				module.getContext().onPageStop(controller.mContext, page);
			}
		}
	}

	private static void moduleOnDestroy(DDPage page) {
		ensureInited();
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		if (modules != null && !modules.isEmpty()) {
			for (String key : modules.keySet()) {
				DDModule module = modules.get(key);
				module.getContext().onPageDestroy(controller.mContext, page);
			}
		}
	}

	/**
	 * Unlike the page and user dispatchers this one skips ensureInited, which changes nothing
	 * since it only creates the singleton.
	 */
	private static void moduleOnAppTerminate() {
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		if (modules != null && !modules.isEmpty()) {
			for (String key : modules.keySet()) {
				DDModule module = modules.get(key);
				module.getContext().onAppTerminate(controller.mContext);
			}
		}
	}

	private static void moduleUserLogin(DDUser user) {
		ensureInited();
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		if (modules != null && !modules.isEmpty()) {
			for (String key : modules.keySet()) {
				DDModule module = modules.get(key);
				module.getContext().userLogin(controller.mContext, user);
			}
		}
	}

	private static void moduleUserLogout(DDUser user) {
		ensureInited();
		DDModuleController controller = get();
		Map<String, DDModule> modules = controller.modules;
		if (modules != null && !modules.isEmpty()) {
			for (String key : modules.keySet()) {
				DDModule module = modules.get(key);
				module.getContext().userLogout(controller.mContext, user);
			}
		}		
	}

	/**
	 * Only makes sure the singleton exists; it does not load modules, so callbacks made before
	 * init still reach none.
	 */
	private static void ensureInited() {
		get();
	}

	/**
	 * 收到推送消息
	 * 
	 * @param context
	 *            安卓上下文
	 * @param message
	 *            推送消息
	 */
	public static void receiverMessage(Context context, DDPushMessage message) {
		DDModuleController controller = get();
		// Messages that arrive before init are dropped rather than queued.
		if (!controller.isInit) {
			return;
		}
		Map<String, DDModule> modules = controller.modules;
		// modules cannot be null here, because isInit becomes true only after init has created the
		// map.
		if (message == null || TextUtils.isEmpty(message.getModuleName())
				|| modules.isEmpty()) {
			return;
		}

		// 收到消息的时候再去实例化应用上下文
		if (controller.mContext == null) {
			// mContext stays null only if listing the assets threw before it was assigned; this
			// builds one from the receiver's context.
			controller.mContext = new DDContext(context);
		}

		String moduleName = message.getModuleName();
		// 将消息开始转发,只转发给相关模块
		if (modules.containsKey(moduleName)) {
			DDModule module = modules.get(moduleName);
			module.getContext().onReceivePushMessage(controller.mContext, message);
		}
	}
}

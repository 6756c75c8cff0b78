/*
 * A Module subclass that stores settings in the name/value table through dbHelper and fills in
 * defaults when it is constructed. It also checks external storage and creates the FileDirProvider
 * directories. It runs customer logins on a worker thread and reports the outcome to a caller's
 * Handler with message code 5. Other methods fetch update data through a bound ZChatService and
 * clear the cache directory and region preferences.
 */
package com.belnetia.common.modules.system;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import com.belnetia.android.app.BaseActivity;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.handler.db.UserHandler;
import com.belnetia.android.preferences.Preferences;
import com.belnetia.android.service_aidl_beans.User;
import com.belnetia.android.service_aidl_beans.ZChatService;
import com.belnetia.android.views.ViewDownloadLoader;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.modules.Module;
import com.belnetia.common.modules.businessuser.UserModule;
import com.belnetia.common.utils.Global;
import com.belnetia.common.utils.Helpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 系统设置相关的实现
 */
public class SystemModule extends Module {
	public static final String TAG = "SystemModule";

	// 用户登录状态
	private int LOGINSTATE = -1;
	/**
	 * Caches the settings rows. It is reloaded from the table only when null or empty, so a row
	 * added later is not seen while the cache holds entries.
	 */
	private HashMap<String, String> map;

	public SystemModule() {
		// 初始化系统附带参数
		initSettings();
	}

	/**
	 * 判断SDCARD是否已挂载
	 * 
	 * @return
	 */
	public boolean isSDCardMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;

	}

	/**
	 * 计算SDCARD剩余大小
	 * 
	 * @return
	 */
	public long freeSize() {
		File file = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(file.getPath());
		// The cast makes the multiplication long. For example, 1,000,000 blocks × 4096 bytes is
		// about 4.1 billion, which would overflow an int.
		return sf.getAvailableBlocks()
				* ((long) sf.getBlockSize());
	}

	/**
	 * 创建文件系统结构
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean createFS() throws Exception {
		// Returns false and creates nothing when the external storage directory is not writable.
		boolean sdCardExist = false;
		File dir = Environment.getExternalStorageDirectory();

		if (dir.canWrite()) {
			sdCardExist = true;
			ArrayList<File> dirs = new ArrayList<File>();

			// Every declared field is read with get(null) and used as a path. This only works for
			// static fields: an instance field throws NullPointerException, and an inaccessible
			// one throws IllegalAccessException out of this method.
			Field[] fields = FileDirProvider.class.getDeclaredFields();
			for (Field f : fields) {
				dirs.add(new File(f.get(null).toString()));
			}

			for (File subDir : dirs) {
				if (subDir.exists() == false) {
					subDir.mkdirs();
				}
			}
		}

		return sdCardExist;
	}

	/**
	 * 返回所有的设置项
	 * 
	 * @return
	 */
	public HashMap<String, String> getAllSettings() {
		// Column 0 is the name and column 1 the value, in table order. A null cursor returns null
		// but leaves the map empty, so the next call queries again.
		if (map == null || map.size() == 0) {
			map = new HashMap<String, String>();
			Cursor cursor = dbHelper.query(Setting.SQL_QUERY_ALL);
			if (null == cursor)
				return null;

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				map.put(cursor.getString(0), cursor.getString(1));
			}
			if (!cursor.isClosed())
				cursor.close();
		}
		return map;
	}

	/**
	 * 初始化设置项
	 */
	public void initSettings() {
		// Only keys missing from the table are inserted, so values already stored are kept, and
		// the primary key is never hit twice.
		HashMap<String, String> defaultSettings = DefaultSettings.getInstance()
				.defaultSettings();
		Set<String> keys = defaultSettings.keySet();

		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = defaultSettings.get(key);

			List<String> params = new ArrayList<String>();
			if (!isExist(key)) {
				params.add(key);
				params.add(value);

				dbHelper.executeSQL(Setting.SQL_INSERT, params);
			}
		}
	}

	/**
	 * 判断某个设置项是否存在
	 * 
	 * @param key
	 * @return
	 */
	public boolean isExist(String key) {
		boolean exist = false;
		List<String> params = new ArrayList<String>();
		params.add(key);

		// Any row for the key counts as existing; the stored value is not looked at.
		Cursor result = dbHelper.query(Setting.SQL_QUERY, params);
		if (null != result) {
			if (result != null && result.getCount() != 0) {
				exist = true;
			}

			result.close();
		}

		return exist;
	}

	/**
	 * 获取某项具体设置项的值
	 * 
	 * @param key
	 * @return
	 */
	public String getSettings(String key) {
		return getAllSettings().get(key);
	}

	/**
	 * 清除下载任务
	 * 
	 * @param context
	 */
	public void rollback(Context context) {
		ViewDownloadLoader.getInstance().clearDownloadTask();
	}

	/**
	 * 加载登录窗口
	 * 
	 * @param context
	 * @param username
	 * @param password
	 * @param handler
	 */
	public void showCustomerLoginWindow(final Context context,
			final String username, final String password, final Handler handler) {
		// A null or empty result, or one carrying errorMesg, deletes the cached user. Any other
		// result saves the user with status 1. Afterwards a message with what 5 and obj LOGINSTATE
		// goes to the handler, which must be bound to a thread with a running Looper, such as the
		// UI thread.
		new Thread() {
			public void run() {
				User u = new User(username, password, 1);

				Map result = authCustomerUser(context, u);

				// 保存或删除用户缓存
				UserHandler userService = UserHandler.getInstance();

				if (result == null || result.size() == 0
						|| result.get("errorMesg") != null) {
					userService.deleteUser(u);
				} else {
					// 设置客服用户类型
					u.setStatus(1);
					userService.addUser(u);
				}

				if (result != null && result.size() != 0
						&& result.get("errorMesg") == null) {
					// turnToPersonalCenter runs before the message is sent, so the handler finds
					// the globals already set.
					LOGINSTATE = 1;
					// 准备用户登录成功后相关数据
					turnToPersonalCenter(context, u, result);
				} else {
					LOGINSTATE = -1;
				}

				Message msg = handler.obtainMessage();
				msg.obj = LOGINSTATE;
				msg.what = 5;
				handler.sendMessage(msg);
			}
		}.start();

	}

	private Map authCustomerUser(Context context, User user) {
		UserModule userMoudle = (UserModule) LauncherApplication.zchat
				.getModuleManager().getModule(UserModule.class);
		return userMoudle.authCustomer(context, user);
	}

	/**
	 * 登录成功准备数据
	 * 
	 * @param context
	 * @param u
	 * @param result
	 */
	private void turnToPersonalCenter(final Context context, User u, Map result) {
		// 用户信息静态化
		Global.WENDAO_CUSTOMER_USERNAME = u.getUsername();
		Global.WENDAO_CUSTOMER_PASSWORD = u.getPassword();
		Global.WENDAO_CUSTOMER_STATUS = "" + u.getStatus();

		// 保存suc、ip信息
		if (result.get("suc") != null && result.get("ip") != null) {
			Global.WENDAO_CUSTOMER_SUC = result.get("suc").toString();
			Global.WENDAO_CUSTOMER_IP = result.get("ip").toString();
		}

	}

	/**
	 * 检测应用程序更新
	 * 
	 * @param context
	 * @return
	 */
	public List<Map<String, Object>> detectAppUpdate(Context context) {

		// Blocks the calling thread by looping until mService is non-null, so it must not be
		// called on the UI thread. A failing call is printed and leaves the returned list empty.
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		ServiceConnection serviceConn = new MyServiceConnection();
		Intent service = new Intent(context, ZChatService.class);
		context.bindService(service, serviceConn, Context.BIND_AUTO_CREATE);

		// 等待服务绑定；调用失败时不重试
		while (true) {
			if (mService != null) {
				try {
					List<Map<String, Object>> data = mService.detectAppUpdate();
					if (data != null) {
						result.addAll(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mService != null) {
					context.unbindService(serviceConn);
				}

				return result;
			}
		}

	}

	/**
	 * 清除缓存
	 * 
	 * @param context
	 */
	public void clearCache(final Context context) {
		// The progress dialog is shown on the caller's thread. The deletion runs on a worker that
		// prepares its own Looper so it can dismiss the dialog and show a Toast.
		final ProgressDialog progressDialog = Helpers.showProgress(context,
				"清除缓存", "正在清理...", false, false);

		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				File cacheFile = new File(FileDirProvider.CACHE);
				Helpers.deleteDir(cacheFile);
				// Besides the cache directory, the region entries in the shared preferences are
				// cleared.
				Preferences.clearRegionSrc(BaseActivity.mPrefs);
				Looper.prepare();
				progressDialog.dismiss();
				Toast.makeText(context, "清除完毕", Toast.LENGTH_SHORT).show();
				Helpers.quitLooperAfter(3500);
				Looper.loop();
			}
		}.start();

	}

	@Override
	public String toString() {
		return SystemModule.TAG;
	}

}

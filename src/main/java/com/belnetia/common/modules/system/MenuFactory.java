/*
 * Drives the actions behind the numbered entries of a "more" menu panel. Most actions swap the
 * panel's content for an inflated screen, and a back button puts the caller's menu view back.
 * Login and update checks run their blocking work through SystemModule on background threads.
 * Results come back to the UI through Handler messages or a thread-local Looper. A single shared
 * instance keeps loginStatus between calls, so reopening the login screen shows the logged-in
 * panel until the user cancels.
 */
package com.belnetia.common.modules.system;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.android.PreviewActivity;
import com.belnetia.android.R;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.handler.db.UserHandler;
import com.belnetia.android.service_aidl_beans.User;
import com.belnetia.android.service_aidl_beans.ZChatService;
import com.belnetia.android.views.ViewSettingLoader;
import com.belnetia.common.log.Logger;
import com.belnetia.common.utils.Global;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.NotificationKey;
import com.belnetia.common.utils.Resolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能菜单操作
 */
public class MenuFactory {
	/**
	 * Created eagerly, so every caller shares one loginStatus.
	 */
	private static MenuFactory instance = new MenuFactory();
	/**
	 * Set true by a login message whose obj is 1, and false on -1 or on cancel. It decides whether
	 * login() shows the saved-user list, the manual form or the logged-in panel.
	 */
	boolean loginStatus = false;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private MenuFactory() {
	}

	public static MenuFactory getInstance() {
		return instance;
	}

	/**
	 * 更多中功能菜单项动作
	 * 
	 * @param context
	 * @param moreParent
	 * @param moreView
	 * @param pos
	 */
	public void menuAction(Context context, LinearLayout moreParent,
			LinearLayout moreView, int pos) {
		// The position maps 0 to login, 1 to settings (which only clears the cache), 2 to the
		// update check and 3 to the about screen. Any other value does nothing.
		switch (pos) {
		case 0:
			login(context, moreParent, moreView);
			break;
		case 1:
			systemSetting(context);
			break;
		case 2:
			detectAppUpdate(context);
			break;
		case 3:
			aboutUs(context, moreParent, moreView);
			break;
		default:
			break;

		}

	}

	/**
	 * 客户用户登录
	 * 
	 * @param context
	 * @param moreParent
	 * @param moreView
	 */
	public void login(final Context context, final LinearLayout moreParent,
			final LinearLayout moreView) {
		// preView is the logged-in panel. It is swapped into changeContent in place of loginScroll
		// after a successful login and swapped out again on cancel.
		View loginView = View.inflate(context, R.layout.login, null);
		final View preView = View.inflate(context, R.layout.preview, null);
		final EditText userNameEt = (EditText) loginView
				.findViewById(R.id.loginUser_et);
		final EditText passWordEt = (EditText) loginView
				.findViewById(R.id.loginpassword_et);
		RelativeLayout loginTop = (RelativeLayout) loginView
				.findViewById(R.id.login_top);
		// The top bar is 9.3% of the screen height, truncated by the int cast. On a 1280-pixel
		// screen, 1280 × 0.093 = 119.04, which gives 119.
		loginTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				(int) (Resolution.getInstance().getScreenHeight() * 0.093)));

		final RelativeLayout changeContent = (RelativeLayout) loginView
				.findViewById(R.id.login_content);
		final RelativeLayout layout = (RelativeLayout) loginView
				.findViewById(R.id.login_layout);
		final ScrollView loginScroll = (ScrollView) loginView
				.findViewById(R.id.login_scroll);
		final RelativeLayout sucessLayout = (RelativeLayout) loginView
				.findViewById(R.id.sucessLayout);
		final ListView sucessListView = (ListView) loginView
				.findViewById(R.id.sucessListView);
		Button backLogin = (Button) loginView.findViewById(R.id.backLogin);
		RelativeLayout preViewLayout = (RelativeLayout) preView
				.findViewById(R.id.preView);
		final TextView usernameTv = (TextView) preView
				.findViewById(R.id.username_tv);
		Button login = (Button) loginView.findViewById(R.id.login_bt);
		Button cancelBt = (Button) preView.findViewById(R.id.cancelbt);

		ImageButton back = (ImageButton) loginView.findViewById(R.id.login_back);

		// The current menu content is dropped. The back handler restores moreView, so moreView
		// must be the menu the caller wants back.
		moreParent.removeAllViews();
		moreParent.addView(loginView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
		// 返回按钮
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreParent.removeAllViews();

				moreParent.addView(moreView);

			}
		});
		// 获取所有的用户
		final List<User> customers = UserHandler.getInstance()
				.queryCustomerUser();

		// Saved customer users appear as a tap-to-login list only when there is at least one and
		// nobody is logged in yet. Otherwise the manual form stays visible.
		if (customers != null && customers.size() > 0 && !loginStatus) {
			changeContent.setVisibility(View.GONE);
			sucessLayout.setVisibility(View.VISIBLE);

			ArrayList<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();

			for (int i = 0; i < customers.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userName", customers.get(i).getUsername());
				// Each row binds the stored username to R.id.name and the arrow drawable id to
				// R.id.desc, matching the from/to arrays below.
				map.put("desc", R.drawable.arrow);
				userList.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(context, userList,
					R.layout.more_list_item, new String[] { "userName", "desc" },
					new int[] { R.id.name, R.id.desc });
			sucessListView.setAdapter(adapter);

			sucessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {

					// The Handler is built inside the click callback, which runs on the UI thread,
					// so the login thread's message is handled there and can touch the views.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							// what 5 is the code showCustomerLoginWindow sends, with obj carrying
							// LOGINSTATE: 1 for success, -1 for failure.
							switch (msg.what) {

							case 5:
								if (((Integer) msg.obj).intValue() == 1) {
									Toast.makeText(context, "登录成功", 500).show();
									// A login from the saved list must hide that list and bring
									// back the content area before the panel is shown.
									if (changeContent.getVisibility() != View.VISIBLE) {
										changeContent.setVisibility(View.VISIBLE);
										sucessLayout.setVisibility(View.GONE);
									}
									// Reading the global is safe here because turnToPersonalCenter
									// sets it on the login thread before the message is sent.
									usernameTv
											.setText(Global.WENDAO_CUSTOMER_USERNAME);
									changeContent.removeAllViews();
									changeContent.addView(preView);
									loginStatus = true;
								} else if (((Integer) msg.obj).intValue() == -1) {
									Toast.makeText(context, "登录失败", 500).show();
									loginStatus = false;
								}
								break;
							}
						}

					};

					SystemModule system = (SystemModule) LauncherApplication.zchat
							.getModuleManager().getModule(SystemModule.class);
					// The tapped row's index selects the stored username and password from the
					// same customers list that built the adapter.
					system.showCustomerLoginWindow(context, customers.get(
							position).getUsername(), customers.get(position)
							.getPassword(), handler);
				}
			});

			// Leaves the saved-user list for the manual username/password form.
			backLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeContent.removeAllViews();
					changeContent.addView(loginScroll);
					changeContent.setVisibility(View.VISIBLE);
					sucessLayout.setVisibility(View.GONE);

				}
			});

		}

		// A login from an earlier call to this method leaves loginStatus true, so the logged-in
		// panel shows straight away.
		if (loginStatus) {
			changeContent.removeAllViews();
			changeContent.addView(preView);
			usernameTv.setText(Global.WENDAO_CUSTOMER_USERNAME);
		}

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String username = userNameEt.getText().toString();
				final String password = passWordEt.getText().toString();

				// 根据返回码提示用户登录是否成功
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						switch (msg.what) {

						case 5:
							if (((Integer) msg.obj).intValue() == 1) {
								Toast.makeText(context, "登录成功", 500).show();
								changeContent.removeAllViews();
								changeContent.addView(preView);
								// A manual login shows the typed name rather than the global,
								// though both hold the same value after success.
								usernameTv.setText(username);
								loginStatus = true;
							} else if (((Integer) msg.obj).intValue() == -1) {
								Toast.makeText(context, "登录失败", 500).show();
								loginStatus = false;
							}
							break;
						}
					}

				};

				// A blank field stops the login with a toast, and no background thread is started.
				if (username == null || username.equals("") || password == null
						|| password.equals("")) {
					Toast.makeText(context, "用户名或密码不可为空。", 500).show();
				} else {
					SystemModule system = (SystemModule) LauncherApplication.zchat
							.getModuleManager().getModule(SystemModule.class);
					system.showCustomerLoginWindow(context, username, password,
							handler);
				}

			}
		});

		preViewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PreviewActivity.class);
				context.startActivity(intent);

			}
		});

		// Logs out. It resets the flag, the fields and the customer globals, and deletes every
		// saved customer user. The next login() then opens on the empty manual form.
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeContent.removeAllViews();
				changeContent.addView(loginScroll);
				loginStatus = false;
				userNameEt.setText("");
				passWordEt.setText("");
				Global.WENDAO_CUSTOMER_USERNAME = "";
				Global.WENDAO_CUSTOMER_PASSWORD = "";
				Global.WENDAO_CUSTOMER_STATUS = "";
				UserHandler.getInstance().deleteAllCustomerUser();
			}
		});

	}

	/**
	 * 检测应用更新
	 */
	private void detectAppUpdate(final Context context) {
		// The work runs off the UI thread because SystemModule.detectAppUpdate blocks until the
		// service is bound.
		new Thread() {
			public void run() {
				SystemModule systemModule = (SystemModule) LauncherApplication.zchat
						.getModuleManager().getModule(SystemModule.class);
				final List<Map<String, Object>> data = systemModule
						.detectAppUpdate(context);

				// 不是启动应用的情况下
				if (!(context instanceof LauncherApplication)) {
					if (data == null || data.size() == 0) {
						// A Looper is prepared so a Toast can be made on this worker thread.
						// Looper.loop blocks until that looper is quit, which is left to
						// Helpers.quitLooperAfter(3500).
						Looper.prepare();

						if (ViewSettingLoader.DETECT_CLICK_ACTION == 1) {
							Toast.makeText(context, R.string.noAppUpdate, 500)
									.show();
						}
						Logger.debug("应用程序无更新！");
						Helpers.quitLooperAfter(3500);
						Looper.loop();
						return;
					}

					StringBuffer buf = new StringBuffer();
					int tmpVersion = 0;
					// Messages from all items are joined one per line, but tmpVersion is
					// overwritten on each pass, so only the last item's newVersion counts. For
					// items [{newVersion:5}, {}] the result is 0. A non-numeric value makes
					// parseInt throw.
					for (int i = 0; i < data.size(); i++) {
						Map item = data.get(i);
						List<String> messages = (List<String>) item
								.get("messages");

						// 获取更新内容
						if (messages != null) {
							for (String str : messages) {
								buf.append(str + "\n");
							}
						}

						if (item.get("newVersion") != null) {
							tmpVersion = Integer.parseInt(item.get("newVersion")
									.toString());
						} else {
							tmpVersion = 0;
						}
					}

					// A final copy is needed for the anonymous listener below to capture it.
					final int newVersion = tmpVersion;
					Looper.prepare();

					// The first button asks ZChatService to handle the update, passing the
					// APP_UPDATE_NOTICE request code and the version number. The second button
					// only closes the dialog.
					AlertDialog dialog = Helpers.showDialog(context, "应用程序更新提示",
							buf.toString(), new int[] { R.string.updateNow,
									R.string.donotUpdateNow },
							new DialogInterface.OnClickListener[] {
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent appUpdateIntent = new Intent(
													context,
													ZChatService.class);
											appUpdateIntent.putExtra("reqCode",
													NotificationKey.APP_UPDATE_NOTICE);
											appUpdateIntent.putExtra(
													"newVersion", newVersion);
											context.startService(appUpdateIntent);
											return;
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									} });

					Logger.debug("有新版本待更新！");
					// The dialog's thread loops while it shows and ends when it is closed.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							Looper.myLooper().quit();
						}
					});

					Looper.loop();
				}

			}

		}.start();

		// This toast is shown on the caller's thread at once, before the background check
		// finishes, and only when DETECT_CLICK_ACTION is 1.
		if (ViewSettingLoader.DETECT_CLICK_ACTION == 1) {
			Toast.makeText(context, R.string.detectAppUpdate, 500).show();
		}

	}

	/**
	 * 关于我们
	 * 
	 * @param context
	 * @param moreParent
	 * @param moreView
	 */
	private void aboutUs(Context context, final LinearLayout moreParent,
			final LinearLayout moreView) {
		// Follows the same swap-and-restore pattern as login, with a back button that re-adds
		// moreView.
		View aboutUs = View.inflate(context, R.layout.new_aboutus, null);

		moreParent.removeAllViews();
		moreParent.addView(aboutUs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		RelativeLayout aboutTop = (RelativeLayout) aboutUs
				.findViewById(R.id.aboutTop);
		aboutTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				(int) (Resolution.getInstance().getScreenHeight() * 0.093)));

		ImageButton back = (ImageButton) aboutUs.findViewById(R.id.about_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreParent.removeAllViews();
				moreParent.addView(moreView);

			}
		});

	}

	/**
	 * 系统设置
	 * 
	 * @param context
	 */
	private void systemSetting(final Context context) {
		// 清除缓存
		SystemModule systemModule = (SystemModule) LauncherApplication.zchat
				.getModuleManager().getModule(SystemModule.class);
		// Runs on the caller's thread, because clearCache shows a progress dialog before it starts
		// its own worker.
		systemModule.clearCache(context);

	}
}

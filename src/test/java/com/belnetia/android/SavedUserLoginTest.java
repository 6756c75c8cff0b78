package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnetia.android.handler.db.UserHandler;
import com.belnetia.android.service_aidl_beans.User;
import com.belnetia.common.utils.Global;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The enterprise login's saved users: a later 企业用户 lists the users kept by UserHandler for a one-tap login
 * (a saved user the server refuses is dropped); the list's 登录 leads to the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SavedUserLoginTest {

	@Test
	public void savedUsersLogInWithOneTap() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		UserHandler.getInstance().addUser(new User("demo", "demo123", 1));
		UserHandler.getInstance().addUser(new User("old", "gone", 1));
		host.toWelcome();
		host.tap("设置");
		host.settle();
		host.tap("企业用户");
		host.settle();
		assertTrue(host.describe(), host.texts().containsAll(List.of("demo", "old", "登录")));
		assertTrue(!host.texts().contains("用户名"));
		host.tap("登录");
		assertTrue(host.texts().containsAll(List.of("用户名", "密码")));
		AppHost.click(host.current().findViewById(R.id.login_back));
		host.tap("企业用户");
		host.settle();
		host.tap("old");
		assertTrue(host.waitFor(() -> host.newToasts().contains("登录失败"), 10000));
		assertEquals(1, UserHandler.getInstance().queryCustomerUser().size());
		host.tap("demo");
		assertTrue(host.waitFor(() -> host.newToasts().contains("登录成功"), 10000));
		assertTrue(host.texts().containsAll(List.of("版面预览", "demo", "注销")));
		assertEquals("demo", Global.WENDAO_CUSTOMER_USERNAME);
	}
}

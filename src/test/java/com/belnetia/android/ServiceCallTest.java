package com.belnetia.android;

import static org.junit.Assert.assertEquals;

import com.belnetia.android.service_aidl_beans.TestBean;
import com.belnetia.common.modules.test.TestModule;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Service calls: TestModule binds ZChatService and its test() call reads the bundled R.raw.test.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallTest {

	@Test
	public void receiveDataReturnsTheBundledBean() throws Exception {
		AppHost host = new AppHost();
		TestModule module = (TestModule) com.belnetia.android.app.LauncherApplication.zchat
				.getModuleManager().getModule(TestModule.class);
		AtomicReference<Map<String, Object>> data = new AtomicReference<Map<String, Object>>();
		// The module waits for the binding, which the main thread delivers.
		Thread caller = new Thread(() -> data.set(module.receiveData(RuntimeEnvironment
				.getApplication())));
		caller.start();
		host.waitFor(() -> data.get() != null, 10000);
		TestBean bean = (TestBean) data.get().get("test");
		assertEquals(1, bean.getId());
		assertEquals("测试期次", bean.getName());
	}
}

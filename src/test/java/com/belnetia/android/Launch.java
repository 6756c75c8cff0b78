package com.belnetia.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches the app on the host and does -Dtaps (|-separated visible texts, or
 * back), printing each screen and saving its picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

	@Test
	public void launch() throws Exception {
		AppHost.startServer();
		new AppHost().person(System.getProperty("taps", ""));
	}
}

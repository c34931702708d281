/*
 * Robolectric check that starting MainActivity loads the bundled start page into its Cordova web
 * view and registers the Alipay plugin under that name.
 */
package cn.fenlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltetor.alipay.AlipayPlugin;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startLoadsLaunchPageAndRegistersPlugin() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Running the queued main-looper tasks lets the web view's page load happen before its URL
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		SystemWebView webView = activity.findViewById(100);
		String url = shadowOf(webView).getLastLoadedUrl();
		System.out.println("MainActivity loaded " + url);

		assertEquals("https://localhost/index.html", url);
		// open throws IOException if www/index.html is missing from the app's assets, which fails
		// the test.
		activity.getAssets().open("www/index.html").close();
		assertTrue(webView.getCordovaWebView().getPluginManager().getPlugin("Alipay") instanceof AlipayPlugin);
	}

}

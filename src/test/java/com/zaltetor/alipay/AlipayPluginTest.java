/*
 * Robolectric tests that drive AlipayPlugin through execute with a seven-item argument array and
 * capture the message of the result it sends back. They also call the plugin's order and signing
 * helpers with freshly generated RSA keys. Each test starts a new MainActivity and takes the
 * plugin from that activity's plugin manager. The encrypt helper mirrors AESEncrypt.Decrypt, so
 * payloads can be checked in a round trip.
 */
package com.zaltetor.alipay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import cn.fenlavio.app.MainActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlipayPluginTest {

	/**
	 * Its 32 ASCII characters make the 32-byte key that both encrypt and AESEncrypt.Decrypt use.
	 */
	private static final String AES_KEY = "PLACEHOLDER_AES_KEY_32_BYTES_XXX";

	private static final String NOTIFY_URL = "https://localhost/notify";

	private AlipayPlugin plugin;

	@Before
	public void startApp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SystemWebView webView = activity.findViewById(100);
		plugin = (AlipayPlugin) webView.getCordovaWebView().getPluginManager().getPlugin("Alipay");
	}

	private String execute(String action, String totalFee, String payInfo, String sign) {
		// A one-element array lets the anonymous callback store the message, and answer stays null
		// if execute never sends a result.
		final String[] answer = new String[1];
		CallbackContext callback = new CallbackContext("Alipay1", null) {
			@Override
			public void sendPluginResult(PluginResult result) {
				answer[0] = result.getStrMessage();
			}
		};
		// Only the fourth to sixth items (fee, payInfo, sign) change between tests. The others
		// match the getOrderInfo call in signedOrderVerifiesUntilChanged, and execute's own return
		// value is ignored.
		plugin.execute(action, new JSONArray(Arrays.asList("1001", "donation", "thanks", totalFee, payInfo, sign, NOTIFY_URL)), callback);
		return answer[0];
	}

	private static KeyPair rsaKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// 1024-bit keys are enough for the sign-and-verify round trips these tests perform.
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	private static String base64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	private static byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void payRefusesAmountsOutOfRangeOrMissing() {
		// Both 0 and 10001 get the range message, while an empty fee gets the general failure
		// message instead.
		assertEquals("请输入捐款金额的合理范围。", execute("pay", "0", "", ""));
		assertEquals("请输入捐款金额的合理范围。", execute("pay", "10001", "", ""));
		assertEquals("支付不成功！", execute("pay", "", "", ""));
	}

	@Test
	public void payRefusesPayInfoSignedWithAnotherKey() throws Exception {
		String payInfo = base64(encrypt("PARTNER,SELLER,KEY"));
		// Because the key pair is new, this signature cannot match the public key the plugin
		// checks against, so the plugin answers with its unsafe-environment message.
		String sign = SignUtils.sign(payInfo, base64(rsaKeyPair().getPrivate().getEncoded()));
		assertEquals("支付环境不安全", execute("pay", "100", payInfo, sign));
	}

	@Test
	public void otherActionIsInvalid() {
		assertEquals("Invalid Action", execute("refund", "100", "", ""));
	}

	@Test
	public void signedOrderVerifiesUntilChanged() throws Exception {
		KeyPair keys = rsaKeyPair();
		String publicKey = base64(keys.getPublic().getEncoded());
		String order = plugin.getOrderInfo("1001", "donation", "thanks", "100", NOTIFY_URL, "2088000000000000", "seller@localhost");
		String sign = plugin.sign(base64(keys.getPrivate().getEncoded()), order);

		assertTrue(SignUtils.doCheck(order, sign, publicKey));
		// Changing only the fee inside the order string, from 100 to 1, makes the same signature
		// fail, which shows that the fee is covered by it.
		assertFalse(SignUtils.doCheck(order.replace("total_fee=\"100\"", "total_fee=\"1\""), sign, publicKey));
	}

	@Test
	public void decryptGivesBackPayInfo() throws Exception {
		byte[] payInfo = "PARTNER,SELLER,KEY".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(payInfo, AESEncrypt.Decrypt(encrypt("PARTNER,SELLER,KEY"), AES_KEY));
	}

	@Test
	public void sdkVersionIsShownInToast() {
		plugin.getSDKVersion();
		// The toast must show exactly the version string that PayTask reports.
		assertEquals(new PayTask(null).getVersion(), ShadowToast.getTextOfLatestToast());
	}

}

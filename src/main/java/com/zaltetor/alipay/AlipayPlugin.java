/*
 * Cordova plugin that turns a JavaScript "pay" call into an Alipay payment. execute checks the
 * amount, verifies a signature over the encrypted pay info and decrypts it into partner, seller
 * and signing key. It then builds the order with getOrderInfo, signs it with sign, appends
 * getSignType and passes the result to PayTask on a worker thread. Every failure ends in
 * callbackContext.error.
 */
package com.zaltetor.alipay;

import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class AlipayPlugin extends CordovaPlugin{
	public static final String TAG = "alipay-sdk";

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;
	
	@Override
	public boolean execute(final String action, JSONArray args,
			final CallbackContext callbackContext) {
		boolean result = false;
		// Any action other than "pay" is rejected, and any exception in the pay branch reports a
		// generic failure.
		if(action.equals("pay")) {
			try {
				String out_trade_no = args.optString(0);
				String subject = args.optString(1);
				String body = args.optString(2);
				String total_fee = args.optString(3);
				String pay_infox = args.optString(4);
				String sign = args.optString(5);
				String url = args.optString(6);
				// The amount must be a whole number from 1 to 10000: "0" is refused, while "12.5"
				// throws and lands in the catch.
				if(Integer.parseInt(total_fee)<1 || Integer.parseInt(total_fee)>10000){
					callbackContext.error("请输入捐款金额的合理范围。");
				}else{
				
					String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVuSuI4umtdA+FzmD7XVwoTfJNrb5KgwLyp+Ho7hatptjudgSkkvBR0vr9cveX4JvK+1zICY6BsfIHIt33z6rQDs37e21OheBzWvZCyXBQEhW9H5JOimEUXdvLIehcI8DcCVMWaLXzc+zWU61o9ev35LR/tpARShp8K+P8/2i16QIDAQAB";
					// The signature is checked over the still-encrypted Base64 pay info, before
					// anything is decrypted.
					boolean verify = SignUtils.doCheck(pay_infox, sign, pubKey);
					if(verify){
						byte[] encodedPayInfo = Base64.decode(pay_infox, Base64.DEFAULT); 
						byte[] decodedPayInfo = AESEncrypt.Decrypt(encodedPayInfo, "PLACEHOLDER_AES_KEY_32_BYTES_XXX");
						String payInfoText = new String(decodedPayInfo,"UTF-8");
						String[] payinfoArray = payInfoText.split(",");
						// The decrypted text must split into exactly three fields; an extra comma
						// in any of them yields more parts and the incomplete-info error.
						if(payinfoArray.length==3){
							String PARTNER = payinfoArray[0];
							String SELLER = payinfoArray[1];
							String RSA_PRIVATE = payinfoArray[2];
							
							final String orderInfo = getOrderInfo(out_trade_no, subject, body, total_fee, url, PARTNER, SELLER);
							String orderSign = sign(RSA_PRIVATE, orderInfo);
							try {
								// URL-encodes the Base64 signature so that +, / and = survive
								// inside the order string.
								orderSign = URLEncoder.encode(orderSign, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
		
							final String payInfo = orderInfo + "&sign=\"" + orderSign + "\"&"
									+ getSignType();
							final String return_out_trade_no = "out_trade_no=\""+out_trade_no+"\"";
							// PayTask.pay blocks until payment finishes, so it runs on its own
							// thread and execute returns true at once; the callback later gets,
							// e.g., R::out_trade_no="A1".
							Runnable payRunnable = new Runnable() {
		
								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(cordova.getActivity());
									// 调用支付接口，获取支付结果
									String result = alipay.pay(payInfo);
		
									callbackContext.success(result+"::"+return_out_trade_no);
									Log.i(TAG, "result = " + result);
								}
							};
		
							Thread payThread = new Thread(payRunnable);
							payThread.start();
							result = true;
						}else{
							callbackContext.error("支付信息不完整");
						}
					}
					else {
						callbackContext.error("支付环境不安全");
					}
				}
			} catch (Exception e) {
				callbackContext.error("支付不成功！");
				Log.i(TAG, e.toString());
			}
		}else{
			result = false;
			callbackContext.error("Invalid Action");
		}
		
		return result;
	}

	
	/**
	 * Creates a PayTask only to read its version and show it as a short toast.
	 */
	public void getSDKVersion() {
		PayTask payTask = new PayTask(cordova.getActivity());
		String version = payTask.getVersion();
		Toast.makeText(cordova.getActivity(), version, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds key="value" pairs joined by &, e.g. partner="P"&seller_id="S"&…, then adds the fixed
	 * service, charset, one-minute timeout and return fields; values are inserted unescaped.
	 */
	public String getOrderInfo(String out_trade_no,String subject,String body, String price,
			String url,String PARTNER,String SELLER) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + url
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"1m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";


		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String RSA_PRIVATE, String content) {
		// SignUtils.sign takes the content first and the key second, the reverse of this method's
		// parameters.
		return SignUtils.sign(content, RSA_PRIVATE);

	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

}

/*
 * Runs on PackageInstallReceiver's scheduler thread after an offered app is installed. It blocks
 * until the app is opened and kept open long enough, reports the open, then posts an activation
 * request to the proxy server. Depending on the outcome it posts a success, verification-failure
 * or server-error task to the UI thread. Results go through runOnUiThread, so the context must be
 * an Activity.
 */
package com.eldato.offersdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.eldato.offersdk.android.data.DeviceInfo;
import com.eldato.offersdk.android.data.IntHolder;
import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.download.ReportScheduler;
import com.eldato.offersdk.android.log.AdLogger;
import com.eldato.offersdk.android.util.Constants;

import com.eldato.offersdk.android.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * context and offer are package-private because the success and error toast tasks read them
 * directly.
 */
final class ActivationTask implements Runnable{
	private PackageInstallReceiver receiver;
	private String packageName;
	Context context;
	OfferInfo offer;
	
	public ActivationTask(PackageInstallReceiver packageInstallReceiver, String packageName, Context context, OfferInfo offer) {
		this.receiver = packageInstallReceiver;
		this.packageName = packageName;
		this.context = context;
		this.offer = offer;
	}

	@Override
	public final void run() {
		try {
			// This may block indefinitely, since the wait has no timeout. When it returns false,
			// the run ends without contacting the server.
			boolean isActive = receiver.waitForPackageForeground(packageName, context, offer);
			
			if (isActive) {
				ReportScheduler.reportOpen(offer);
				
				AdLogger.write("用户完成激活条件,等待服务器验证" + packageName);
				
			// DeviceInfo is initialised on demand with the app key saved in the shared
			// preferences, or an empty key if none is stored.
			if (!DeviceInfo.getInstance().isInitialized()) {
				SharedPreferences preferences = context.getSharedPreferences(Constants.jifenConfigName, Context.MODE_PRIVATE);
				DeviceInfo.getInstance().init(context, preferences.getString(Constants.appKeyName, ""));
			}		
			
			// This local offer shadows the field and is looked up again by package name. A missing
			// pending entry throws NullPointerException, which the catch below turns into the
			// server-error toast.
			OfferInfo offer = AdConfig.pendingMap.get(packageName).getOfferInfo();
			String offerId = null;
			if (offer != null) {
				offerId = offer.getOfferId();
			}
			
			// The code is only set from the response body, and only when the HTTP status is 200.
			IntHolder codeHolder = new IntHolder();
			
			JSONObject content = new JSONObject();
			JSONObject api = new JSONObject();
			api.put(Constants.paramAction, Constants.actionActivate);
			api.put(Constants.paramDeviceId, DeviceInfo.getInstance().getDeviceId());
			api.put(Constants.paramMac, DeviceInfo.getInstance().getMacAddress());
			api.put(Constants.paramOfferId, offerId);
			api.put(Constants.paramAppId, DeviceInfo.getInstance().getAppKey());
			api.put(Constants.paramToken, Utils.generateToken());
			api.put(Constants.paramServerTime, String.valueOf(AdConfig.serverTime));
			content.put("api", api);
			
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair(Constants.paramData, content.toString()));			
			
			// This value is derived from the exact data string sent above, so the payload must not
			// change after this line.
			String timeString = Utils.hashPrefix(content.toString());
			formparams.add(new BasicNameValuePair(Constants.paramTime, timeString));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			HttpPost httpPost = new HttpPost(Constants.proxyUrl);
			httpPost.setEntity(entity);
			
			String result = "";
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is  = response.getEntity().getContent();
				// The body is read as gzip. A body that is not gzip, is not JSON, or lacks "code"
				// or "result" throws, and so lands in the server-error branch.
				result = Utils.gunzipToString(is);
				
				JSONObject jsonObject = new JSONObject(result);
				codeHolder.setValue(jsonObject.getInt("code"));
				jsonObject.getString("result");
			}
			client.getConnectionManager().shutdown();
			
			// Success depends on the code in the JSON body, not the HTTP status; any other code,
			// including a non-200 HTTP status, shows the verification-failure toast.
			if (codeHolder.getValue() == 200) {
				AdLogger.write("服务器验证成功" + packageName);
				((Activity) this.context).runOnUiThread(new ActivationSuccessTask(this));
			}else{
				AdLogger.write("服务器验证失败" + packageName);
				((Activity) this.context).runOnUiThread(new ServerVerifyFailTask(this));
			}
			}
		} catch (Throwable t) {
			// Every Throwable, from the HTTP call, parsing or the lookups, is reported as a server
			// error on the UI thread.
			AdLogger.write("服务器异常" + packageName);
			((Activity) this.context).runOnUiThread(new ServerErrorTask(this));
			t.printStackTrace();
		}
	}
}

/*
 * Talks to the offer server and handles the files behind offers. requestOffers posts a JSON
 * request, unzips the reply and hands it to parseOfferResponse, which fills AdConfig globals and
 * builds the OfferInfo list; it then caches each offer's icon with downloadFile under the md5 of
 * its URL, the same name parseOfferResponse put in iconPath. Helpers cover the download limit,
 * installed-package checks, APK install, UTC+8 timestamps and slide-in animations. Results are
 * shared through static AdConfig fields.
 */
package com.eldato.offersdk.android.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.log.AdLogger;
import com.eldato.offersdk.android.data.DeviceInfo;
import com.eldato.offersdk.android.data.OfferInfo;
import com.eldato.offersdk.android.data.PageState;
import com.eldato.offersdk.android.util.Constants;

import com.eldato.offersdk.android.util.UptimeCounter;
import com.eldato.offersdk.android.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferClient {

	/**
	 * Holds the last animation built by createSlideAnimation, which returns it again for an
	 * unknown direction.
	 */
	private Animation animation;

	/*
	 * 请求广告offers
	 */
	public static PageState requestOffers(Context context, int offset, int limit) {
		try {
			// DeviceInfo must be initialised before its id, MAC and app key are read; the key
			// comes from the SDK's private preferences, empty if never saved.
			if (!DeviceInfo.getInstance().isInitialized()) {
				SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.jifenConfigName, Context.MODE_PRIVATE);
				String appkey = sharedPreferences.getString(Constants.appKeyName, "");
				DeviceInfo.getInstance().init(context, appkey);
			}
			PageState offerInfo = new PageState();
			JSONObject requestJsonObject = new JSONObject();
			JSONObject apiJsonObject = new JSONObject();
			apiJsonObject.put(Constants.paramAction, Constants.actionList);
			apiJsonObject.put(Constants.paramDeviceId, DeviceInfo.getInstance().getDeviceId());
			apiJsonObject.put(Constants.paramMac, DeviceInfo.getInstance().getMacAddress());
			apiJsonObject.put(Constants.paramStart, String.valueOf(offset));
			apiJsonObject.put(Constants.paramLimit, String.valueOf(limit));
			apiJsonObject.put(Constants.paramAppId, DeviceInfo.getInstance().getAppKey());
			apiJsonObject.put(Constants.paramDeviceId, DeviceInfo.getInstance().getDeviceId());
			requestJsonObject.put("api", apiJsonObject);
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters.add(new BasicNameValuePair("data", requestJsonObject.toString()));
			// The hash of the exact JSON text is sent alongside it, so both must be built from the
			// same string.
			String time = Utils.hashPrefix(requestJsonObject.toString());

			urlParameters.add(new BasicNameValuePair(Constants.paramTime, time));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(urlParameters, "UTF-8");
			HttpPost httpPost = new HttpPost(Constants.proxyUrl);
			httpPost.setEntity(formEntity);
			long start = Calendar.getInstance().getTimeInMillis();
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpPost);
			AdLogger.write("http excution time: " + (Calendar.getInstance().getTimeInMillis() - start) + "ms");
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				start = Calendar.getInstance().getTimeInMillis();
				String jsonData = Utils.gunzipToString(entity.getContent());
				AdLogger.write("ungzip excution time: " + (Calendar.getInstance().getTimeInMillis() - start) + "ms");
				// A non-200 status skips parsing and returns the empty PageState created above; a
				// closed-service reply makes parseOfferResponse return null.
				offerInfo = parseOfferResponse(context, jsonData);
				if (offerInfo != null) {
					offerInfo.setFinished(true);
				}
				if (offerInfo != null && offerInfo.getItems() != null) {
					start = Calendar.getInstance().getTimeInMillis();
					for (OfferInfo item : (List<OfferInfo>) offerInfo.getItems()) {
						// Same name as the iconPath set in parseOfferResponse, so views can load
						// the icon from disk.
						String filename = md5(item.getIconUrl()) + ".png";
						downloadFile(filename, item.getIconUrl());
					}
					AdLogger.write("downaload icon execution time: " + (Calendar.getInstance().getTimeInMillis() - start) + "ms");
				}
			}
			client.getConnectionManager().shutdown();
			return offerInfo;
		} catch (Throwable t) {
			// Any failure, checked or not, reaches the caller unwrapped.
			throw sneakyThrow(t);
		}
	}

	/**
	 * 返回东八区的当前时间(yyMMddHHmmss)，本地时间与服务器时间相差过大时改用服务器时间加偏移
	 * 
	 * @param intervalSeconds 偏移秒数
	 */
	public static String currentTimestamp(int intervalSeconds) {
		// Shifting the instant by the local offset and then by eight hours makes SimpleDateFormat,
		// which prints in the local zone, show UTC+8 wall-clock time.
		Calendar now = Calendar.getInstance();
		int zoneOffset = now.get(Calendar.ZONE_OFFSET);
		int dstOffset = now.get(Calendar.DST_OFFSET);
		now.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		now.add(Calendar.MILLISECOND, 8 * 60 * 60 * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		long currentTime = now.getTimeInMillis();
		// 本地时区与东八区之差，服务器时间是不带时区的毫秒数
		long shift = 8 * 60 * 60 * 1000 - (zoneOffset + dstOffset);
		// The server time is used only when it is known and drifts from the local clock by more
		// than AdConfig.cacheDuration; it is then advanced by intervalSeconds and shifted the same
		// way.
		if (AdConfig.serverTime > 0 && Math.abs(now.getTimeInMillis() - shift - AdConfig.serverTime * 1000) > AdConfig.cacheDuration) {
			currentTime = AdConfig.serverTime * 1000 + intervalSeconds * 1000 + shift;

		}
		Date date = new Date(currentTime);
		return sdf.format(date);

	}

	public static String md5(String data) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(data.getBytes());
			for (int i = 0; i < digest.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) keeps the last two, giving
				// zero-padded output: byte 0x0a becomes 266, then "10a", then "0a".
				result += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void installApk(Context context, String filename) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file is looked up under Constants.sdkDirectory, and the system installer is opened
		// on it through an ACTION_VIEW intent.
		File file = new File(Constants.sdkDirectory + filename);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void downloadFile(String filename, String url) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			File file = new File(Constants.iconDirectory + filename);
			// An existing file is treated as a complete cached copy and not fetched again.
			if (file.exists()) {
				return;
			}
			URL myFileUrl = null;
			myFileUrl = new URL(url);
			URLConnection conn = null;
			conn = myFileUrl.openConnection();
			conn.connect();
			is = conn.getInputStream();

			if (is == null) {
				throw new RuntimeException("stream is null");
			} else {
				File directory = new File(Constants.iconDirectory);
				if (!directory.exists()) {
					directory.mkdirs();
				}
				fos = new FileOutputStream(Constants.iconDirectory + filename);
				byte buf[] = new byte[1024];

				while (true) {
					// 循环读取
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					fos.write(buf, 0, numread);
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so callers never learn that the icon is missing.
			Log.e("tag", "error: " + e.getMessage(), e);
			// 下载中断时删除不完整的图标，下次重新下载
			new File(Constants.iconDirectory + filename).delete();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断下载数是否超过最大下载数
	 */
	public static boolean isDownloadLimitReached() {
		// Counts only entries in the downloading state; paused, failed and finished ones do not
		// count, so the result turns true at three active downloads.
		int count = 0;
		Iterator<Integer> iterator = AdConfig.flagMap.values().iterator();
		while (iterator.hasNext()) {
			Integer flag = iterator.next();
			if (flag == Constants.stateDownloading) {
				count++;
			}
		}
		return count >= 3;
	}

	/**
	 * Linear, case-insensitive match against the list the caller fetched once.
	 */
	public static boolean isPackageInstalled(String pckName, List<PackageInfo> list) {
		for (PackageInfo pinfo : list) {
			if (pinfo.packageName.equalsIgnoreCase(pckName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A ratio of zero or less keeps the base size: 320 with ratio 1.5 gives 480, with 0 it stays
	 * 320.
	 */
	private static int scaledWidth(int baseSize, double ratio) {
		return ratio > 0 ? (int) (baseSize * ratio) : baseSize;
	}

	public static PageState parseOfferResponse(Context context, String offerResponse) throws JSONException {
		AdLogger.write("json response: " + offerResponse);
		PageState result = new PageState();
		JSONObject jsonObject = new JSONObject(offerResponse);
		// A code other than 200 is only logged; parsing goes on, and getJSONObject below throws if
		// result is not an object.
		int code = jsonObject.getInt("code");
		if (code != 200) {
			Log.e(Constants.versionLabel, jsonObject.getString("result"));
		}
		JSONObject jsonResult = jsonObject.getJSONObject("result");
		AdConfig.currency = jsonResult.getString("currency");
		AdConfig.isTest = jsonResult.getInt("is_test");
		AdConfig.scoreRatio = jsonResult.getDouble("multiple");
		AdConfig.serverTime = jsonResult.getLong("server_time");
		AdConfig.title = jsonResult.getString("list_title");
		AdConfig.adIntervalSeconds = jsonResult.getInt("interval");
		// The ttl arrives in seconds and is stored in milliseconds.
		AdConfig.listTtl = jsonResult.getInt("ttl") * 1000;
		AdConfig.developerId = jsonResult.getInt("dev_id");
		UptimeCounter.getInstance().resetCount(0);
		int isClosed = jsonResult.getInt("is_closed");
		// A closed service sets AdConfig.disabled and returns null before any offers are read.
		if (isClosed == 1) {
			AdConfig.disabled = true;
			return null;
		} else {
			AdConfig.disabled = false;
			JSONObject paginationObject = jsonResult.getJSONObject("pagination");
			result.setPageCount(paginationObject.getInt("total"));
			JSONArray jsonArray = jsonResult.getJSONArray("offers");
			List<OfferInfo> arrayList = new ArrayList<OfferInfo>();
			// An empty offers array marks the page finished; requestOffers also marks any non-null
			// result finished.
			if (jsonArray == null || jsonArray.length() == 0) {
				result.setFinished(true);
			}
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String packagename = object.getString("package_name");
				boolean isPckInstalled = isPackageInstalled(packagename, packageInfos);
				// Installed packages are skipped here, and DownloadQueue filters again when the
				// list is stored.
				if (!isPckInstalled) {
					OfferInfo offerInfo = new OfferInfo();
					String url = object.getString("url");
					offerInfo.setDownloadUrl(url);
					String name = object.getString("description");
					offerInfo.setSummary(name);
					String icon = object.getString("icon");
					offerInfo.setIconUrl(icon);
					String id = object.getString("id");
					offerInfo.setOfferId(id);
					String package_name = object.getString("package_name");
					offerInfo.setPackageName(package_name);
					String price = object.getString("price");
					offerInfo.setPrice(price);
					String size = object.getString("size");
					offerInfo.setSize(Long.valueOf(size));
					String data_size = object.getString("data_size");
					offerInfo.setDataSize(Long.valueOf(data_size));
					String title = object.getString("title");
					offerInfo.setTitle(title);
					String iconPath = Constants.iconDirectory + md5(object.getString("icon")) + ".png";
					offerInfo.setIconPath(iconPath);
					String adv_id = object.getString("adv_id");
					offerInfo.setAdvId(adv_id);
					String active_term = object.getString("active_term");
					String active_delay = object.getString("active_delay");
					double score = AdConfig.scoreRatio;
					// price must parse as an integer; with price "10" and multiple 1.5 the reward
					// is 15 followed by the currency text.
					int multiScore = (int) (score * Integer.valueOf(price));
					String string = multiScore + AdConfig.currency;
					// Brackets become angle brackets so the server's term text renders as HTML in
					// the offer dialog, with %gold% and %time% filled in.
					String description = active_term.replace('[', '<').replace(']', '>').replace("%gold%", string).replace("%time%", active_delay);
					offerInfo.setDescription(description);
					int delaySeconds = Integer.valueOf(active_delay);
					offerInfo.setActiveDelay(delaySeconds);
					arrayList.add(offerInfo);
				}
			}
			result.setItems(arrayList);
			// Only the interval is persisted; the other AdConfig values live in memory until the
			// next response.
			SharedPreferences.Editor edit = context.getSharedPreferences(Constants.jifenConfigName, Context.MODE_PRIVATE).edit();
			edit.putInt(Constants.intervalKey, AdConfig.adIntervalSeconds);
			edit.commit();
			return result;
		}
	}

	/**
	 * Direction 1 starts one scaled width to the right and 2 to the left, both sliding to x=0 over
	 * 800 ms; any other direction builds nothing new.
	 */
	public final Animation createSlideAnimation(int direction, double ratio) {
		switch (direction) {
			case 1:
				animation = new TranslateAnimation(scaledWidth(320, ratio), 0.0F, 0.0F, 0.0F);
				animation.setDuration(800L);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			case 2:
				animation = new TranslateAnimation(-scaledWidth(320, ratio), 0.0F, 0.0F, 0.0F);
				animation.setDuration(800L);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			default:
				break;
		}
		return animation;
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic types are erased, so this cast is never checked and the checked exception is
		// thrown as is; the RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}

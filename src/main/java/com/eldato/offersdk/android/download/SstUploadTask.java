/*
 * Sends stored SST records to Constants.proxyUrl in batches of 50 as a form POST whose data field
 * carries JSON and whose time field is Utils.hashPrefix of that JSON. With a context the request
 * also carries an api block of device fields and a 200 response is passed to
 * OfferClient.parseOfferResponse; without one only the records are sent and a 200 alone counts as
 * success. Records are deleted batch by batch only after a successful send.
 */
package com.eldato.offersdk.android.download;

import android.content.Context;

import com.eldato.offersdk.android.log.AdLogger;
import com.eldato.offersdk.android.db.SstStore;
import com.eldato.offersdk.android.data.DeviceInfo;
import com.eldato.offersdk.android.data.OfferBatch;
import com.eldato.offersdk.android.util.Constants;
import com.eldato.offersdk.android.util.CrashReporter;
import com.eldato.offersdk.android.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class SstUploadTask implements Runnable {

	private Context context;
	
	SstUploadTask(Context context){
		this.context = context;
	}
	
	@Override
	public void run() {
		AdLogger.write("开始发送sst...");
		long startTime = Calendar.getInstance().getTimeInMillis();
		try {
			// The count is fixed here, so records stored while the upload runs wait for a later
			// task.
			int count = SstStore.getInstance().countRecords();
			AdLogger.write("###sst count: " + count);
			int index = 0;
			// The loop runs once per 50 counted records, rounded up, e.g. 120 records give passes
			// at index 0, 50 and 100; index advances even when a batch fails.
			if (count > 0) {
				do {
					boolean success = false;
					OfferBatch batch = SstStore.getInstance().loadBatch(50);
					if (context != null){
						JSONArray jsonList = batch.getItems();
						JSONObject all = new JSONObject();
			    		JSONObject api = new JSONObject();
			    		api.put(Constants.paramAction, Constants.actionList);
			    		api.put(Constants.paramDeviceId, DeviceInfo.getInstance().getDeviceId());
			    		api.put(Constants.paramMac, DeviceInfo.getInstance().getMacAddress());
			    		api.put(Constants.paramStart, 0);
			    		api.put(Constants.paramLimit, 0);
			    		api.put(Constants.paramAppId, DeviceInfo.getInstance().getAppKey());
			    		api.put(Constants.paramDeviceId, DeviceInfo.getInstance().getDeviceId());
			    		all.put("sst", jsonList);
			    		all.put("api", api);
			    		
			    		List content = new ArrayList();
			    		content.add(new BasicNameValuePair("data", all.toString()));
			    		String time = Utils.hashPrefix(all.toString());
						content.add(new BasicNameValuePair(
								Constants.paramTime, time));
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
								content, "UTF-8");
						HttpPost method = new HttpPost(Constants.proxyUrl);
						method.setEntity(entity);
			    		DefaultHttpClient client = new DefaultHttpClient();
			    		HttpResponse response = client.execute(method);
						if (response.getStatusLine().getStatusCode() == 200){
							// Success is set only after parsing returns, so a parse error throws
							// to the outer catch and the batch stays stored.
							OfferClient.parseOfferResponse(context,
									Utils.gunzipToString(response.getEntity().getContent()));
							success = true;
						}
						client.getConnectionManager().shutdown();
					}
					// A separate check rather than else; the first block never changes context, so
					// exactly one of the two runs.
					if (context == null){
						JSONArray jsonList = batch.getItems();
						JSONObject all = new JSONObject();
						all.put("sst", jsonList);
						List contents = new ArrayList();
						contents.add(new BasicNameValuePair("data", all
								.toString()));

						String time = Utils.hashPrefix(all.toString());
						contents.add(new BasicNameValuePair(
								Constants.paramTime, time));
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
								contents, "UTF-8");
						HttpPost method = new HttpPost(Constants.proxyUrl);
						method.setEntity(entity);
						DefaultHttpClient client = new DefaultHttpClient();
						HttpResponse response = client.execute(method);
						// Here no response body is read, only the status.
						success = response.getStatusLine().getStatusCode() == 200;
						client.getConnectionManager().shutdown();
					}
					if (success) {
						AdLogger.write("###第" + index
								+ "次sst数据发送, count: "
								+ batch.getItems().length());
						// Deletion happens only on success; a failed batch stays stored and is
						// read again by the next loadBatch.
						SstStore.getInstance().deleteUpToId(batch.getLastId());
						AdLogger.write("###第" + index
								+ "次sst数据发送, LastSSTId: "
								+ batch.getLastId());
					}
					index = index + 50;
				} while (index < count);
			}
			long endTime = Calendar.getInstance().getTimeInMillis();
			AdLogger.write(count + "条sst发送完毕, 耗时: " + (endTime - startTime) + "ms");
		} catch (Throwable e) {
			// Any failure, including network errors, ends the whole loop; batches sent before it
			// stay deleted and the rest wait for the next upload.
			e.printStackTrace();
			CrashReporter.reportError("post sst failed", e);
		}
	}

}

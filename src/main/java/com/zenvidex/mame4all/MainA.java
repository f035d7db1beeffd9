/*
 * Gates entry to the MAME4all activity using a stored launch counter and an offer-wall point
 * balance. onCreate initializes the offer manager. onResume reads the counter through
 * SettingIsFirst, then either forwards to MAME4all and finishes, or checks points and shows a
 * dialog leading to the offer wall. onDestroy releases the manager.
 */
package com.zenvidex.mame4all;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.eldato.offersdk.android.EldatoOfferManager;

public class MainA extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EldatoOfferManager.init(this,"zenvidexmame4all0000000000000000");
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.v("enc", "onresume");
		MobclickAgent.onResume(this);
		Log.v("enc", "SettingIsFirst.getInstance(this).getCishu():" + SettingIsFirst.getInstance(MainA.this).getCishu());
		// Launches are free until the counter reaches 2; after that enough points are required
		if (SettingIsFirst.getInstance(MainA.this).getCishu() != 2) {
			startActivity(new Intent(MainA.this, MAME4all.class));
            SettingIsFirst.getInstance(MainA.this).setCishu();
			finish();
			Log.v("enc", "diyici");
		}else{
			Log.v("enc", "busshidiyici");

			Log.v("enc", "EldatoOfferManager.getPoints():" + EldatoOfferManager.getPoints());
			// Returning from the offer wall resumes this activity, so the balance is checked again
			// each time.
			if(EldatoOfferManager.getPoints()>20){
				Log.v("enc", "yijingjihuo");
				startActivity(new Intent(MainA.this, MAME4all.class));
				finish();
			}else{
				dialogShowzhuamao();
				Log.v("enc", "meiyoujihuo");
			}
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("enc", "onrestart");
	}

	@Override
	public void onDestroy() {
		// Pairs with the init call in onCreate.
		EldatoOfferManager.release();
		super.onDestroy();
	}

	private void showToast(String tip) {
		Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
	}

	void skipActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// Extras are attached only when a bundle is given, and this activity closes after starting
		// the target.
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for request code 1111 closes this activity; results for other codes are
		// ignored.
		if (1111 == requestCode) {
			finish();
		}
	}




	private void dialogShowzhuamao()
	{
		AlertDialog.Builder abBuilder = new AlertDialog.Builder(this);
		abBuilder.setTitle("提示");
		abBuilder.setMessage("试用期已过，如果您想继续，只需10积分就可以永久玩，谢谢您对该游戏的支持！");
		// This is the dialog's only button: it opens the offer wall, and the following onResume
		// rechecks the balance.
		abBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EldatoOfferManager.showEldatoOffer(MainA.this);
			}
		});
		Dialog dialog = abBuilder.create();
		dialog.show();
	}

}

// Stand-in for the game screen (the emulator engine is not part of this project).
package com.zenvidex.mame4all;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the game screen: the emulator engine is not part of this project, so this
 * activity only shows its name.
 */
public class MAME4all extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText("MAME4all");
		setContentView(name);
	}
}

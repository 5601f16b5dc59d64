/*
 * Shows a help screen by inflating activity_localhelp into the inherited rl_body container. It
 * also reveals the right-hand title area, sets a fixed title and wires the back button to close
 * the screen.
 */
package com.taltalor.robot.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;

public class LocalHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with no parent, so its root layout params are dropped and
		// MATCH_PARENT params are supplied on addView. rl_body must already exist once
		// super.onCreate returns.
		View contentView = getLayoutInflater().inflate(R.layout.activity_localhelp, null);
		RelativeLayout layoutBody = (RelativeLayout) this.findViewById(R.id.rl_body);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutBody.addView(contentView, params);
		findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
		findViewById(R.id.img_right).setVisibility(View.VISIBLE);
		setTitleName();
	}
		
	
	private void setTitleName() {
		((TextView) findViewById(R.id.text_title)).setText("法律智能服务");
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalHelpActivity.this.finish();
				// Runs after finish to play the left-to-right exit transition.
				leftToRight();
			}
		});
	}
	

	@Override
	protected void receivedMsg(String message) {
	}
}

/*
 * Shows the about screen: the app version, an update marker driven by Api.isUpdata, and rows that
 * open the market listing, two WebActivity pages or the upgrade URL. All clicks, including the
 * header back button, go through the one onClick switch.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.UIUtil;

public class About extends BaseActivity implements OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        View[] views =UIUtil.getHeadButtons(this, getString(R.string.about_title), false, true, false, false);
        ImageView leftButton = (ImageView) views[0];
        leftButton.setImageResource(R.drawable.back);
        leftButton.setOnClickListener(this);
        TextView version=(TextView) findViewById(R.id.version);
        version.setText("V "+MApplication.getInstance().getVersion());
        findViewById(R.id.grade).setOnClickListener(this);
        findViewById(R.id.presentation).setOnClickListener(this);
        findViewById(R.id.updata).setOnClickListener(this);
        findViewById(R.id.clause).setOnClickListener(this);
        ImageView updata_flag=(ImageView) findViewById(R.id.updata_flag);
        // The marker and the updata click both use Api.isUpdata, so the row leads to a download
        // only when the marker is shown.
        if(Api.isUpdata())
        		updata_flag.setVisibility(View.VISIBLE);
        else
        	updata_flag.setVisibility(View.GONE);
    }

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.grade:
				// Opens the market listing for this package name. If no app handles the market
				// scheme, startActivity throws, and the catch shows the goto_market message
				// instead of crashing.
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getPackageName()));
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					MApplication.getInstance().showMsg(getString(R.string.goto_market));
				}
			break;
		case R.id.presentation:
			intent=new Intent(this,WebActivity.class);
			// The flag extra selects the WebActivity page: 2 is used here for the presentation row
			// and 1 for the clause row. This row uses UIUtil's animated start, while the clause
			// row uses a plain startActivity.
			intent.putExtra("flag", 2);
			UIUtil.startActivityForAnim(this, intent);
			break;
		case R.id.updata:
			if(Api.isUpdata()){
				LoginResponse loginResponse=MApplication.getInstance().getLoginResponse();
				intent=new Intent();
				// The upgrade URL comes from the login response held by MApplication and is opened
				// with an ACTION_VIEW intent.
				Uri url=Uri.parse(loginResponse.getData().getUpgrade().getUrl());
				intent=new Intent(Intent.ACTION_VIEW,url);
				startActivity(intent);
			}else
				MApplication.getInstance().showMsg(getString(R.string.no_new));
			break;
		case R.id.clause:
			intent=new Intent(this,WebActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.left_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}

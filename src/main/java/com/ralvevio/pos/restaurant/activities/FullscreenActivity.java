/*
 * Shows a full-screen launch screen and, when started in loading mode, opens LoginPage after six
 * seconds. onCreate applies the saved language, picks the orientation from the screen size, fills
 * in the version label and loads a raw video, which onResume prepares and starts only when the
 * server_url resource is blank. A non-blank server_url swaps the splash image and video for a text
 * and version panel on black. StartAnimations schedules the hand-off in the shared timer field,
 * onStop cancels it, and onRestart schedules a fresh one.
 */
package com.ralvevio.pos.restaurant.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.DimensionActivity;
import com.ralvevio.pos.restaurant.display.DisplayMessage;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FullscreenActivity extends DimensionActivity {
	/**
	 * Intent extra read in onCreate; when the extra is absent, loading mode is assumed.
	 */
	public static String INTENT_KEY_IS_LOADING = "loading";

	private SharedPreferences preferences;
	DisplayMessage screen;
	UserSessionManager userSessionManager;

	ImageView splash;
	TextView tv_splash, tv_bottom_app_name;
	private RelativeLayout lin_lay;
	private LinearLayout linear_version_info;
	boolean isLoading = true;
	TextView versionid;
	Timer timer;
	PackageInfo pInfo;
	private ScalableVideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		screen = new DisplayMessage(this, this, getApplication());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Runs before setContentView so the layout inflates with strings in the saved language,
		// falling back to the default_selected_language resource.
		setLocale(preferences.getString(getString(R.string.app_language), getString(R.string.default_selected_language)));
		userSessionManager = new UserSessionManager(this);

		boolean isTabOrPhone, canWriteSettings = true;
		
		// diagonalInches and isAsTablet come from DimensionActivity; a screen of 6.5 inches or
		// more, the configured model name, or the tablet check each select sensor-driven
		// landscape, otherwise portrait is locked.
		isTabOrPhone = diagonalInches >= 6.5
				|| Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model))
				|| isAsTablet();

		if (isTabOrPhone) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_fullscreen);
		lin_lay = (RelativeLayout) findViewById(R.id.lin_lay);
		linear_version_info = (LinearLayout) findViewById(R.id.linear_version_info);
		splash = (ImageView) findViewById(R.id.splash);
		tv_splash = (TextView) findViewById(R.id.tv_splash);
		tv_splash.setVisibility(View.GONE);

		tv_bottom_app_name = (TextView)findViewById(R.id.tv_bottom_app_name);

		// False means the screen was opened outside the launch flow, so no timer is started and
		// the back button works.
		isLoading = getIntent().getBooleanExtra(INTENT_KEY_IS_LOADING, true);
		versionid = (TextView) findViewById(R.id.versionid);

		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The finally block reads pInfo even when the lookup above threw.
			String version_name = pInfo.versionName;
			userSessionManager.setAppVersion(version_name);
			versionid.setText(getString(R.string.version)+ userSessionManager.getAppVersion());
		}

		if (isLoading) {
			StartAnimations();
		}

		videoView = (ScalableVideoView) findViewById(R.id.videoView);
		try {
			videoView.setRawData(R.raw.fullhd);
			videoView.setScalableType(ScalableType.CENTER_CROP);
			videoView.invalidate();
		} catch (IOException ioe) {
			Log.d("Video", ioe.getMessage());
			ioe.printStackTrace();
		}		

		// Any non-blank server_url, after trimming, switches to the text and version panel and
		// hides the video.
		if(!getResources().getString(R.string.server_url).trim().equals("")) {
			splash.setVisibility(View.GONE);
			tv_splash.setVisibility(View.VISIBLE);
			tv_bottom_app_name.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);

			linear_version_info.setVisibility(View.VISIBLE);
			lin_lay.setBackgroundColor(Color.BLACK);
		}

		// Below Android M the canWrite check does not exist, so the flag keeps its initial true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWriteSettings = Settings.System.canWrite(this);
		}

		if(canWriteSettings){
			// Setting this to 0 turns off auto-rotation for the whole device, not just this app.
			Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		}
	}

	public void setLocale(String lang) {
		Locale myLocale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);

	}

	@Override
	protected void onResume(){
		super.onResume();
		hidebar();
		// Same test as in onCreate, inverted, so the video is only prepared and played when it is
		// visible.
		if(getResources().getString(R.string.server_url).trim().equals("")) {
			try {
				videoView.prepare(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						videoView.start();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling stops a pending hand-off from opening LoginPage after the user has left;
		// clearing the field lets onRestart schedule a new timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isLoading) {
			StartAnimations();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	private void StartAnimations() {

		// The task runs on the Timer's own thread, so the UI work is posted with runOnUiThread;
		// finish removes this screen so back from LoginPage does not return here.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						screen.ShowMessage(userSessionManager.getHotelName());
						Intent i = new Intent(getApplicationContext(), LoginPage.class);
						startActivity(i);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						finish();
					}
				});
			}
		}, 6000);
	}

	@Override
	public void onBackPressed() {
		// While loading, back presses are ignored so the countdown cannot be skipped.
		if (!isLoading) {
			super.onBackPressed();
		}
	}

	@Override
	public void hidebar() {
		// Applies a raw system UI flag value; called from onResume so the setting is reapplied
		// each time the screen returns.
		getWindow().getDecorView().setSystemUiVisibility(5634);
	}
}

/*
 * Plays a recorded video file whose path arrives as the "videoPath" intent extra, then lets the
 * user pass that same path to one of several share targets. startActivity builds that intent.
 * onCreate and onConfigurationChanged both inflate the layout and call doLayout, which binds the
 * views, loads the file, sizes the player from the display and wires up the media controller and
 * completion listener. The play overlay image and the video trade places: starting playback hides
 * the overlay and completion shows it again. The pause, destroy and resume hooks stop and release
 * the player and reapply the window mode.
 */
package com.privirix.qcsdk.share.screen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.privirix.qcsdk.share.QCSharePlatform;
import com.privirix.qcsdk.share.R;
import com.privirix.qcsdk.share.data.DouYinShareInfo;
import com.privirix.qcsdk.share.data.KuaishouShareInfo;
import com.privirix.qcsdk.share.data.QQShareInfo;
import com.privirix.qcsdk.share.data.QzoneShareInfo;
import com.privirix.qcsdk.share.data.WXShareInfo;
import com.privirix.qcsdk.share.data.WeiboShareInfo;
import com.privirix.qcsdk.share.data.XhsShareInfo;
import com.privirix.qcsdk.share.misc.CommonUtil;
import com.privirix.qcsdk.share.screen.CaptureScreenUtils;

import java.io.File;

public class QCShareVideoScreenActivity extends Activity {
	private ImageView image_to_play;
	private VideoView videoView;
	private String videoPath;
	private final static String TAG = QCShareVideoScreenActivity.class.getSimpleName();

	private void doLayout() {
		videoView = findViewById(R.id.video_view);
		image_to_play = findViewById(R.id.image_to_play);

		Intent intent = getIntent();
		// The path is kept in a field because every share handler reads it, so doLayout must run
		// before any of them; it expects the extra that startActivity puts on the intent.
		videoPath = intent.getStringExtra("videoPath");

		File file = new File(videoPath);

		// A missing file only produces a toast: the player gets no source, but sizing and listener
		// setup below still run.
		if (file.exists()) {
			videoView.setVideoPath(file.getAbsolutePath());
		} else {
			Toast.makeText(QCShareVideoScreenActivity.this, "要播放的视频文件不存在", Toast.LENGTH_SHORT).show();
		}

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();

		Display display = windowManager.getDefaultDisplay();
		// getRealMetrics exists from API 17 and reports the full display including system bar
		// areas; older devices fall back to getMetrics, which reports the app's usable area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealMetrics(outMetrics);
		} else {
			display.getMetrics(outMetrics);
		}
		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

		// Portrait uses 70% of each side, and landscape or a square screen uses 65%: a 1080×2340
		// portrait display gives 756×1638, and a 2340×1080 landscape one gives 1521×702.
		layoutParams.width = (int) (width * (width < height ? 0.7 : 0.65));
		layoutParams.height = (int) (height * (width < height ? 0.7 : 0.65));
		videoView.setLayoutParams(layoutParams);
		videoView.seekTo(1);

		MediaController mediaController = new MediaController(this);

		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Showing the overlay again lets the user restart playback through
				// onClickPlayVideo.
				Toast.makeText(QCShareVideoScreenActivity.this, "该视频播放完毕！", Toast.LENGTH_SHORT).show();
				image_to_play.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Sets the "videoPath" extra that doLayout reads, so callers should open this screen through
	 * this helper.
	 */
	public static void startActivity(Activity activity, String videoPath) {
		Intent intent = new Intent(activity, QCShareVideoScreenActivity.class);
		intent.putExtra("videoPath", videoPath);
		activity.startActivity(intent);
	}

	public void onClickBackButton(View view) {
		finish();
	}

	public void onClickPlayVideo(View view) {
		videoView.setFocusable(true);
		videoView.start();
		image_to_play.setVisibility(View.GONE);
	}

	public void onClickShareBilibil(View view) {
	}
	
	/**
	 * Each share handler below creates its target's info object, gives it the current videoPath
	 * and hands it to the QCSharePlatform singleton; they differ only in the info class.
	 */
	public void onClickShareDouyino(View view) {
		DouYinShareInfo info = new DouYinShareInfo();
		info.setVideoPath(videoPath);
		QCSharePlatform.getInstance().shareSingleImage(this, info);
	}
	
	public void onClickShareKuaishou(View view) {
		KuaishouShareInfo info = new KuaishouShareInfo();
		info.setVideoPath(videoPath);
		QCSharePlatform.getInstance().shareSingleImage(this, info);
	}

	public void onClickShareQQ(View view) {
		QQShareInfo info = new QQShareInfo();
		info.setVideoPath(videoPath);
		QCSharePlatform.getInstance().shareSingleImage(this, info);
	}

	public void onClickShareQzone(View view) {
		QzoneShareInfo info = new QzoneShareInfo();
		info.setVideoPath(videoPath);
		QCSharePlatform.getInstance().shareSingleImage(this, info);
	}

	public void onClickShareWeibo(View view) {
		WeiboShareInfo info = new WeiboShareInfo();
		info.setVideoPath(videoPath);
		QCSharePlatform.getInstance().shareSingleImage(this, info);
	}

	public void onClickShareWx(View view) {
		WXShareInfo info = new WXShareInfo();
		// The two WeChat handlers both use WXShareInfo and differ only in the type constant passed
		// to setWxType.
		info.setWxType(WXShareInfo.WX_HY);
		info.setVideoPath(videoPath);
		QCSharePlatform.getInstance().shareSingleImage(this, info);
	}

	public void onClickShareWxCircle(View view) {
		WXShareInfo info = new WXShareInfo();
		info.setWxType(WXShareInfo.WX_PYQ);
		info.setVideoPath(videoPath);
		QCSharePlatform.getInstance().shareSingleImage(this, info);
	}

	public void onClickShareXhs(View view) {
		XhsShareInfo info =new XhsShareInfo();
		info.setVideoPath(videoPath);
		QCSharePlatform.getInstance().shareSingleImage(this, info);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Re-inflating replaces every view, so doLayout must run again to rebind the fields,
		// reload the file and recompute the size from the new display metrics; the playback
		// position is not carried over.
		setContentView(R.layout.qcshare_sdk_video_screen_activity);
		doLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qcshare_sdk_video_screen_activity);
		doLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the start and end values held by the CaptureScreenUtils singleton once this
		// screen is destroyed.
		CaptureScreenUtils.instance().screenVideoStart = null;
		CaptureScreenUtils.instance().screenVideoEnd = null;
		if (videoView != null) {
			if (videoView.isPlaying())
				videoView.stopPlayback();

			// suspend runs whether or not the video was playing, after the stop that happens only
			// for active playback.
			videoView.suspend();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			videoView.stopPlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not just on first creation.
		CommonUtil.fullScreenMode(this);
		CommonUtil.adjustCutout(this);
	}
}

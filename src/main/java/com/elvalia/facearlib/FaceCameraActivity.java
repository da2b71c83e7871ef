/*
 * Runs the face-camera screen: a horizontal strip of mask styles, a tracker fragment showing the
 * camera preview, and controls for photos, 15-second videos, saving, sharing and exiting. Start-up
 * is a chain: once the preview container is first laid out, it is sized to the renderer's aspect
 * ratio and the tracker fragment is created. Camera and then storage permission are checked next,
 * and only then does setupMasks copy the bundled masks and add the tracker. A style can be chosen
 * by snapping the strip, by the tracker's previous/next callbacks or from the mask menu; each path
 * ends in loadStyle, which parses the style's mask.json into Sticker frame sequences and starts a
 * 33 ms draw loop on loopHandler. The style index used throughout is the strip position minus the
 * two padding items at its start, and captures record their file in mediaPath for the save
 * fragment.
 */
package com.elvalia.facearlib;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.bugsnag.android.Bugsnag;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elvalia.ads.AdmobNativeAdHelper;
import com.elvalia.util.ConnectionUtils;
import com.elvalia.facearlib.gl.UlsRenderer;
import com.elvalia.facearlib.masktryon.MaskTryOnListener;
import com.elvalia.facearlib.masktryon.PictureListener;
import com.elvalia.facearlib.masktryon.TrackerFragment;
import com.elvalia.facearlib.snap.SnapHelperWrapper;
import com.elvalia.facearlib.utils.ChangeLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mask.EffectAndFilterAdapter;
import mask.EffectAndFilterItemView;
import mask.ImageUtils;
import mask.MaskController;
import mask.MaskOnlineFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the MaskTryOnListener that the tracker
 * fragment is given when it is created on first layout.
 */
public class FaceCameraActivity extends FragmentActivity implements View.OnClickListener, MaskTryOnListener {
	// 贴纸资源根目录
	public static String baseDir;
	Context appContext;
	// 人脸形状与缩放
	float[][] faceShapes;
	float faceScale;
	// 视频时长限制
	Runnable progressTicker;
	// 页面风格列表
	RecyclerView stylesRecycler;
	// 滚动帮助类
	SnapHelper snapHelper;
	// 拍照按钮
	Button captureButton;
	// 切换拍照与录像模式的按钮
	ImageButton recordButton;
	// 视频路径
	String videoDir;
	// 图片路径
	String photoDir;
	// 下载提示view
	LinearLayout promptLayout;
	//资源管理
	AssetManager assetManager;
	// 录像显示进度条
	CircleProgressView progressView;

	int screenWidth;
	// 当前选中样式
	int styleIndex = 0;
	// 正在录像
	boolean recording = false;
	// 当前处于拍照模式
	boolean photoMode = true;
	// 用于统计
	FirebaseAnalytics analytics;
	// 页面样式偏移量
	int styleOffset = 2;
	// UI线程
	final Handler mainHandler = new Handler();
	// 保存图片或录像的路径
	public String mediaPath = "";

	/**
	 * The most recent save fragment; onBackPressed removes it while it is visible.
	 */
	Fragment saveFragment;

	private TrackerFragment trackerFragment;
	// 追踪画面的边距
	int marginX;
	int marginY;

	/**
	 * Face and scene stickers of the loaded style, in draw-slot order; mouthStickers holds at most
	 * one sticker, drawn in the slot after them.
	 */
	List<Sticker> stickers;
	List<Sticker> mouthStickers;
	/**
	 * True while a continuous mouth animation is playing, so the loop keeps drawing it after the
	 * mouth closes.
	 */
	boolean mouthContinuous;

	// 应用根目录
	private String appDir;

	// 选项item navigation item
	private ArrayList<EffectAndFilterItemView> effectItems = new ArrayList<EffectAndFilterItemView>();

	// top controller
	MaskController maskMenu;

	// 开关贴纸item
	EffectAndFilterAdapter maskAdapter;

	InterstitialAd interstitialAd;

	/**
	 * Seed for effectItems: two empty padding entries at each end, plus a "none" entry with an
	 * empty label, so an empty label means no mask. With 31 entries there are 27 selectable
	 * styles, indexes 0 to 26.
	 */
	public final StyleItem[] styleItems = {
			new StyleItem(R.drawable.empty, ""),
			new StyleItem(R.drawable.empty, ""),
			new StyleItem(R.drawable.none, ""),
			new StyleItem(R.drawable.dog, "dog"),
			new StyleItem(R.drawable.polkadog, "polkadog"),
			new StyleItem(R.drawable.icecream, "aicecream"),
			new StyleItem(R.drawable.mermaid, "amermaid"),
			new StyleItem(R.drawable.angel, "angel"),
			new StyleItem(R.drawable.blinking_stars, "blinking_stars"),
			new StyleItem(R.drawable.butterfly, "butterfly"),
			new StyleItem(R.drawable.cat, "cat"),
			new StyleItem(R.drawable.dalmatian, "dalmatian"),
			new StyleItem(R.drawable.deer, "deer"),
			new StyleItem(R.drawable.flamengo, "flamengo"),
			new StyleItem(R.drawable.floral_mouse, "floral_mouse"),
			new StyleItem(R.drawable.flower, "flower"),
			new StyleItem(R.drawable.flower_cat, "flower_cat"),
			new StyleItem(R.drawable.flower_deer, "flower_deer"),
			new StyleItem(R.drawable.flower_glass, "flower_glass"),
			new StyleItem(R.drawable.fox, "fox"),
			new StyleItem(R.drawable.glitter_cat, "glitter_cat"),
			new StyleItem(R.drawable.glitter_deer, "glitter_deer"),
			new StyleItem(R.drawable.glitter_mouse, "glitter_mouse"),
			new StyleItem(R.drawable.mice, "mice"),
			new StyleItem(R.drawable.rabbit, "rabbit"),
			new StyleItem(R.drawable.rainbow_bunny, "rainbow_bunny"),
			new StyleItem(R.drawable.rainbow_ribbon, "rainbow_ribbon"),
			new StyleItem(R.drawable.rose, "rose"),
			new StyleItem(R.drawable.yellow_glitter, "yellow_glitter"),
			new StyleItem(R.drawable.empty, ""),
			new StyleItem(R.drawable.empty, ""),};

	/**
	 * Runs the sticker loop; loadStyle and onDestroy remove all its callbacks, so a new loop never
	 * runs beside an old one.
	 */
	public final ActivityHandler loopHandler = new ActivityHandler(this);

	/**
	 * Pairs a thumbnail drawable with the label that names the style's folder under masks_v3.
	 */
	private class StyleItem {
		int resourceId;
		String label;

		StyleItem(int resourceId, String label) {
			this.resourceId = resourceId;
			this.label = label;
		}
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Shows the change-log dialog only when ChangeLog reports a new version.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ChangeLog cl = new ChangeLog(this);
		// 显示新版本信息
		if (cl.isNewVersion()) {
			cl.createDialog().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();

		setContentView(R.layout.activity_face_camera);
		// 初始化崩溃汇报
		Bugsnag.init(this);
		// 屏幕不闪屏且不灭屏
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		appContext = getApplicationContext();

		// 统计
		analytics = FirebaseAnalytics.getInstance(this);
		// Created up front because toggleRecording shows it when a recording stops, and finishTask
		// cancels it.
		progressDialog = new ProgressDialog(this);
		// One strip item per style entry, in the same order, so list positions match styleItems
		// indexes until masks are inserted or removed.
		for (int i = 0; i < styleItems.length; i++) {
			EffectAndFilterItemView item = new EffectAndFilterItemView(appContext, screenWidth);
			item.iconResId = styleItems[i].resourceId;
			item.setLabel(styleItems[i].label);
			effectItems.add(item);
		}

		// Loads the FFmpeg binary once at start; convertToPngSequence later runs commands on the
		// same shared instance. A device without support is ignored here.
		FFmpeg mFfmpeg = FFmpeg.getInstance(appContext);
		try {
			mFfmpeg.loadBinary(null);
		} catch (FFmpegNotSupportedException e) {
			// Handle if FFmpeg is not supported by device
		}

		// Photos go straight into the app directory and videos into a Videos subfolder under it;
		// baseDir uses the same app directory as the mask root.
		appDir = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory);
		videoDir = appDir + getString(R.string.folder) + "Videos" + File.separator;
		photoDir = appDir;
		baseDir = appDir;

		findViewById(R.id.switch_camera).setOnClickListener(this);

		// 初始化视频时长进度条
		progressView = (CircleProgressView) findViewById(R.id.progressview);
		// Checks once a second: when a recording's progress reaches 100, it resets the ring and
		// stops the recording; otherwise it re-posts itself. The ring is animated to 101 over 15
		// s, so 100 is passed after about 14.85 s and the recording ends on the next tick.
		progressTicker = new Runnable() {
			@Override
			public void run() {
				if (recording && ((int) progressView.getCurrentValue()) >= 100) {
					progressView.setValue(0);
					toggleRecording();
				} else {
					mainHandler.postDelayed(this, 1000);
				}
			}
		};
		// 适配屏幕并初始化
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		captureButton = (Button) findViewById(R.id.toggleCapture_button);
		// The shutter is a square one fifth of the screen width, for example 216 px on a 1080 px
		// screen; the adapter is given the same size.
		int captureButtonWidthAndHeight = screenWidth / 5;
		FrameLayout.LayoutParams captureButtonParams = new FrameLayout.LayoutParams(captureButtonWidthAndHeight, captureButtonWidthAndHeight, Gravity.CENTER);
		captureButton.setLayoutParams(captureButtonParams);
		recordButton = (ImageButton) findViewById(R.id.toggleRecording_button);

		promptLayout = (LinearLayout) findViewById(R.id.activity_prompt_layout);

		// Horizontal layout manager whose smooth scrolls use a slower custom speed.
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
			@Override
			public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
				LinearSmoothScroller smoothScroller = new LinearSmoothScroller(appContext) {
					// 设置滚动速度
					@Override
					protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
						// Milliseconds per pixel: at 480 dpi this is 0.3125 ms, so a 1000 px
						// scroll takes about 312 ms.
						return 150f / displayMetrics.densityDpi;
					}
				};
				smoothScroller.setTargetPosition(position);
				startSmoothScroll(smoothScroller);
			}

			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		};
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		stylesRecycler = (RecyclerView) findViewById(R.id.recycler_styles);
		stylesRecycler.setLayoutManager(layoutManager);
		maskAdapter = new EffectAndFilterAdapter(effectItems, captureButtonWidthAndHeight);
		// Tapping a strip item only scrolls the strip; this listener does not load a style itself.
		maskAdapter.setSelectionListener(new EffectAndFilterAdapter.EffectSelectListener() {
			@Override
			public void onEffectSelected(int position) {
				scrollToStyle(position);
			}
		});
		// Built before the adapter is attached; the controller receives the same adapter and the
		// same effectItems list, and edits them.
		initMaskMenu();
		stylesRecycler.setAdapter(maskAdapter);
		// Snapping aligns an item to the start, and the style is the item two places after it.
		// styleIndex therefore takes the snapped position, which matches loadStyle's index + 2.
		snapHelper = new SnapHelperWrapper(Gravity.START, true, new SnapHelperWrapper.OnSnapPositionListener() {
			@Override
			public void onSnapPosition(int position) {
				styleOffset = position + 2;
				styleIndex = position;
				try {
					loadStyle(styleIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		snapHelper.attachToRecyclerView(stylesRecycler);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final FrameLayout container = (FrameLayout) findViewById(R.id.container);
		// Sizes the preview once the container has real dimensions, then starts the permission
		// chain.
		container.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removed first so that the layout caused by setLayoutParams below does
						// not run this again and create a second tracker fragment.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						int containerWidth = container.getMeasuredWidth();
						int containerHeight = container.getMeasuredHeight();
						// Aspect ratio of the renderer image, height over width.
						float containerScale = (float) UlsRenderer.imageHeight / (float) UlsRenderer.imageWidth;
						int trackerWidth;
						int trackerHeight;
						// Fits the tracker so it covers the whole container: match the width if
						// the scaled height would be taller, else match the height. Example: a
						// 1080 x 1920 container with ratio 4/3 gives 1080 x 4/3 = 1440, which is
						// not above 1920, so height is 1920, width is 1440, marginX is -180 and
						// marginY is 0, cropping 180 px on each side.
						if (containerHeight < (float) containerWidth * containerScale) {
							trackerWidth = containerWidth;
							// Dividing by 2 and multiplying by 2 rounds down to an even size; for
							// example 1441 becomes 1440.
							trackerHeight = (int) (trackerWidth * containerScale) / 2 * 2;
						} else {
							trackerHeight = containerHeight;
							trackerWidth = (int) (trackerHeight / containerScale) / 2 * 2;
						}
						marginX = (containerWidth - trackerWidth) / 2;
						marginY = (containerHeight - trackerHeight) / 2;
						RelativeLayout.LayoutParams trackerParams = new RelativeLayout.LayoutParams(trackerWidth, trackerHeight);
						trackerParams.setMargins(marginX, marginY, marginX, marginY);
						container.setLayoutParams(trackerParams);

						// The fragment receives the margins; it is added to the container later,
						// in setupMasks, once permissions are granted.
						trackerFragment = TrackerFragment.newInstance(getString(R.string.key), marginX, marginY);

						trackerFragment.setListener(FaceCameraActivity.this);
						trackerFragment.setTrackingEnabled(true);
						// 创建活动成功检查权限
						checkCameraPermission();
					}
				});


		exitScreen = findViewById(R.id.layout_admob_native_exit);
		findViewById(R.id.exit_screen_ok).setOnClickListener(this);
		findViewById(R.id.exit_screen_cancel).setOnClickListener(this);

		// Ads are set up only when neither check disables them. The interstitial also needs the
		// showInterstitialAds resource, and the native helper fills the exit screen's ad
		// container.
		if (!ConnectionUtils.adsDisabled && !ConnectionUtils.isAdsDisabled(this)) {
			if (getResources().getBoolean(R.bool.showInterstitialAds)) {
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}
			nativeAd = new AdmobNativeAdHelper(this, R.string.admob_native_advanced_ad_id_face, R.id.exit_nativeAdContainer, R.layout.admob_native_ad_app_install_front, R.layout.admob_native_ad_content_front, false, Color.BLACK);
		}
	}

	/**
	 * Deletes children before their directory, because File.delete does not remove a non-empty
	 * directory; a missing path or a failed delete is ignored.
	 */
	void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}



	/**
	 * Start of the permission chain: camera (request 1), then storage (request 2), then
	 * setupMasks. A rationale dialog is shown only for camera, and only when the platform asks for
	 * one.
	 */
	public void checkCameraPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				showPermissionRationale(getString(R.string.prompt_permission_camera_storage), Manifest.permission.CAMERA, 1);
			} else {
				requestPermission(Manifest.permission.CAMERA, 1);
			}
		} else {
			checkStoragePermission();
		}
	}

	/**
	 * If storage is already granted, this goes straight to setupMasks; otherwise
	 * onRequestPermissionsResult continues with request code 2.
	 */
	public void checkStoragePermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
		} else {
			setupMasks();
		}
	}

	/**
	 * The microphone is needed only for video, so it is checked when switching capture mode;
	 * request code 0 resumes in toggleCaptureMode.
	 */
	public void checkAudioPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			requestPermission(Manifest.permission.RECORD_AUDIO, 0);
		} else {
			toggleCaptureMode();
		}
	}

	/**
	 * Runs once camera and storage are granted. It deletes an older internal masks folder, starts
	 * the background copy of the bundled masks into baseDir, resets to style 0, fetches the online
	 * mask list, and finally adds the tracker fragment.
	 */
	private void setupMasks() {
		String oldMasksDir = getFilesDir().getPath() + File.separator + "masks_new";
		deleteRecursive(new File(oldMasksDir));
		// 从assets目录下复制美妆贴纸资源文件到baseDir路径
		assetManager = getAssets();
		// 初始化资源文件路径
		prepareMaskDir();
		// 初始化默认风格
		try {
			// Style 0 has an empty label, so loading it needs no mask file and works before the
			// copy finishes.
			loadStyle(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is not handled here; both callbacks are empty.
		ImageUtils.downloadImage(this, "https://assets.example/face_mask/masks_v3/list.txt", "/masks_v3/", new ImageUtils.ImageLoadCallback() {
			@Override
			public void onLoaded(String imagePath) {

			}

			@Override
			public void onFailure() {

			}
		});

		// trackerFragment stays null until the first layout; the isAdded check keeps repeated
		// calls from adding it twice.
		if (trackerFragment != null && !trackerFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, trackerFragment).commitAllowingStateLoss();
		}
	}

	private void requestPermission(String perms, int permsRequestCode) {
		ActivityCompat.requestPermissions(
				this,
				new String[]{perms},
				permsRequestCode);
	}

	/**
	 * The positive button repeats the same request, so the result still arrives in
	 * onRequestPermissionsResult with the given code.
	 */
	private void showPermissionRationale(String msg, final String perms, final int permsRequestCode) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(appContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermission(perms, permsRequestCode);
					}
				}).create();
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		// Each request asks for one permission, so exactly one granted result is required; an
		// empty result, as from a cancelled request, counts as denial. Denying camera or storage
		// closes the screen through the dialog, while denying the microphone only warns and stays
		// in photo mode.
		switch (requestCode) {
			case 0: {
				boolean granted = grantResults.length == 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED;

				if (granted) {
					toggleCaptureMode();
				} else {
					AlertDialog dialog = new AlertDialog.Builder(this)
							.setMessage(R.string.permission_warn_mic)
							.setPositiveButton(appContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Dummy
								}
							}).setCancelable(false).create();
					dialog.show();
				}
				break;
			}
			case 1: {
				boolean granted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

				if (granted) {
					checkStoragePermission();
				} else {
					AlertDialog dialog = new AlertDialog.Builder(this)
							.setMessage(R.string.permission_warn_camera)
							.setPositiveButton(appContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setCancelable(false).create();
					dialog.show();
				}
				break;
			}
			case 2: {
				boolean granted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

				if (granted) {
					setupMasks();
				} else {
					AlertDialog dialog = new AlertDialog.Builder(this)
							.setMessage(R.string.permission_warn_storage)
							.setPositiveButton(appContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setCancelable(false).create();
					dialog.show();
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Takes a strip position; positions 0 and 1 are padding and are ignored. It scrolls two past
	 * the target when moving to the right of styleOffset and two before it otherwise, then records
	 * the target. Example: with styleOffset 2, position 8 scrolls to 10, and a later call with 5
	 * scrolls to 3.
	 */
	private void scrollToStyle(int position) {
		if (position >= 2) {
			if (position > styleOffset) {
				stylesRecycler.getLayoutManager().smoothScrollToPosition(stylesRecycler, null, position + 2);
				styleOffset = position;
			} else {
				stylesRecycler.getLayoutManager().smoothScrollToPosition(stylesRecycler, null, position - 2);
				styleOffset = position;
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the sticker loop so no queued frame runs after the activity is gone.
		loopHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Hides the title bar's parent when a title view exists; without one the lookup fails and the
	 * error is ignored. Then forces full screen.
	 */
	public void hideActionBar() {
		try {
			View decorView = findViewById(android.R.id.title);
			((View) decorView.getParent()).setVisibility(View.GONE);
		} catch (Exception e) {
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}


	/**
	 * Reads text in the platform default charset and ends every line with \n, so "a\r\nb" becomes
	 * "a\nb\n"; an empty stream gives an empty string. The stream is closed through the reader.
	 */
	public static String readStream(InputStream stream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder sb = new StringBuilder();
		String mLine;
		while ((mLine = reader.readLine()) != null)
			sb.append(mLine).append("\n");
		reader.close();
		return sb.toString();
	}

	/**
	 * Reads the whole file at path as text; a missing file throws FileNotFoundException.
	 */
	public static String readTextFile(String path) throws IOException {
		File file = new File(path);
		FileInputStream stream = new FileInputStream(file);
		String result = readStream(stream);
		stream.close();
		return result;
	}

	/**
	 * Takes a style index (strip position minus two). It clears the previous style's prompt, loop
	 * and native frame handles, then either resets effects for an empty label or builds stickers
	 * from mask.json and starts the draw loop. It throws on a missing or malformed file; every
	 * caller here logs the error and carries on.
	 */
	public void loadStyle(final int index) throws IOException, JSONException {
		final int labelIndex = index + 2;

		// Reset so that a continuous mouth animation from the previous style cannot trigger the
		// new loop's mouth branch.
		mouthContinuous = false;
		// 加载新风格时不管上次如何，均清掉提示
		promptLayout.setVisibility(View.INVISIBLE);
		// Cancels the old loop before its sticker lists are replaced.
		loopHandler.removeCallbacksAndMessages(null);

		String mask_scene_path;
		if (stickers != null)
			for (Sticker s : stickers)
				s.release();
		if (mouthStickers != null)
			for (Sticker s : mouthStickers)
				s.release();
		// Released handles leave the lists, so a later load does not release them again.
		stickers = null;
		mouthStickers = null;

		// 空标签时恢复默认效果
		if (effectItems.get(labelIndex).getLabel().equals("")) {
			FaceLib.setToneCurve(getResources().openRawResource(getResources().getIdentifier("default_curve", "raw", getPackageName())));
			FaceLib.setEyeBulge(0.0f);
			FaceLib.resetEffects();
			FaceLib.setScene(null);
			return;
		}

		// 初始化贴纸
		mask_scene_path = baseDir + "/masks_v3/" + effectItems.get(labelIndex).getLabel() + "/mask.json";
		String jsonString = readTextFile(mask_scene_path);
		JSONObject jo = new JSONObject(jsonString);

		String scene_name;
		boolean is_mouth_open;
		boolean is_single_mask;
		boolean is_clean_anim_needed;
		int clean_anim_index;
		String tone_curve;
		float eye_bulge;
		stickers = new ArrayList<>();
		mouthStickers = new ArrayList<>();

		int currentVersion = jo.getInt("version");
		// Only format version 3 is accepted. Any other file is deleted so that copyAssetFile,
		// which skips existing files, copies the bundled one again before it is re-read.
		if (currentVersion != 3) {
			File f = new File(mask_scene_path);
			f.delete();
			copyAssetFile("masks_v3/" + effectItems.get(labelIndex).getLabel() + "/mask.json", getAssets());
			mask_scene_path = baseDir + "/masks_v3/" + effectItems.get(labelIndex).getLabel() + "/mask.json";
			jsonString = readTextFile(mask_scene_path);
			jo = new JSONObject(jsonString);
		}
		// Every face sticker is used, in array order, as draw slots 0, 1 and so on; each keeps the
		// constructor's loop = true.
		JSONArray face_stickers = jo.getJSONArray("face_sticker");
		for (int i = 0; i < face_stickers.length(); i++) {
			JSONObject obj = face_stickers.getJSONObject(i);
			Sticker s = new Sticker(obj.getInt("frame_max"), obj.getString("frame_name"));
			s.frameMax = obj.getInt("frame_max");
			s.frameName = obj.getString("frame_name");
			s.pointIndex = obj.getInt("point_index");
			s.scale = Float.parseFloat(obj.getString("scale"));
			s.rotationNeeded = obj.getBoolean("is_rotation_needed");
			stickers.add(s);
		}

		JSONArray scene_stickers = jo.getJSONArray("scene_sticker");
		// Only the first scene sticker is read; an empty array or a null first entry means there
		// is none. Its is_loop flag decides whether it stops after one pass.
		if (!scene_stickers.isNull(0)) {
			JSONObject obj = scene_stickers.getJSONObject(0);
			Sticker s = new Sticker(obj.getInt("frame_max"), obj.getString("frame_name"));
			s.frameMax = obj.getInt("frame_max");
			s.frameName = obj.getString("frame_name");
			s.pointIndex = obj.getInt("point_index");
			s.pointX = obj.getInt("point_x");
			s.pointY = obj.getInt("point_y");
			s.scale = Float.parseFloat(obj.getString("scale"));
			s.rotationNeeded = false;
			s.loop = obj.getBoolean("is_loop");
			stickers.add(s);
		}

		JSONArray mouth_sticker = jo.getJSONArray("mouth_sticker");
		// At most one mouth sticker is read. When one is present, a background thread shows the
		// prompt for four seconds, switching to the UI thread for each visibility change.
		if (!mouth_sticker.isNull(0)) {
			JSONObject obj = mouth_sticker.getJSONObject(0);
			Sticker s = new Sticker(obj.getInt("frame_max"), obj.getString("frame_name"));
			s.frameMax = obj.getInt("frame_max");
			s.frameName = obj.getString("frame_name");
			s.pointIndex = obj.getInt("point_index");
			s.pointX = obj.getInt("point_x");
			s.pointY = obj.getInt("point_y");
			s.scale = Float.parseFloat(obj.getString("scale"));
			s.rotationNeeded = obj.getBoolean("is_rotation_needed");
			s.continuous = obj.getBoolean("is_continous");
			mouthStickers.add(s);
			new Thread() {
				public void run() {
					try {
						runOnUiThread(new Runnable() {
							public void run() {
								promptLayout.setVisibility(View.VISIBLE);
								promptLayout.bringToFront();
							}
						});
						// 显示提示4秒
						Thread.sleep(4000);
						runOnUiThread(new Runnable() {
							public void run() {
								promptLayout.setVisibility(View.INVISIBLE);
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		eye_bulge = Float.parseFloat(jo.getString("eye_bulge"));
		scene_name = jo.getString("scene_name");
		is_mouth_open = jo.getBoolean("is_mouth_open");
		is_single_mask = !jo.getBoolean("is_single_mask"); // reverse opearation
		is_clean_anim_needed = jo.getBoolean("is_clean_anim_needed");
		clean_anim_index = jo.getInt("clean_anim_index");
		tone_curve = jo.getString("tone_curve");

		// Copied into finals because the anonymous loop below captures them.
		final boolean final_is_single_mask = is_single_mask;
		final boolean final_mouth = is_mouth_open;
		final boolean final_cleanAnim = is_clean_anim_needed;
		final int final_clean_anim_index = clean_anim_index;

		// The tone curve is a raw resource named in the JSON and looked up by name in this
		// package.
		FaceLib.setToneCurve(getResources().openRawResource(getResources().getIdentifier(tone_curve, "raw", getPackageName())));
		final float final_eye_bulge = eye_bulge;

		// Runs on loopHandler every 33 ms, about 30 frames per second. It reads the stickers and
		// mouthStickers fields on each run, so they must stay non-null while it is queued.
		Runnable imageLoadLoop = new Runnable() {
			public void run() {
				FaceLib.setEyeBulge(final_eye_bulge);
				for (int i = 0; i < stickers.size(); i++) {
					Sticker s = stickers.get(i);
					// Frame files are numbered from 1: the cursor selects frameName + cursor +
					// .png, for example dog3.png, while the arrays are indexed by cursor - 1.
					String filePath = baseDir + "/masks_v3/" + effectItems.get(labelIndex).getLabel() + "/" + s.frameName + Integer.toString(s.frameCursor) + ".png";
					// When the JSON's is_single_mask is false, frames are drawn as stickers; when
					// it is true, the path goes to the tracker as its mask image.
					if (final_is_single_mask) {
						// The native call's result is stored in frameLoaded, so once it returns
						// true for a frame it is not made again for that frame.
						if (!s.frameLoaded[s.frameCursor - 1])
							s.frameLoaded[s.frameCursor - 1] = FaceARLibJNI.a(filePath, s.frameHandles[s.frameCursor - 1], s.frameSize);
						// A sticker with loop false stops drawing after its first full pass;
						// point_index -1 selects the call that places it at point_x and point_y.
						if (s.loop || !s.finished)
							if (s.pointIndex != -1)
								FaceLib.drawSticker(i, filePath, s.frameHandles[s.frameCursor - 1], s.frameSize, s.pointIndex, s.rotationNeeded, s.scale);
							else
								FaceLib.drawStickerAt(i, filePath, s.frameHandles[s.frameCursor - 1], s.frameSize, s.pointX, s.pointY, s.rotationNeeded, s.scale);
					} else
						trackerFragment.setMaskImage(filePath);
					// Advances after every frame: with frameMax 3 the cursor goes 1, 2, 3, then
					// wraps to 1 and finished is set.
					if (s.frameCursor < s.frameMax)
						s.frameCursor++;
					else {
						s.finished = true;
						s.frameCursor = 1;
					}
				}
				// && binds tighter than ||, so a running continuous animation enters this branch
				// even after the mouth has closed. Its slot is stickers.size(), just past the face
				// and scene slots.
				if (final_mouth && mouthStickers != null && mouthStickers.size() > 0 && isMouthOpen() || mouthContinuous) {
					Sticker s = mouthStickers.get(0);
					// Read from the sticker on each frame, so a continuous sticker keeps playing
					// until its last frame clears the flag.
					mouthContinuous = s.continuous;
					String filePath = baseDir + "/masks_v3/" + effectItems.get(labelIndex).getLabel() + "/" + s.frameName + Integer.toString(s.frameCursor) + ".png";
					if (!s.frameLoaded[s.frameCursor - 1])
						s.frameLoaded[s.frameCursor - 1] = FaceARLibJNI.a(filePath, s.frameHandles[s.frameCursor - 1], s.frameSize);
					if (s.loop)
						if (s.pointIndex != -1)
							FaceLib.drawSticker(stickers.size(), filePath, s.frameHandles[s.frameCursor - 1], s.frameSize, s.pointIndex, s.rotationNeeded, s.scale);
						else
							FaceLib.drawStickerAt(stickers.size(), filePath, s.frameHandles[s.frameCursor - 1], s.frameSize, s.pointX, s.pointY, s.rotationNeeded, s.scale);
					// At the last frame the cursor is not wrapped, so an open mouth holds the
					// final frame until the mouth closes.
					if (s.frameCursor < s.frameMax)
						s.frameCursor++;
					else
						mouthContinuous = false;
				} else if (final_mouth && mouthStickers != null && mouthStickers.size() > 0) {
					Sticker s = mouthStickers.get(0);
					s.frameCursor = 1;
					FaceLib.clearSticker(stickers.size());
				}
				// The configured slot is cleared on every tick.
				if (final_cleanAnim) {
					FaceLib.clearSticker(final_clean_anim_index);
				}
				loopHandler.postDelayed(this, 33);
			}
		};
		// Clears the scene and effects before the loop's first run draws the new style.
		FaceLib.setScene(null);
		FaceLib.resetEffects();
		loopHandler.post(imageLoadLoop);
	}

	//if the mouth is open wide enough
	public boolean isMouthOpen() {
		// Checks each tracked face and stops at the first open one. The value is sqrt(d² / (0.9 ×
		// scale)), where d is the distance between the coordinate pairs at indices (120, 121) and
		// (130, 131). For example, d² = 100 with scale 2 gives sqrt(55.6) ≈ 7.45, which is above
		// 4, so the mouth counts as open. Faces with no shape or a non-positive scale are skipped.
		boolean mouthOpen = false;
		for (int i = 0; i < TrackerFragment.maxFaces; i++) {
			if (faceShapes == null) {
				faceShapes = new float[5][];
			}
			faceShapes[i] = UlsRenderer.tracker.getShape(i);
			faceScale = UlsRenderer.tracker.getScaleInImage(i);
			if (faceShapes[i] != null && faceScale > 0) {
				double mouthThickness = Math.sqrt(((faceShapes[i][120] - faceShapes[i][130]) * (faceShapes[i][120] - faceShapes[i][130]) +
						(faceShapes[i][121] - faceShapes[i][131]) * (faceShapes[i][121] - faceShapes[i][131])) / (0.9 * faceScale));
				if (mouthThickness > 4) {
					mouthOpen = true;
					break;
				}
			}
		}
		return mouthOpen;
	}


	// 加载贴纸
	private void prepareMaskDir() {
		// Creates baseDir if needed, then copies the bundled masks_v3 assets into it off the main
		// thread, so files may still be missing when loadStyle first runs.
		File maskDir = new File(baseDir);

		// 如果目录不存在，需创建，会失败但不提示
		if (!maskDir.exists()) {
			maskDir.mkdirs();
		}

		//asynchronous doing this, fetch resources from assets folder.
		new AssetCopyTask().execute();
	}

	// 从assets目录复制资源文件
	private void copyAssetDir(String path) {
		String[] files = null;
		// 文件：判断目标文件是否存在，若存在则跳过，不存在则复制文件
		// 目录：判断目标目录是否存在，若不存在则创建，为了防止image文件夹被MediaScanner
		// 扫描到，需为目录创建".nomedia"文件
		try {
			files = assetManager.list(path);

			// An asset path with an empty listing is treated as a file and copied. In a folder,
			// .json, .png and .nomedia entries are copied, .dat entries go to extractFrames with
			// the folder as output, and any other entry is walked as a subfolder. An I/O error is
			// logged and ends this folder's walk.
			if (files.length == 0) {
				copyAssetFile(path, assetManager);
			} else {
				String fullPath = baseDir + path;
				File dir = new File(fullPath);

				if (!dir.exists()) {
					dir.mkdir();
					new File(fullPath + File.separator + ".nomedia").createNewFile();
				}

				for (String file : files) {
					if (file.endsWith(".json") || file.endsWith(".png") || file.endsWith(".nomedia")) {
						copyAssetFile(path + "/" + file, assetManager);
					} else if (file.endsWith(".dat"))
						extractFrames(path + "/" + file, fullPath, assetManager);
					else {
						copyAssetDir(path + "/" + file);
					}
				}
			}
		} catch (IOException e1) {
			Log.e("tag", "I/O Exception", e1);
		}
	}

	/**
	 * Copies one asset under baseDir in 1 KB chunks and skips a file that already exists, so a
	 * changed asset reaches disk only after the old copy is deleted, as loadStyle does for old
	 * mask versions.
	 */
	private void copyAssetFile(String path, AssetManager assetManager) {
		try {
			File f = new File(baseDir + path);
			if (!f.exists()) {
				InputStream in = assetManager.open(path);
				String newFileName = baseDir + "/" + path;
				OutputStream out = new FileOutputStream(newFileName);

				byte[] buf = new byte[1024];
				int len;

				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}

				in.close();
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
			// A partial copy is removed, so the next start copies the file again.
			new File(baseDir + path).delete();
		}
	}

	private void extractFrames(String path, String outputPath, AssetManager assets) {
		// The frame prefix and label come from the asset path: masks_v3/dog/dog.dat gives fileName
		// dog and label split[1] = dog. A .dat not yet on disk is copied and then converted. An
		// existing one is converted only when no png containing its name is in the output folder;
		// otherwise its strip item is marked ready.
		File f = new File(baseDir + path);
		String split[] = path.split("/");
		String fileName = split[split.length - 1].substring(0, split[split.length - 1].length() - 4);
		if (!f.exists()) {
			try {
				InputStream in = assets.open(path);
				String newFileName = baseDir + path;
				OutputStream out = new FileOutputStream(newFileName);

				byte[] buf = new byte[1024];
				int len;

				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}

				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A partial copy is removed, so the next start copies it again.
				f.delete();
			}
		} else {
			File outputDir = new File(outputPath);
			if (outputDir == null) {
				for (EffectAndFilterItemView item : effectItems)
					if (item.getLabel() != null && item.getLabel().equals(split[1])) {
						item.preparing = false;
						uiHandler.post(refreshAdapter);
						return;
					}
			} else {
				// 已解出帧图片时不再转换
				for (File existing : outputDir.listFiles()) {
					if (existing.getName().contains(fileName) && existing.getName().contains("png")) {
						for (EffectAndFilterItemView item : effectItems)
							if (item.getLabel() != null && item.getLabel().equals(split[1])) {
								item.preparing = false;
								uiHandler.post(refreshAdapter);
								return;
							}
					}
				}
			}
		}
		// The %d pattern makes FFmpeg number the frames from 1 (dog1.png, dog2.png and so on),
		// matching the cursor in loadStyle.
		convertToPngSequence(f.getAbsolutePath(), outputPath + "/" + fileName + "%d.png", split[1]);
	}

	/**
	 * Marks the strip item with the given label as preparing when the command starts and as ready
	 * when it succeeds, refreshing the adapter through uiHandler each time.
	 */
	private void convertToPngSequence(final String filename, final String outputname, final String label) {
		FFmpeg mFfmpeg = FFmpeg.getInstance(this);
		try {
			// Decodes as VP9 at 30 frames per second. Only one ffmpeg command runs at a time; if
			// another is running (this activity's, or the mask list's), this conversion is tried
			// again below until that one has finished.
			mFfmpeg.execute(
					new String[]{"-r", "30", "-c:v", "libvpx-vp9", "-i", filename,
							outputname},
					new ExecuteBinaryResponseHandler() {
						@Override
						public void onStart() {
							// uiHandler was created with the activity on the main thread, so
							// notifyDataSetChanged runs there rather than on the callback's
							// thread.
							for (EffectAndFilterItemView item : effectItems)
								if (item.getLabel().equals(label)) {
									item.preparing = true;
									uiHandler.post(refreshAdapter);
									break;
								}
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onSuccess(String s) {
							for (EffectAndFilterItemView item : effectItems)
								if (item.getLabel().equals(label)) {
									item.preparing = false;
									uiHandler.post(refreshAdapter);
									break;
								}
						}

						@Override
						public void onProgress(String s) {

						}

						@Override
						public void onFailure(String s) {

						}
					});
		} catch (FFmpegCommandAlreadyRunningException e) {
			// ffmpeg正在运行：100毫秒后重试，待其结束后再转换
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					convertToPngSequence(filename, outputname, label);
				}
			}, 100);
		}
	}

	/**
	 * Runs the mask copy on a background thread with no result; progress reaches the strip only
	 * through the preparing flags that extractFrames and convertToPngSequence set.
	 */
	private class AssetCopyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			copyAssetDir("masks_v3");
			return null;
		}
	}

	// 贴纸帧序列
	private class Sticker {
		/**
		 * Tracked point to attach to, or -1 to place the sticker at pointX and pointY.
		 */
		int pointIndex;
		int pointX;
		int pointY;
		float scale;
		boolean rotationNeeded;
		boolean loop;
		boolean finished;
		boolean continuous;
		int frameCursor;
		int frameMax;
		String frameName;
		long[] frameHandles;
		boolean[] frameLoaded;
		int[] frameSize;

		/**
		 * Starts at frame 1, looping and not finished, with one handle per frame from the
		 * no-argument native call; frameLoaded records, per frame, whether the path call has
		 * returned true.
		 */
		Sticker(int frameMax, String frameName) {
			int i = 0;
			loop = true;
			finished = false;
			continuous = false;
			frameCursor = 1;
			this.frameMax = frameMax;
			this.frameName = frameName;
			frameHandles = new long[frameMax];
			frameLoaded = new boolean[frameMax];
			frameSize = new int[2];
			for (; i < frameHandles.length; i++) {
				frameHandles[i] = FaceARLibJNI.a();
			}
		}

		/**
		 * Passes every frame handle to the one-argument native call; loadStyle calls this for the
		 * old stickers before dropping the lists.
		 */
		void release() {
			for (int i = 0; i < frameHandles.length; i++) {
				FaceARLibJNI.a(frameHandles[i]);
			}
		}
	}

	/**
	 * Posts finishTask for scheduleFinish.
	 */
	Handler delayHandler = new Handler();
	ProgressDialog progressDialog;
	// 视频保存的进度定时任务
	Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			// Closes the wait dialog shown when recording stopped, then opens the save fragment
			// for the video at mediaPath.
			progressDialog.cancel();
			try {
				showSaveFragment(mediaPath, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	View exitScreen = null;
	AdmobNativeAdHelper nativeAd;


	// 使用弱引用，防止leak
	private static class ActivityHandler extends Handler {
		/**
		 * Holds only a weak reference and adds no message handling, so this handler just runs
		 * posted runnables such as the sticker loop.
		 */
		private final WeakReference<FaceCameraActivity> activityRef;

		ActivityHandler(FaceCameraActivity activity) {
			activityRef = new WeakReference<>(activity);
		}
	}

	// 用于刷新item下载状态
	Handler uiHandler = new Handler();
	/**
	 * Posted by the frame-preparation code so the strip redraws its preparing state.
	 */
	final Runnable refreshAdapter = new Runnable() {
		@Override
		public void run() {
			maskAdapter.notifyDataSetChanged();
		}
	};
	boolean ready = true;
	// 保存界面调用次数
	int adCount = 0;
	int skinLevel = 50;
	int eyeLevel = 50;
	int lipLevel = 50;
	int noseLevel = 50;
	int faceSlimLevel = 50;
	int filterIndex = 0;

	@Override
	public void onClick() {
	}

	@Override
	public void onPreviousMask() {
		// 切换到上一个美妆
		if (styleIndex == 0) {
			// Wraps from the first style to the last real one: with 31 items, size - 5 = 26, which
			// leaves out the four padding entries.
			styleIndex = effectItems.size() - 5;
		} else {
			styleIndex--;
		}
		try {
			loadStyle(styleIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The strip position is the style index plus the two leading padding items.
		scrollToStyle(styleIndex + 2);
	}

	@Override
	public void onNextMask() {
		// 切换到下一个美妆
		styleIndex++;
		// Wraps modulo the number of real styles (size - 4): with 31 items, 26 + 1 = 27 wraps to
		// 0.
		styleIndex = styleIndex % (effectItems.size() - 4);
		try {
			loadStyle(styleIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		scrollToStyle(styleIndex + 2);
	}

	@Override
	public void onResume() {
		// Re-registers the camera and face listeners that onPause removes, resets the beauty
		// levels and returns to style 0, so every resume starts without a mask.
		super.onResume();

		FaceLib.setActionListener(new FaceLib.ActionListener() {
			@Override
			public void onStart() {
				Log.d(getClass().getName(), "onCameraOpen");
			}

			@Override
			public void onStop() {
				Log.d(getClass().getName(), "onCameraClose");
			}
		});

		FaceLib.setStatusListener(new FaceLib.StatusListener() {
			@Override
			public void onReady() {
				Log.d(getClass().getName(), "onNewlyFaceDeteced");
			}

			// 丢失人脸时调用
			@Override
			public void onReleased() {
				Log.d(getClass().getName(), "onFaceLost");
			}
		});
		skinLevel = 50;
		faceSlimLevel = 50;
		eyeLevel = 50;
		noseLevel = 50;
		lipLevel = 50;
		filterIndex = 0;

		try {
			styleIndex = 0;
			loadStyle(styleIndex);
			scrollToStyle(styleIndex + 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		// Resets the progress ring and the recording flag, disables the session and removes the
		// listeners registered in onResume.
		super.onPause();
		progressView.stopSpinning();
		progressView.setValue(0);
		recording = false;
		FaceLib.disableSession();
		FaceLib.setActionListener(null);
		FaceLib.setStatusListener(null);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id: camera switch, mode switch (after the microphone check), capture,
		// mask menu, the save fragment's retake, save and share buttons, and the exit screen's
		// buttons.
		int id = v.getId();

		// 切换前后置摄像头
		if (id == R.id.switch_camera) {
			trackerFragment.switchCamera();
		}
		// 切换视频或拍照模式
		else if (id == R.id.toggleRecording_button) {
			checkAudioPermission();
		}
		// 拍照或视频录制
		else if (id == R.id.toggleCapture_button || id == R.id.progressview) {
			// 拍照行为
			if (photoMode) {
				this.takePhoto();
			} else { // 进度动画持续15s
				// 视频录制行为
				if (!recording) {
					// Starts the one-second ticker alongside the 15 s ring animation, which ends
					// the recording when the ring is full; a press while recording resets the ring
					// and stops it.
					mainHandler.postDelayed(progressTicker, 10);
					progressView.setValueAnimated(0, 101, 15000);//15s
				} else {
					progressView.setValue(0);
				}
				toggleRecording();
			}
		}
		// 美妆按钮
		else if (id == R.id.mask_fragment) {
			if (maskMenu == null) {
				initMaskMenu();
			}
			maskMenu.showMaskFragment(this);
		}
		// 重拍
		else if (id == R.id.fragment_save_retake) {
			onBackPressed();
		}
		// 保存
		else if (id == R.id.fragment_save_save) {
			Toast toast = Toast.makeText(this, "Image saved in gallery!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
					toast.getYOffset() / 2);
			// Scans mediaPath so that the saved file appears in the gallery.
			new FileScanner(this.appContext, new File(mediaPath), null);
			toast.show();
			new FileScanner(this.appContext, new File(mediaPath), null);
		}
		// 分享
		else if (id == R.id.fragment_save_share) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (photoMode) {
				shareIntent.setType("image/jpeg");
			} else {
				shareIntent.setType("video/mp4");
			}
			if (mediaPath != null && !mediaPath.equals("")) {
				File shareImg = new File(mediaPath);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM,
							FileProvider.getUriForFile(appContext, appContext.getApplicationContext()
									.getPackageName() + ".provider", shareImg));
				} else {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImg));
				}
				startActivity(shareIntent);
			}
			new FileScanner(this.appContext, new File(mediaPath), null);
		}
		// 不退出
		else if (id == R.id.exit_screen_cancel) {
			exitScreen.setVisibility(View.INVISIBLE);
		}
		// 退出
		else if (id == R.id.exit_screen_ok) {
			FaceCameraActivity.this.finish();
		}
	}

	final class FileScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection mMs;
		private String mFileName;
		private String mMimeType;

		/**
		 * 连接媒体扫描服务，扫描指定文件，使其出现在图库中。
		 */
		public FileScanner(Context oCtx, File source, String mimeType) {
			mFileName = source.getAbsolutePath();
			mMs = new MediaScannerConnection(oCtx, this);
			mMs.connect();
		}

		/**
		 * Scanning starts only after the service connects, and the connection is closed once the
		 * scan completes.
		 */
		@Override
		public void onMediaScannerConnected() {
			mMs.scanFile(mFileName, mMimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mMs.disconnect();
		}
	}

	private void toggleCaptureMode() {
		// Ignored while recording. Photo mode switches to video, with a record-style shutter, the
		// progress ring shown and a camera icon to switch back; the other branch restores photo
		// mode.
		if (!recording) {
			if (photoMode) {
				captureButton
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_button));
				progressView.setVisibility(View.VISIBLE);
				recordButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_photo_camera_white_24dp));
				photoMode = false;
			} else {
				captureButton.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				captureButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shutter_button));
				recordButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_videocam_white_24dp));
				photoMode = true;
			}
		}
	}

	void initMaskMenu() {
		// Creates the mask menu controller, which shares maskAdapter and effectItems, and decides
		// how a mask picked from the online list enters the strip.
		maskMenu = new MaskController(this, new MaskController.MaskChangeListener() {
			@Override
			public void onMaskSelected(EffectAndFilterItemView item) {
				final MaskOnlineFragment maskOnlineFragment = (MaskOnlineFragment) getSupportFragmentManager().findFragmentByTag("MaskOnlineFragment");
				// The outcome depends on whether the mask's label is already in the strip and
				// whether the online list is showing; any other combination does nothing.
				List<String> itemLabels = new ArrayList<>();
				for (EffectAndFilterItemView i : effectItems) {
					itemLabels.add(i.getLabel());
				}
				// 已在风格列表中：关闭在线列表并选中
				if (itemLabels.contains(item.getLabel()) && maskOnlineFragment != null && maskOnlineFragment.isVisible()) {
					MaskController.removeTopMaskFragment(FaceCameraActivity.this);
					// The picked mask's style is its position in the list less the two padding
					// items, wherever the list holds it.
					int position = itemLabels.indexOf(item.getLabel());
					styleIndex = position - 2;
					File f = new File(item.itemKey);
					File[] files = f.listFiles();
					// Each .dat file in the mask's folder is converted to frames beside it, for
					// example /m/dog.dat to /m/dog1.png, dog2.png and so on.
					for (int i = 0; i < files.length; i++) {
						if (files[i].getAbsolutePath().endsWith(".dat")) {
							String path = files[i].getAbsolutePath();
							path = path.substring(0, path.length() - 4);
							convertToPngSequence(files[i].getAbsolutePath(), path + "%d.png", item.getLabel());
						}
					}
					scrollToStyle(position);
					try {
						loadStyle(styleIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 添加一项到风格列表并选中
				else if (!itemLabels.contains(item.getLabel()) && maskOnlineFragment != null && !maskOnlineFragment.isVisible()) {
					styleOffset--;
					File f = new File(item.itemKey);
					File[] files = f.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].getAbsolutePath().endsWith(".dat")) {
							String path = files[i].getAbsolutePath();
							path = path.substring(0, path.length() - 4);
							convertToPngSequence(files[i].getAbsolutePath(), path + "%d.png", item.getLabel());
						}
					}
					// New masks go in at strip position 8, which is style index 6, and become the
					// current style; entries from position 8 on shift right.
					effectItems.add(8, item);
					styleIndex = 6;
					scrollToStyle(8);
					try {
						loadStyle(6);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 在线列表可见时只添加到风格列表，不切换当前风格
				else if (!itemLabels.contains(item.getLabel()) && maskOnlineFragment != null && maskOnlineFragment.isVisible()) {
					File f = new File(item.itemKey);
					File[] files = f.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].getAbsolutePath().endsWith(".dat")) {
							String path = files[i].getAbsolutePath();
							path = path.substring(0, path.length() - 4);
							convertToPngSequence(files[i].getAbsolutePath(), path + "%d.png", item.getLabel());
						}
					}
					// Added at position 8 without changing the current style.
					effectItems.add(8, item);
				}
			}

			@Override
			public void onMaskDeleted(EffectAndFilterItemView item) {
				styleOffset--;
				// Removes the list entry equal to a new item carrying the deleted mask's label and
				// key; which fields decide equality is up to the item's equals. Then returns to
				// style 0.
				EffectAndFilterItemView dummy = new EffectAndFilterItemView(appContext, screenWidth);
				dummy.setLabel(item.getLabel());
				dummy.itemKey = item.itemKey;
				effectItems.remove(dummy);
				styleIndex = 0;
				scrollToStyle(2);
				try {
					loadStyle(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, maskAdapter, effectItems, screenWidth);
	}

	private void toggleRecording() {
		// A new timestamped .mp4 path under videoDir is picked only when mediaPath is empty;
		// onBackPressed clears it. Stopping shows a non-cancelable wait dialog that finishTask
		// closes.
		if (mediaPath.equals("")) {
			mediaPath = videoDir + new Date().getTime() + ".mp4";
		}
		if (!recording) {
			recording = true;
			startOrStopRecording(true, mediaPath);
		} else {
			recording = false;
			startOrStopRecording(false, mediaPath);
			progressDialog.setMessage(getString(R.string.pleaseWait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public void startOrStopRecording(boolean record, String path) {
		// Creates a tracker fragment if none exists. Starting also logs the style's label and
		// strip position to Firebase, and any analytics error is swallowed.
		if (trackerFragment == null) {
			trackerFragment = TrackerFragment.newInstance(getString(R.string.key), marginX, marginY);
		}

		if (record) {
			trackerFragment.startRecording(path);
			try {
				if (analytics == null)
					analytics = FirebaseAnalytics.getInstance(this);
				if (styleIndex >= 0) {
					Bundle params = new Bundle();
					// 当前美妆对应的id
					params.putString(FirebaseAnalytics.Param.ITEM_ID, effectItems.get(styleIndex + 2).getLabel());
					// 美妆index
					params.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + (styleIndex + 2));
					// 视频
					params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "record");
					params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "record_2");
					analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
				}
			} catch (Exception e) {
			}
		} else {
			trackerFragment.stopRecording(true);
		}
	}

	private void takePhoto() {
		// Each photo gets a new file, photoDir + timestamp + .png, and a capture event is logged
		// the same way recording logs one.
		mediaPath = photoDir + new Date().getTime() + ".png";
		if (trackerFragment == null) {
			trackerFragment = TrackerFragment.newInstance(getString(R.string.key), marginX, marginY);
		}

		trackerFragment.takePicture(mediaPath, new PictureListener() {
			@Override
			public void onSuccess() {
				// Waits 500 ms on the callback's thread before opening the save fragment.
				try {
					// 等待相机保存
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				showSaveFragment(mediaPath, true);
			}

			@Override
			public void onFailure() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FaceCameraActivity.this);
				alertDialogBuilder.setMessage(R.string.fail_take_picture);
				alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
				alertDialogBuilder.setTitle(android.R.string.dialog_alert_title);
				alertDialogBuilder.setCancelable(true);
				alertDialogBuilder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

				alertDialogBuilder.show();
			}
		});
		try {
			if (analytics == null)
				analytics = FirebaseAnalytics.getInstance(this);
			if (styleIndex >= 0) {
				Bundle params = new Bundle();
				// 当前美妆对应的id
				params.putString(FirebaseAnalytics.Param.ITEM_ID, effectItems.get(styleIndex + 2).getLabel());
				// 美妆index
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + (styleIndex + 2));
				// 图片
				params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "capture");
				params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "capture_2");
				analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
			}
		} catch (Exception e) {
		}
	}

	public void scheduleFinish() {
		int delay;
		// Waits a fixed time for the video before opening the save screen: 6 s before Lollipop, 3
		// s from Lollipop on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			delay = 6000; // 6 seconds
		} else {
			delay = 3000;
		}
		delayHandler.postDelayed(finishTask, delay);
	}

	public void showSaveFragment(String path, boolean isPhoto) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		saveFragment = new FaceCameraSaveFragment();
		Bundle args = new Bundle();
		args.putString("path", path);
		args.putBoolean("isPhoto", isPhoto);
		// Passes the path, the media type and the current adCount, then increments it, so the
		// first save screen sees 0 and the next sees 1.
		args.putInt("adCount", adCount); // 广告轮换计数
		saveFragment.setArguments(args);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.save_fragment_container, saveFragment, "save");
		transaction.commitAllowingStateLoss();
		adCount++;
	}

	@Override
	public void onBackPressed() {
		// Clears mediaPath so the next recording gets a new file. Then it closes, in this order of
		// priority, the top mask fragment, a visible save fragment or a running recording, and
		// otherwise shows the exit screen.
		mediaPath = "";
		if (!MaskController.removeTopMaskFragment(FaceCameraActivity.this)) {
			if (saveFragment != null && saveFragment.isVisible()) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(saveFragment);
				transaction.commitAllowingStateLoss();
			} else if (recording) {
				progressView.setValue(0);
				recording = false;
				trackerFragment.stopRecording(false);
			} else {
				if (exitScreen == null) {
					exitScreen = findViewById(R.id.layout_admob_native_exit);
				}
				exitScreen.setVisibility(View.VISIBLE);
				exitScreen.bringToFront();
			}
		}
	}

}

/*
 * Shows a splash image with a short fade and checks the server for a newer version as soon as the
 * fade starts. State 0 shows an update dialog with no way to skip it, and state 1 adds a "later"
 * button. Any other state, a non-zero ret or a failed request enters CarRentalActivity after at
 * least 2100 ms since the check began. An update downloads an APK to external storage and installs
 * it only if its package name and signatures match the installed app. When a download fails, an
 * optional update still enters the home screen, while a forced one closes the splash.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.VersionResult;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 开机动画,检测更新
 */
public class SplashActivity extends Activity {

	private Activity activity;
	private HttpConnectionUtils http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.splash);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(iv);

		activity = this;
		http = HttpConnectionUtils.getInstance();

		// Fades from 0.8 to full opacity over 800 ms; fillAfter keeps the final opacity.
		AlphaAnimation aa = new AlphaAnimation(0.8f, 1.0f);
		aa.setDuration(800);
		aa.setFillAfter(true);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("version", getVersionName());
				// The check starts with the animation rather than after it, so network time
				// overlaps the fade.
				checkVersion();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		iv.startAnimation(aa);
	}

	private void checkVersion() {
		// Recorded before the request so that the minimum splash time includes network time.
		final long startTime = System.currentTimeMillis();
		Map<String, String> params = new HashMap<String, String>();
		params.put("platform", "0");
		params.put("version", getVersionName());

		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
				Constant.server() + "/car-api//version/checkVersion",
				params.entrySet(), new BaseParser<VersionResult>() {
					@Override
					public VersionResult parseObject(String data) {
						return JSON.parseObject(data, VersionResult.class);
					}
				}, new HttpConnectionUtils.JsonRequestCallBack<VersionResult>() {
					@Override
					public void success(final VersionResult object) {
						Log.d("TAG", object.toString());
						int res = Integer.parseInt(object.getRet());
						if (res == 0) {
							// A non-cancelable dialog whose only button is update forces the user
							// to update.
							if (object.getData().getState() == 0) {
								new AlertDialog.Builder(activity)
										.setCancelable(false)//点击框外不消失
										.setTitle("版本更新")
										.setMessage(object.getData().getChange())
										.setPositiveButton("立即更新",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														updateVersion(object.getData().getUrl(),
																true);
													}
												}).show();
							} else if (object.getData().getState() == 1) {
								// Optional update: "later" enters the home screen at once, without
								// the minimum wait.
								new AlertDialog.Builder(activity)
										.setCancelable(false)//点击框外不消失
										.setTitle("版本更新")
										.setMessage(object.getData().getChange())
										.setNegativeButton("下次再说",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														startActivity(new Intent(SplashActivity.this,
																CarRentalActivity.class));
														SplashActivity.this.finish();
													}
												})
										.setPositiveButton("立即更新",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														updateVersion(object.getData().getUrl(),
																false);
													}
												}).show();
							} else {
								enterHome(startTime);
							}
						} else {
							enterHome(startTime);
						}
					}

					@Override
					public void fail(String errorinfo) {
						Log.d("TAG", "errorinfo:" + errorinfo);
						enterHome(startTime);
					}

					// Sleeps on a worker thread so the UI thread stays free; e.g. a reply after
					// 600 ms sleeps 1500 ms. startActivity and finish are then called from that
					// thread.
					private void enterHome(final long startTime) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								long endTime = System.currentTimeMillis();
								long time = endTime - startTime;
								if (time < 2100) {
									try {
										Thread.sleep(2100 - time);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								startActivity(new Intent(SplashActivity.this,
										CarRentalActivity.class));
								SplashActivity.this.finish();
							}
						}).start();
					}
				});
	}

	private void updateVersion(String apkurl, final boolean isForce) {
		// Downloads only when external storage is mounted; otherwise the same force rule decides
		// between entering home and closing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			HttpUtils http = new HttpUtils();
			final ProgressDialog dialog = new ProgressDialog(activity);
			// The file name includes the current millisecond time, so each download writes a new
			// file.
			http.download(
					apkurl,
					Environment.getExternalStorageDirectory().getAbsolutePath() + "/CarRental"
							+ System.currentTimeMillis() + ".apk", new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							dialog.dismiss();
							File f = responseInfo.result;
							// A file that fails the signature check is deleted and handled like a
							// failed download.
							if (hasInstalledAppSignature(f)) {
								installApk(f);
							} else {
								if (f != null) {
									f.delete();
								}
								Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
								if (!isForce) {
									SplashActivity.this.startActivity(new Intent(SplashActivity.this,
											CarRentalActivity.class));
									SplashActivity.this.finish();
								} else {
									SplashActivity.this.finish();
								}
							}
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							// Called on each progress update; this sets up and shows the dialog
							// again every time, with byte counts cast to int.
							dialog.setTitle("下载进度");
							dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							dialog.setMax((int) total);
							dialog.setProgress((int) current);
							dialog.show();
						}

						/**
						 * 安装apk
						 * 
						 * @param apkFile
						 */
						private void installApk(File apkFile) {
							Intent intent = new Intent();
							// NEW_TASK lets the installer start as its own task; the intent hands
							// the APK to the system as a file Uri.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setDataAndType(Uri.fromFile(apkFile),
									"application/vnd.android.package-archive");
							startActivity(intent);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.dismiss();
							error.printStackTrace();
							Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
							if (!isForce) {
								SplashActivity.this.startActivity(new Intent(SplashActivity.this,
										CarRentalActivity.class));
								SplashActivity.this.finish();
							} else {
								SplashActivity.this.finish();
							}
						}
					});
		} else {// 没有sd卡
			Toast.makeText(getApplicationContext(), "没有发现sd卡，请安装后重试！", Toast.LENGTH_SHORT)
					.show();
			if (!isForce) {
				startActivity(new Intent(this, CarRentalActivity.class));
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * Returns true only when the archive parses, has signatures, has this app's package name, and
	 * its signature array matches the installed app's element by element. Any failed step,
	 * including a missing file or a failed lookup, returns false.
	 */
	private boolean hasInstalledAppSignature(File apkFile) {
		if (apkFile == null || !apkFile.isFile()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns an empty string if the package lookup fails; this value is both logged and sent as
	 * the version parameter.
	 */
	private String getVersionName() {
		PackageManager pm = getPackageManager();
		String versionName = "";
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}

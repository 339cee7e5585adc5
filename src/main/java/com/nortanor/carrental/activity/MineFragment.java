/*
 * Builds the profile tab. When Constant.userinfo is set, it shows the avatar, the nickname and the
 * account passed through StringUtils.hideTel; otherwise it shows a login prompt. Taps route to
 * other activities. Changing the avatar runs a fixed chain: the photo tap offers camera or
 * gallery, and onActivityResult sends either result to a crop activity. The cropped bitmap is
 * saved to photoFullName, loginQiniu fetches an upload token, uploadImage sends the file to Qiniu,
 * and notifyImageurl posts the resulting URL to the server before updating the shared user info.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.EzvizResult;
import com.nortanor.carrental.bean.Result;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.nortanor.carrental.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MineFragment extends Fragment{
	private TextView title;
	private ImageButton back;
	private ImageButton message;
	private ImageView photo;
	private View info;
	private TextView name;
	private TextView tel;
    private View invoice;
    private View integral;
    private View notice;
    private View setting;
    
    /**
     * xUtils loader created in onCreateView with the host activity; it is used both for the remote
     * avatar and for redisplaying the saved local file.
     */
    private BitmapUtils imageloader;
   
    private String photoPath = Environment.getExternalStorageDirectory()
    		.getAbsolutePath() + "/CarRental/";
    /**
     * Chosen once per fragment instance: for example, Math.random() returning 0.12345 gives
     * IMG1234.jpg under photoPath. The same path receives the camera shot and later the cropped
     * bitmap, and it is the file that gets uploaded.
     */
    private String photoFullName=photoPath+"IMG"+(int)(10000*Math.random())+".jpg";
    /**
     * Starts at image.jpg but is reassigned to photoFullName's URI before the camera is launched;
     * the result handling reads photoFullName directly.
     */
    private Uri imageUri = Uri.fromFile(new File(photoPath, "image.jpg"));
    /**
     * Request codes for camera capture, gallery pick (the pick result goes straight to cropping)
     * and the cropped result.
     */
    private static final int IMAGE_CAPTURE = 1;
	private static final int IMAGE_CROP = 2;
    private static final int IMAGE_RESULT = 3;
    
    /**
     * Created once in init and reused for the upload progress message.
     */
    private ProgressDialog dialog;
    
    private Activity activity;
    
    private HttpConnectionUtils http;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_mine, null);
		
		activity=getActivity();
		http=HttpConnectionUtils.getInstance();
		imageloader=new BitmapUtils(activity);
		
		findView(convertView);
		
		init();
		setListener();
		
		return convertView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Reloaded on every onStart so the header reflects a login or logout made on other
		// screens.
		loaddata();
	}
	
	private void init(){
		back.setVisibility(View.INVISIBLE);
		title.setText("我的");
		dialog=new ProgressDialog(activity);
	}
	
	private void findView(View convertView){
		title = (TextView) convertView.findViewById(R.id.title_text);
		back = (ImageButton) convertView.findViewById(R.id.title_left);
		message = (ImageButton) convertView.findViewById(R.id.title_right);
		photo = (ImageView) convertView.findViewById(R.id.mine_photo);
		info = convertView.findViewById(R.id.mine_info);
		name = (TextView) convertView.findViewById(R.id.mine_name);
		tel = (TextView) convertView.findViewById(R.id.mine_tel);
		invoice = convertView.findViewById(R.id.mine_invoice);
		integral=convertView.findViewById(R.id.mine_integral);
		notice = convertView.findViewById(R.id.mine_notice);
		setting = convertView.findViewById(R.id.mine_setting);
	}

	private void setListener(){
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity,MessageCenterActivity.class));
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signed-out users are sent to login instead of the picker.
				if (Constant.userinfo == null) {
					startActivity(new Intent(activity,LoginActivity.class));
				} else {
					new AlertDialog.Builder(activity).setItems(
							new String[]{"相机","相册"}, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the index into the two-item array: 0 is camera, 1
									// is gallery.
									switch (which) {
									case 0:
										// The directory must exist before the camera app is asked
										// to write photoFullName into it.
										File file = new File(photoPath);
										if (!file.exists())
											file.mkdirs();
										file = new File(photoFullName);
										imageUri = Uri.fromFile(file);
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												imageUri);
										startActivityForResult(intent,
												IMAGE_CAPTURE);
										break;
									case 1:
										// The gallery pick uses IMAGE_CROP as its request code;
										// onActivityResult forwards the picked URI into the crop
										// step.
										Intent intent2 = new Intent(
												Intent.ACTION_PICK, null);
										intent2.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										startActivityForResult(intent2,
												IMAGE_CROP);
										break;
									}
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}	
						}).show();
				}
			}
		});
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Constant.userinfo==null)
					startActivity(new Intent(activity,LoginActivity.class));
				else
					startActivity(new Intent(activity,MineSettingActivity.class));
			}
		});
		invoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity,InvoiceActivity.class));
			}
		});
		integral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity,IntegralActivity.class));
			}
		});
		notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity,NoticeActivity.class));
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity,SettingActivity.class));
			}
		});
	}
	
	private void loaddata(){
		if(Constant.userinfo!=null){
			// If the download fails, the default head drawable replaces the avatar.
			imageloader.display(photo, Constant.userinfo.getAvatar(), 
					new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView container, String uri,
								Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);	
						}
						@Override
						public void onLoadFailed(ImageView container, String uri,
								Drawable drawable) {
							container.setImageResource(R.drawable.head);	
						}
			});
			name.setText(Constant.userinfo.getNickname());
			tel.setText(StringUtils.hideTel(Constant.userinfo.getAccount()));
			// The invoice and points entries exist only for signed-in users; otherwise GONE hides
			// them so they take no space.
			invoice.setVisibility(View.VISIBLE);
			integral.setVisibility(View.VISIBLE);
		}else{
			photo.setImageResource(R.drawable.head);
			name.setText("登录/注册");
			tel.setText("登录后可享受更多特权");
			invoice.setVisibility(View.GONE);
			integral.setVisibility(View.GONE);
		}
	}
	
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the shot is read back from photoFullName, since the capture intent was
        // told to write there, and then passed to cropping.
        if (requestCode == IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            File picture = new File(photoFullName);
            startImageCrop(Uri.fromFile(picture));
        }
    	// Gallery result: resultCode is not checked, and a pick that returns no data simply
    	// returns here.
    	if (requestCode == IMAGE_CROP) {
    		if(data==null)
    			return;
    		startImageCrop(data.getData());
    	}
        // Cropped result: return-data was requested, so the 180x180 bitmap comes back in the
        // extras under "data" rather than as a file.
        if (requestCode == IMAGE_RESULT) {
        	if(data==null)
        		return;
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photopic = extras.getParcelable("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photopic.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                photo.setImageBitmap(photopic);
                File folder = new File(photoPath);
                if (!folder.exists()) {
            		folder.mkdirs();
            	}
                // Overwrites the camera shot at photoFullName with the cropped image. Only a
                // successful save starts the upload chain, and the non-cancelable dialog stays up
                // until one of the chain's callbacks dismisses it.
                if (saveBitmap(photopic, photoFullName)) {
                	dialog.setMessage("头像正在上传中，请稍后...");
                	dialog.setCancelable(false);
                	dialog.show();
                	loginQiniu();
				} else {
					Toast.makeText(activity, "头像更新失败，请重试",Toast.LENGTH_SHORT).show();
				}
            }else{
            	Toast.makeText(activity, "头像更新失败，请重试",Toast.LENGTH_SHORT).show();
            }
        }
        // Also reached for unmatched request codes; the null-data returns above skip it.
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void startImageCrop(Uri uri){
		// Asks an external crop activity for a square crop; its result comes back with
		// IMAGE_RESULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_RESULT);
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 100, replacing any existing file at the path. Returns
	 * true only when compress reported success. Exceptions from creating or opening the file are
	 * printed and not rethrown, so a missing directory yields false.
	 */
	public static boolean saveBitmap(Bitmap bitmap,String filefullname){
		boolean saveflag=false;
		File file = new File(filefullname);
		if(file.exists()) 
			file.delete();
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)){
					saveflag=true;
					out.flush();  
				} 
			} finally {
				// Runs whether compress succeeded or not, so the stream is closed on both paths.
				out.close();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return saveflag;
	}
	
	private void loginQiniu() {
		// The device id from TelephonyManager is sent as the imei parameter of the token request.
		String imei=((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		Log.d("loginQiniu", "imei:"+imei);
		String url=Constant.server() + "/bms/api/getQiniuToken.do";
		// Parameters are appended to the URL by hand because this GET request passes no parameter
		// set.
		url+="?v="+"1.0";
		url+="&imei="+imei;
		Log.d("loginQiniu", "url:" + url);
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Get,
				url,null,
				new BaseParser<EzvizResult>() {
					@Override
					public EzvizResult parseObject(String data) {
						return JSON.parseObject(data, EzvizResult.class);
					}
				}, new HttpConnectionUtils.JsonRequestCallBack<EzvizResult>() {
					@Override
					public void success(EzvizResult object) {
						Log.d("loginQiniu", object.toString());
						// A response without data is routed to fail with its desp text, which
						// closes the dialog and tells the user.
						if(object.getData()==null){//拒绝的应答没有data
							fail(object.getDesp());
							return;
						}
						// The token goes straight to the upload, so the upload runs only after
						// this request succeeds.
						String token=object.getData().getAccesssToken();
						uploadImage(token);
					}
					@Override
					public void fail(String errorinfo) {
						Log.d("loginQiniu", "errorinfo:" + errorinfo);
						dialog.dismiss();
						Log.d("loginQiniu", "login failed!");
						Toast.makeText(activity, "头像更新失败，请重试", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void uploadImage(String token) {
		UploadManager uploadManager = new UploadManager(Constant.uploadConfiguration());
		File data=new File(photoFullName);
		// The key combines the account with the current time divided by 8000. For example, 80000
		// ms and 87999 ms both give 10, so two uploads by one account within the same 8000 ms
		// bucket share a key.
		String key="CarRental-face-"+Constant.userinfo.getAccount()+"-"+(System.currentTimeMillis()/8000)+".jpg";
		uploadManager.put(data, key, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject res) {
						Log.d("tagx-qiniu", key + ",\r\n " + info + ",\r\n " + res);
						Log.d("tagx-qiniu", Constant.avatarUrl(key));
							// Only an OK upload continues to notifyImageurl, with the URL that
							// Constant.avatarUrl builds from the key; otherwise the chain ends
							// here with the dialog closed.
							if (info.isOK()) {
								notifyImageurl(Constant.avatarUrl(key));
							} else {
								dialog.dismiss();
								Toast.makeText(activity, "头像更新失败，请重试", Toast.LENGTH_SHORT).show();
							}
					}
				}, null);
	}
	
	/**
	 * Last step of the chain: tells the server the new avatar URL for the signed-in user.
	 */
	private void notifyImageurl(final String imageurl){
		Map<String,String> params=new HashMap<String,String>();
		params.put("userId", Constant.userinfo.getUid());
		params.put("image", imageurl);
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post, 
				Constant.server() + "/car-api//user/updateImage", 
				params.entrySet(), new BaseParser<Result>() {
					@Override
					public Result parseObject(String data) {
						return JSON.parseObject(data, Result.class);
					}
				}, new HttpConnectionUtils.JsonRequestCallBack<Result>() {

					@Override
					public void success(Result object) {
						Log.d("httpConnectionOk", object.toString());
						// Dismissed before ret is parsed, so the dialog closes even if parsing
						// throws.
						dialog.dismiss();
						int res=Integer.parseInt(object.getRet());
						if(res==0){
							Toast.makeText(activity, "头像更新成功", Toast.LENGTH_SHORT).show();
							// Updates the shared in-memory user info so later loaddata calls show
							// the new URL, while the view itself is refreshed from the saved local
							// file.
							Constant.userinfo.setAvatar(imageurl);
							imageloader.display(photo, photoFullName);
						}else{
							Toast.makeText(activity, "头像更新失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void fail(String errorinfo) {
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
						dialog.dismiss();
						Toast.makeText(activity, "头像更新失败，请重试", Toast.LENGTH_SHORT).show();
					}
				});
	}
}

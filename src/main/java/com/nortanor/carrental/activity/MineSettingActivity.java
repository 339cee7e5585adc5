/*
 * Shows the signed-in user's profile, read from the shared Constant.userinfo, and sends each row
 * to an editor screen or to the avatar flow. The avatar flow runs as a chain: the user picks a
 * gallery image or takes a camera shot, the system crop activity returns a 180x180 bitmap, and
 * that bitmap is saved as a JPEG on external storage. Next, an upload token is fetched with the
 * device IMEI, the file goes to Qiniu, and the resulting URL is posted to the user API. One
 * progress dialog spans the network part of the chain and is dismissed on every failure branch and
 * on the final response.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.EzvizResult;
import com.nortanor.carrental.bean.Result;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.network.HttpConnectionUtils.HttpUtilsMethod;
import com.nortanor.carrental.network.HttpConnectionUtils.JsonRequestCallBack;
import com.nortanor.carrental.parse.BaseParser;
import com.nortanor.carrental.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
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

public class MineSettingActivity extends BaseActivity {
	/**
	 * These fields are filled by ViewUtils.inject in onCreate and stay null until that call.
	 */
	@ViewInject(R.id.title_left) private ImageButton back;
	@ViewInject(R.id.title_right) private ImageButton nullbtn;
	@ViewInject(R.id.title_text) private TextView title;
	@ViewInject(R.id.mine_setting_head) private ImageView head;
	@ViewInject(R.id.mine_setting_nickname) private TextView nickname;
	@ViewInject(R.id.mine_setting_phonenum) private TextView phonenum;
	@ViewInject(R.id.mine_setting_realname) private TextView realname;
	@ViewInject(R.id.mine_setting_identity) private TextView identity;
	@ViewInject(R.id.mine_setting_password) private TextView password;
	@ViewInject(R.id.mine_setting_headview) private View headview;
	@ViewInject(R.id.mine_setting_realnameview) private View realnameview;
	@ViewInject(R.id.mine_setting_identityview) private View identityview;
	@ViewInject(R.id.mine_setting_identity_arrows) private View identity_arrows;
	@ViewInject(R.id.mine_setting_realname_arrows) private View realname_arrows;
	@ViewInject(R.id.mine_setting_passwordview) private View passwordview;
	@ViewInject(R.id.mine_setting_nicknameview) private View nicknameview;
	@ViewInject(R.id.mine_setting_phonenumview) private View phonenumview;
	private BitmapUtils imageloader;
	private HttpConnectionUtils http;
	private Activity activity;
	/**
	 * These are request codes for startActivityForResult, kept distinct so onActivityResult can
	 * tell the results apart; the editor codes 8081–8085 get no handling here beyond super.
	 */
	private static final int CHANGE_NICKNAME = 8081;
	private static final int CHANGE_TEL = 8082;
	private static final int CHANGE_REALNAME = 8083;
	private static final int CHANGE_IDENTITY = 8084;
	private static final int CHANGE_PASSWORD = 8085;
	/**
	 * IMAGE_CROP is the code used for the gallery pick, whose result is then sent to cropping;
	 * IMAGE_RESULT marks the crop output itself.
	 */
	private static final int IMAGE_CAPTURE = 8001;
	private static final int IMAGE_CROP = 8002;
	private static final int IMAGE_RESULT = 8003;
	/**
	 * The trailing slash lets file names be appended directly to this directory path.
	 */
	private String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CarRental/";//照片sdkcard默认保存路径
	/**
	 * The random part is fixed once per activity instance, so capture, save, upload and local
	 * refresh all use the same file; for example, Math.random() of 0.12345 gives IMG1234.jpg.
	 */
	private String photoFullName = photoPath+"IMG"+(int)(Math.random()*10000)+".jpg";	//照片文件路径全名
	/**
	 * This initial value is replaced before the camera intent is built.
	 */
	private Uri imageUri = Uri.fromFile(new File(photoPath,"image.jpg"));
	/**
	 * A single dialog is shared by the token request, the upload and the URL update.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting);
		ViewUtils.inject(this);
		activity=this;
		http=HttpConnectionUtils.getInstance();
		imageloader=new BitmapUtils(activity);
		init();
		setListener();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here, rather than in onCreate, redraws the profile from Constant.userinfo on
		// first show and again each time an editor or picker returns.
		loaddata();
	}
	
	private void init() {
		title.setText("个人中心");		
		nullbtn.setVisibility(View.INVISIBLE);
		
		// The dialog is created once and then shown or dismissed by the avatar chain.
		dialog = new ProgressDialog(activity);
	}
	
	private void setListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		headview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setItems(new String[]{"从相册选择","拍照"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The value of which is the index into the items array: 0 is the gallery
						// and 1 is the camera.
						switch(which){
							case 0:{
								Intent intent = new Intent(Intent.ACTION_PICK,null);    
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,   
								   "image/*");   
								startActivityForResult(intent, IMAGE_CROP); 
								break;
							}
							case 1:{
								// The directory must exist before the camera writes to
								// EXTRA_OUTPUT inside it.
								File file = new File(photoPath);
								//如果目录不存在
								if(!file.exists()){
									//创建目录
									file.mkdirs();
								}
								File file2 = new File(photoFullName);
								imageUri=Uri.fromFile(file2);
								Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
								intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
								startActivityForResult(intent2, IMAGE_CAPTURE);
								break;  
							}
							default:
								break;
						}
					}
				}).setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).show();
			}
		});
		nicknameview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared editor screen uses the type extra to know which field it edits and
				// the value extra to prefill it.
				Intent itent=new Intent(activity,MineSetEditNorActivity.class);
				itent.putExtra("type", CHANGE_NICKNAME);
				itent.putExtra("value", Constant.userinfo.getNickname());
				startActivityForResult(itent, CHANGE_NICKNAME);
			}
		});
		phonenumview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itent=new Intent(activity,MineSetEditTel1Activity.class);
				itent.putExtra("value", Constant.userinfo.getAccount());
				startActivityForResult(itent, CHANGE_TEL);
			}
		});
		realnameview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor opens only while no real name is stored; once one is set, loaddata
				// also disables the row.
				if(TextUtils.isEmpty(Constant.userinfo.getRealname())){
					Intent itent=new Intent(activity,MineSetEditNorActivity.class);
					itent.putExtra("type", CHANGE_REALNAME);
					startActivityForResult(itent, CHANGE_REALNAME);
				}
			}
		});
		identityview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(Constant.userinfo.getCardno())){
					Intent itent=new Intent(activity,MineSetEditNorActivity.class);
					itent.putExtra("type", CHANGE_IDENTITY);
					startActivityForResult(itent, CHANGE_IDENTITY);
				}
			}
		});
		passwordview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itent=new Intent(activity,MineSetEditPasswordActivity.class);
				startActivityForResult(itent, CHANGE_PASSWORD);
			}
		});
	}
	
	private void loaddata(){
		// If the avatar URL fails to load, the callback falls back to the bundled head drawable.
		imageloader.display(head, Constant.userinfo.getAvatar(),new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView arg0, String arg1,
					Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				arg0.setImageBitmap(arg2);
			}
			@Override
			public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
				arg0.setImageResource(R.drawable.head);
			}
		}); 
		nickname.setText(Constant.userinfo.getNickname());
		phonenum.setText(StringUtils.hideTel(Constant.userinfo.getAccount()));
		realname.setText(Constant.userinfo.getRealname());
		identity.setText(StringUtils.hideIdentity(Constant.userinfo.getCardno()));
		// The password is never shown; a fixed mask stands in for it.
		password.setText("****");
		
		// Disabling the row and hiding its arrow makes real name and ID number settable only while
		// they are empty.
		if(!TextUtils.isEmpty(Constant.userinfo.getRealname())){
			realnameview.setEnabled(false);
			realnameview.setClickable(false);
			realname_arrows.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(Constant.userinfo.getCardno())){
			identityview.setEnabled(false);
			identityview.setClickable(false);
			identity_arrows.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera returns no bitmap here, so the image is read from the photoFullName file it
		// was told to write.
		if(requestCode == IMAGE_CAPTURE && resultCode == Activity.RESULT_OK){	//照相
			File file = new File(photoFullName);
			startImageCrop(Uri.fromFile(file));	
		}
		// Only data is checked, not resultCode, so a cancelled pick is skipped through its null
		// intent.
		if (requestCode == IMAGE_CROP) {	//图片选择
			if (data == null) {
				return;
			}
			startImageCrop(data.getData());
		}
		if (requestCode == IMAGE_RESULT) {
			if (data == null) {
				return;
			}

			Bundle extras = data.getExtras();
			if (extras != null) {
				// The bitmap arrives in the "data" extra because startImageCrop sets return-data
				// to true.
				Bitmap photo = extras.getParcelable("data");             // 取出头像的数据
				
				
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
			    photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			    head.setImageBitmap(photo);

				// 保存到SD卡上的内容
				File file = new File(photoPath);
				// 如果目录不存在
				if (!file.exists()) {
					// 创建目录
					file.mkdirs();
				}
				// The save overwrites the photoFullName file, which on the camera path is the
				// original capture; the upload starts only after the write succeeds.
				if(saveBitmap(photo,photoFullName)){
					//上传头像文件
					dialog.setCancelable(false);
					dialog.show();
					loginQiniu();		
				}else{
					Toast.makeText(activity,"头像更新失败，请重试",Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(activity,"头像更新失败，请重试",Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks for a square 1:1 crop scaled to 180x180, with the result returned as a bitmap extra
	 * rather than a file.
	 */
	private void startImageCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_RESULT);
	}
	
	/**
	 * Replaces any existing file and writes the bitmap as a quality-100 JPEG. It returns true only
	 * when compress succeeds; an IOException from createNewFile is logged and the write is still
	 * attempted.
	 */
	public static boolean saveBitmap(Bitmap bitmap,String filefullname){
		boolean saveflag = false;
		File file = new File(filefullname);
		if(file.exists()){
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream out;
		try{
			out = new FileOutputStream(file);
			try {
				// The stream is flushed only after a successful compress, and the finally block
				// closes it either way.
				if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)){
					saveflag = true;
		            out.flush();
				}
			} finally {
				out.close();
			}
			
		} 
		catch(FileNotFoundException e){
		   e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return saveflag;

	}
	
	private void loginQiniu(){
		// The IMEI read here is sent as a query parameter on the token request.
		TelephonyManager mTm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei=mTm.getDeviceId();
		Log.d("loginQiniu", "imei:"+imei);
		String url=Constant.server() + "/bms/api/getQiniuToken.do";
		url+="?v="+"1.0";
		url+="&imei="+imei;
		Log.d("loginQiniu", "url:"+url);
		// fastjson maps the response body into an EzvizResult.
		http.getJsonData(HttpUtilsMethod.Get, url, null, new BaseParser<EzvizResult>() {
			@Override
			public EzvizResult parseObject(String data) {
				return JSON.parseObject(data, EzvizResult.class);
			}
		},new JsonRequestCallBack<EzvizResult>(){
			@Override
			public void success(EzvizResult object) {
				Log.d("loginQiniu", object.toString());
				// A refusal is routed to fail with its description, so dialog dismissal and the
				// error toast happen in one place.
				if(object.getData()==null){	//拒绝的应答没有data
					fail(object.getDesp());
					return;
				}
				String token=object.getData().getAccesssToken();
				uploadImage(token);
			}
			@Override
			public void fail(String errorinfo) {
				Log.d("loginQiniu", "errorinfo:" + errorinfo);
				dialog.dismiss();
				Log.d("loginQiniu", "login failed!");
				Toast.makeText(activity,"头像更新失败，请重试",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void uploadImage(String token){
		// A new UploadManager is built for each upload, using the app's upload configuration.
		UploadManager uploadManager=new UploadManager(Constant.uploadConfiguration());
		File data=new File(photoFullName);
		// Dividing the time by 8000 buckets it into 8-second windows, for example
		// 1,600,000,000,000 ms gives 200,000,000. Two uploads by one account within the same
		// window get the same key.
		String key="CarRental-face-"+Constant.userinfo.getAccount()+"-"+(System.currentTimeMillis()/8000)+".jpg";
		uploadManager.put(data, key, token,
			       new UpCompletionHandler() {
			           @Override
					public void complete(String key, ResponseInfo info, JSONObject res) {
			               Log.d("tagx-qiniu",key+",\r\n "+info+",\r\n "+res);
			               Log.d("tagx-qiniu",Constant.avatarUrl(key));
			               // Only a successful upload goes on to register the URL; any other
			               // outcome ends the chain here.
			               if (info.isOK()) {
			               	notifyImageurl(Constant.avatarUrl(key));
			               } else {
			               	dialog.dismiss();
			               	Toast.makeText(activity, "头像更新失败，请重试", Toast.LENGTH_SHORT).show();
			               }
			           }
			       }, null);
	}
	
	private void notifyImageurl(final String imageurl){
		Map<String, String> params = new HashMap<String, String>();
		// The POST body carries the user id and the public URL built from the upload key.
		params.put("userId", Constant.userinfo.getUid());
		params.put("image", imageurl);
		http.getJsonData(HttpUtilsMethod.Post, Constant.server() + "/car-api//user/updateImage",params.entrySet(), new BaseParser<Result>() {
			@Override
			public Result parseObject(String data) {
				return JSON.parseObject(data, Result.class);
			}
		},new JsonRequestCallBack<Result>(){
			@Override
			public void success(Result object) {
				Log.d("httpConnectionOk", object.toString());
				dialog.dismiss();
				// A ret of 0 means success; any other number is reported as a failure.
				int res=Integer.parseInt(object.getRet());
				if (res == 0) {
					Toast.makeText(activity,"头像更新成功",Toast.LENGTH_SHORT).show();
					// Updating the shared userinfo makes the next loaddata show the new URL.
					Constant.userinfo.setAvatar(imageurl);
					//用本地头像文件刷新显示
					imageloader.display(head, photoFullName);
				}else{
					Toast.makeText(activity,"头像更新失败，请重试",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void fail(String errorinfo) {
				Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
				dialog.dismiss();
				Toast.makeText(activity,"头像更新失败，请重试",Toast.LENGTH_SHORT).show();
			}
		});
	}
}

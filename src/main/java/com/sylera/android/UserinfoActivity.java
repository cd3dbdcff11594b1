/*
 * Lets a signed-in user view and edit their profile, starting from the shared Constant.userInfo
 * object. onCreate fills the fields. onClick routes taps to a set of pickers: a gallery/camera
 * sheet for the avatar, the school screen (request code 3), a year picker and a grade list. Each
 * picker writes its choice into a view or into path. The confirm button sends every field to the
 * server through DataListener. On success the callback copies the same view values back into
 * Constant.userInfo, returns RESULT_OK and finishes. tempFile is stored in the saved-state bundle
 * so a camera result can still be found after the activity is rebuilt.
 */
package com.sylera.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.android.picker.BirthdayPicker;
import com.sylera.android.util.Constant;
import com.sylera.android.util.DataListener;
import com.sylera.android.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class UserinfoActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell gallery and camera results apart; the
	 * school screen uses the literal 3 instead.
	 */
	private static final int ACTION_PICK = 1;
	private static final int ACTION_PHOTO = 2;
	
	private EditText truename;
	private EditText nickname;
	private EditText age;
	private EditText mobile;
	private EditText email;
	private EditText qq;
	
	private TextView sex;
	private TextView school;
	private TextView nianji;
	private TextView nianfen;
	
	private CircleImageView head;
	/**
	 * Avatar location: it starts as the stored picture value from userInfo and is replaced by a
	 * local file path after a pick or photo; it is sent as "pic" and saved back on success.
	 */
	private String path;
	/**
	 * Camera output file; it is set before the camera starts and read in onActivityResult, so it
	 * is kept across recreation through the "tempFile" bundle key.
	 */
	private File tempFile;
	/**
	 * Year picker dialog, built on first use and then reused, so the picker keeps its last
	 * position between openings.
	 */
	private Dialog weight_dialog;
	/**
	 * Grade labels for the list dialog; the tapped index `which` picks the entry written into
	 * nianji.
	 */
	private String[] data = {"大一","大二","大三","大四"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
		// 拍照期间本页被回收重建时，取回照片文件
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		aQuery.id(R.id.title).text("完善个人资料");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("确定").clicked(this);
		aQuery.id(R.id.tx).clicked(this);
		aQuery.id(R.id.xb).clicked(this);
		aQuery.id(R.id.byyx).clicked(this);
		aQuery.id(R.id.kynf).clicked(this);
		aQuery.id(R.id.nj).clicked(this);
		
		truename = aQuery.id(R.id.truename).getEditText();
		nickname = aQuery.id(R.id.nickname).getEditText();
		age = aQuery.id(R.id.age).getEditText();
		mobile = aQuery.id(R.id.mobile).getEditText();
		email = aQuery.id(R.id.email).getEditText();
		qq = aQuery.id(R.id.qq).getEditText();
		sex = aQuery.id(R.id.sex).getTextView();
		school = aQuery.id(R.id.school).getTextView();
		nianji = aQuery.id(R.id.nianji).getTextView();
		nianfen = aQuery.id(R.id.nianfen).getTextView();
		head = (CircleImageView) findViewById(R.id.pic);
		
		// The stored picture is only loaded when it is non-empty, so the layout's default avatar
		// stays otherwise.
		path = Constant.userInfo.getPic();
		if(!TextUtils.isEmpty(path)) {
			aQuery.id(head).image(path);
		}
		truename.setText(Constant.userInfo.getTruename());
		nickname.setText(Constant.userInfo.getNickname());
		mobile.setText(Constant.userInfo.getMoible());
		age.setText(Constant.userInfo.getAge());
		sex.setText(Constant.userInfo.getSex());
		school.setText(Constant.userInfo.getSchool());
		nianfen.setText(Constant.userInfo.getNianfen());
		email.setText(Constant.userInfo.getEmail());
		qq.setText(Constant.userInfo.getQq());
		nianji.setText(Constant.userInfo.getNianji());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getPath());
		}
	}

	/**
	 * Builds the request from the current view texts plus the token from preferences, which falls
	 * back to "" when none is stored; the success callback reads the views again, so it stores
	 * whatever they show when the reply arrives.
	 */
	private void updateUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", setting.getString("token", ""));
		params.put("a", "updateUserInfo");
		
		params.put("truename", truename.getText().toString());
		params.put("nickname", nickname.getText().toString());
		params.put("age", age.getText().toString());
		params.put("mobile", mobile.getText().toString());
		params.put("qq", qq.getText().toString());
		params.put("email", email.getText().toString());
		params.put("sex", sex.getText().toString());
		
		
		params.put("nianfen", nianfen.getText().toString());
		params.put("school", school.getText().toString());
		params.put("nianji", nianji.getText().toString());
		params.put("pic", path);
		DataListener.getDataFromUrl(this, path, params, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(UserinfoActivity.this, "资料修改成功！");
				// An empty but non-null Intent is enough: the calling screen only checks that
				// resultData is not null before it redraws from Constant.userInfo.
				Intent data = new Intent();
				Constant.userInfo.setSchool(school.getText().toString());
				Constant.userInfo.setPic(path);
				Constant.userInfo.setAge(age.getText().toString());
				Constant.userInfo.setEmail(email.getText().toString());
				Constant.userInfo.setMoible(mobile.getText().toString());
				Constant.userInfo.setNianfen(nianfen.getText().toString());
				Constant.userInfo.setNickname(nickname.getText().toString());
				Constant.userInfo.setTruename(truename.getText().toString());
				Constant.userInfo.setQq(qq.getText().toString());
				Constant.userInfo.setSex(sex.getText().toString());
				Constant.userInfo.setNianji(nianji.getText().toString());
				setResult(Activity.RESULT_OK,data);
				finish();
			}
			
			@Override
			public void OnFail(int status) {
			}
		});
		
	}

	private void createAlert() {
		// Bottom sheet with cancel, gallery and camera options; its width is the screen width
		// minus twice the default margin, e.g. 1080 px and a 16 px margin give 1048 px.
		final Dialog dialog = new Dialog(this,R.style.MyDialog);
		dialog.setContentView(R.layout.update_select_dialog);
		dialog.findViewById(R.id.cancell).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		dialog.findViewById(R.id.bendi).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks any app that can return an openable image; the chosen Uri comes back under
				// ACTION_PICK.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*"); 
				startActivityForResult(intent, ACTION_PICK); 
				
				dialog.dismiss();
				
			}
		});
		dialog.findViewById(R.id.paizhao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				 // The folder is created first, then a file in it named by the current
				 // millisecond; if createNewFile fails, the error is only printed and the camera
				 // is still started.
				 tempFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "tiku" + "/");
				 if(!tempFile.exists()) {
					 tempFile.mkdirs();
				 }
				 tempFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "tiku" + "/" + System.currentTimeMillis() + ".jpg");
			     if(!tempFile.exists()){
		             try {
		            	 tempFile.createNewFile();
		             } catch (IOException e) {
		            	 e.printStackTrace();
		             }
		         }
				  openCameraIntent.putExtra("orientation", 0);
			      // With EXTRA_OUTPUT the camera writes the full image into tempFile, which is why
			      // the result handler reads tempFile rather than resultData.
			      openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile)); 
			      startActivityForResult(openCameraIntent, ACTION_PHOTO);
			      
			      dialog.dismiss();
				
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int margin = getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
		params.width = dm.widthPixels - margin * 2;
		window.setWindowAnimations(R.style.my_dialog_style);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);
		dialog.show();
		
	}
	
	/**
	 * Returns a file path for the Uri, not a bitmap. It first asks the media provider for the DATA
	 * column; if that throws or gives null, it copies the stream into a cache file named by the
	 * current millisecond. It returns null only when both ways fail.
	 */
	private String getBitmapFromUri(Uri uri)  
    {  
          
        try   
        {  
            // 读取uri所在的图片  
            String[] proj = { MediaStore.Images.Media.DATA };  
            Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);  
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
            actualimagecursor.moveToFirst();  
            String img_path = actualimagecursor.getString(actual_image_column_index);
            if (img_path != null) {
                return img_path;
            }
        }   
        catch (Exception e)   
        {  
        }     
        // 没有文件路径的图片（如文档提供者给的），把内容复制到缓存文件再用
        try
        {
            File copy = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, so the > 0 test ends the copy.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return copy.getPath();
        }
        catch (Exception e)
        {
        }
        return null;  
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		// Gallery and camera results are used only on RESULT_OK; the school result needs only
		// non-null data and ignores the result code.
		super.onActivityResult(requestCode, resultCode, resultData);
		if(requestCode == ACTION_PICK) {
			if(resultCode == Activity.RESULT_OK && resultData != null) {
				path = getBitmapFromUri(resultData.getData());
				head.setImageBitmap(Util.revitionImageSize(path));
			}
		} else if(requestCode == ACTION_PHOTO){
			if(resultCode == Activity.RESULT_OK) {
				// Reads tempFile, which the camera branch of createAlert set before starting the
				// camera, or which onCreate restored from the bundle.
				path = tempFile.getPath();
				head.setImageBitmap(Util.revitionImageSize(path));
			}
		} else if(requestCode == 3) {
			if(resultData != null) {
				// "school_name" is the extra the school screen puts into its result.
				school.setText(resultData.getStringExtra("school_name"));
			}
		}
		
	}
	
	/**
	 * Builds the year picker once, seeded from the stored year in userInfo rather than the text on
	 * screen; confirming copies the picker's date into nianfen. The sheet spans the full screen
	 * width at the bottom.
	 */
	private void creatWeightSelect() {
		if(weight_dialog == null) {
			weight_dialog = new Dialog(this,R.style.MyDialog);
		    weight_dialog.setContentView(R.layout.my_weight_picker_layout);
		    final BirthdayPicker picker = (BirthdayPicker) weight_dialog.findViewById(R.id.datepicker);
		    picker.setDate(Constant.userInfo.getNianfen());
		    picker.getQueding().setOnClickListener(new View.OnClickListener() {
		    	   
		    	@Override
		    	public void onClick(View v) {
		    		   nianfen.setText(picker.getDate());
		    		   weight_dialog.dismiss();
		    		   
		    	}
		    });
		    Window window = weight_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		weight_dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id after the base class has handled its own clicks.
		super.onClick(v);
		if(v.getId() == R.id.tx) {
			createAlert();
		} else if(v.getId() == R.id.right) {
			updateUserInfo();
		} else if(v.getId() == R.id.byyx) {
			Intent intent = new Intent();
			intent.setClass(this,SchoolActivity.class);
			startActivityForResult(intent,3);
		} else if(v.getId() == R.id.kynf) {
			creatWeightSelect();
		} else if(v.getId() == R.id.xb) {
			// Toggles between the two sex labels: any text other than the first label, including
			// empty, becomes the first label, and the first label becomes the second.
			sex.setText("男".equals(sex.getText())? "女" : "男");
		} else if(v.getId() == R.id.nj) {
			createNianjiAlert();
		}
		
	}

	/**
	 * A new list dialog is built on each tap; choosing an item sets nianji and the dialog closes
	 * itself.
	 */
	private void createNianjiAlert() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择年级").
				setItems(data, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nianji.setText(data[which]);
					}
				}).create();
		dialog.show();
	}
}

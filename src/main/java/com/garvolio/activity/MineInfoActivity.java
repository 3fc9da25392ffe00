/*
 * Shows the user's profile, with nickname, points, school, grade and college read from PrefsHelper
 * and the avatar read from a cached file and a stored URL. initDatas runs on every onResume, so
 * the views are refilled from the preferences whenever the screen comes back to the front.
 * deinitDatas clears the avatar view in onStop. The avatar is shown first from the local cache
 * file and is then replaced by a network load through Universal Image Loader when a "headurl"
 * preference exists. Tapping a row opens the avatar, nickname, school, grade or college editor.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvolio.common.Session;
import com.garvolio.common.TitleBar;
import com.utils.MuaApplication;
import com.utils.ActivityStarter;
import com.utils.FileUtils;
import com.utils.PrefsHelper;
import com.utils.StringUtils;
import com.utils.CrashHandler;
import com.utils.views.CircleImageView;

import java.io.File;

public class MineInfoActivity extends Activity implements View.OnClickListener {

	private CircleImageView mHeadImg;

	private TextView mNicknameText;

	private TextView mDlpointsText;

	private TextView mSchoolText;

	private TextView mGradeText;

	private TextView mCollegeText;

	/**
	 * Built once in initLoaderImage and shared by every loaderImage call.
	 */
	private DisplayImageOptions options;

	private Session mGlobalData;
	private PrefsHelper mPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_info);
		mContext = this;
		MuaApplication.addActivity(this);
		mGlobalData = Session.getInstance();
		mPreferencesUtil = PrefsHelper.getInstance(mContext);

		initLoaderImage();
		initViews();
	}

	/**
	 * Images are disk-cached, scaled exactly to the view, decoded as RGB_565 with EXIF orientation
	 * honoured, and faded in over 300 ms. The view is reset before each load.
	 */
	private void initLoaderImage() {
		// 图片加载配置
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * Loads url into mImage with the shared options. Only onLoadingComplete acts, because the
	 * start, failure and progress callbacks are empty, so a failed load changes nothing further.
	 */
	private void loaderImage(String url, ImageView mImage) {
		ImageLoader mLoader = ImageLoader.getInstance();

		mLoader.displayImage(url, mImage, options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ImageView imageView = (ImageView) view;
				// A null bitmap is ignored. Otherwise FileUtils.clearView runs on the view before
				// the new bitmap is set.
				if (loadedImage != null) {
					FileUtils.clearView((ImageView) view);
					imageView.setImageBitmap(loadedImage);
				}
			}
		}, new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
			}
		});
	}

	public void initViews() {
		TitleBar.initTitleBar(this, getString(R.string.my_info));
		mHeadImg = (CircleImageView) findViewById(R.id.my_info_head);
		mNicknameText = (TextView) findViewById(R.id.my_info_name);
		mDlpointsText = (TextView) findViewById(R.id.my_info_jifeng);
		mSchoolText = (TextView) findViewById(R.id.my_info_graduation);
		mGradeText = (TextView) findViewById(R.id.my_info_grade);
		mCollegeText = (TextView) findViewById(R.id.my_info_major);

		RelativeLayout headRv = (RelativeLayout) findViewById(R.id.my_info_head_relat_view);
		headRv.setOnClickListener(this);
		RelativeLayout nicknameRv = (RelativeLayout) findViewById(R.id.my_info_name_relat_view);
		nicknameRv.setOnClickListener(this);
		RelativeLayout graduationRv = (RelativeLayout) findViewById(R.id.my_info_graduation_relat_view);
		graduationRv.setOnClickListener(this);
		RelativeLayout majorRv = (RelativeLayout) findViewById(R.id.my_info_major_relat_view);
		majorRv.setOnClickListener(this);
		RelativeLayout gradeRv = (RelativeLayout) findViewById(R.id.my_info_grade_relat_view);
		gradeRv.setOnClickListener(this);
	}

	private void initDatas() {
		// The cached avatar lives as saveHead.jpg in the external cache directory. If it exists it
		// is decoded and shown; if not, the default mr_head drawable is set as the background.
		File mHeadImgFile = new File(mContext.getExternalCacheDir(),"saveHead.jpg");
		if (mHeadImgFile != null && mHeadImgFile.exists()) {
			String tmpHeadPath = mContext.getExternalCacheDir()+"/saveHead.jpg";
			FileUtils.clearView(mHeadImg);
			mHeadImg.setImageBitmap(FileUtils.decodeFile(tmpHeadPath));
		} else {
			mHeadImg.setBackgroundResource(R.drawable.mr_head);
		}
		String headUrl = PrefsHelper.getInstance(mContext).getString("headurl");
		// A non-blank headurl starts a network load after the local image is shown, so the
		// downloaded image replaces it once loading completes.
		if (!StringUtils.isBlank(headUrl)) {
			loaderImage(headUrl, mHeadImg);
		}

		String nickname = mPreferencesUtil
				.getString("nickname");
		// Nickname, school, grade and college each fall back to the else_info_hint2 text when
		// blank.
		if (!StringUtils.isBlank(nickname)) {
			mNicknameText.setText(nickname);
		} else {
			mNicknameText.setText(getString(R.string.else_info_hint2));
		}

		String dlpoints = mPreferencesUtil.getString("dlpoints");
		// dlpoints has no fallback and is shown exactly as stored.
		mDlpointsText.setText(dlpoints);

		String school = mPreferencesUtil.getString("school");
		if (!StringUtils.isBlank(school)) {
			mSchoolText.setText(school);
		} else {
			mSchoolText.setText(getString(R.string.else_info_hint2));
		}

		String grade = mPreferencesUtil.getString("grade");
		if (!StringUtils.isBlank(grade)) {
			mGradeText.setText(grade);
		} else {
			mGradeText.setText(getString(R.string.else_info_hint2));
		}

		String college = mPreferencesUtil.getString("college");
		if (!StringUtils.isBlank(college)) {
			mCollegeText.setText(college);
		} else {
			mCollegeText.setText(getString(R.string.else_info_hint2));
		}
	}

	/**
	 * Clears the avatar view. initDatas sets it again on the next resume.
	 */
	private void deinitDatas() {
		FileUtils.clearView(mHeadImg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initDatas();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MuaApplication.removeActivity(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The avatar is cleared only here in onStop, so a pause followed by a resume without a
		// stop loads the avatar again over the one already shown.
		deinitDatas();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar and nickname editors start without extras.
		case R.id.my_info_head_relat_view:
			ActivityStarter.startActivity(mContext, UpheadActivity.class);
			break;
		case R.id.my_info_name_relat_view:
			ActivityStarter.startActivity(mContext, MdyNicknameActivity.class);
			break;
		case R.id.my_info_graduation_relat_view:
			// The profile entry mode is passed to the school, grade and college pickers alike.
			Bundle extras1 = new Bundle();
			extras1.putInt(SelSchoolActivity.EXTRA_ENTRY_MODE, SelSchoolActivity.ENTRY_MODE_FORM_MINEINFO);
			// The school picker is started with MineInfoActivity.this and the other pickers with
			// mContext, and both refer to the same activity.
			ActivityStarter.startActivityWithExtras(MineInfoActivity.this, SelSchoolActivity.class, extras1);
			break;
		case R.id.my_info_grade_relat_view:
			// The grade and college pickers also get SelSchoolActivity's extra key and mode
			// constant, so all three pickers receive the same key and value.
			Bundle extras2 = new Bundle();
			extras2.putInt(SelSchoolActivity.EXTRA_ENTRY_MODE, SelSchoolActivity.ENTRY_MODE_FORM_MINEINFO);
			ActivityStarter.startActivityWithExtras(mContext, SelGradeActivity.class, extras2);
			break;
		case R.id.my_info_major_relat_view:
			Bundle extras3 = new Bundle();
			extras3.putInt(SelSchoolActivity.EXTRA_ENTRY_MODE, SelSchoolActivity.ENTRY_MODE_FORM_MINEINFO);
			ActivityStarter.startActivityWithExtras(mContext, SelCollegeActivity.class, extras3);
			break;
		}
	}

	private Context mContext;
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};

}

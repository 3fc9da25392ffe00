/*
 * Shows the profile page. onActivityCreated builds the image options and wires the views once.
 * Each onResume reloads the avatar and nickname, and onStop clears the avatar image so it is
 * rebuilt on return. The avatar is taken from a cached local file and then, if a URL preference
 * exists, from that URL. Each tapped row or the avatar opens its own activity through
 * ActivityStarter.
 */
package com.vi.fragment;

import com.garvolio.R;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.garvolio.activity.CollectActivity;
import com.garvolio.activity.MineInfoActivity;
import com.garvolio.activity.MinebagActivity;
import com.garvolio.activity.SettingActivity;
import com.garvolio.activity.SuggestActivity;
import com.garvolio.activity.UpheadActivity;
import com.utils.ActivityStarter;
import com.utils.FileUtils;
import com.utils.PrefsHelper;
import com.utils.StringUtils;
import com.utils.views.CircleImageView;

import java.io.File;

public class FragmentMine extends Fragment implements View.OnClickListener {

	private View mView;
	private CircleImageView mHeadImg;
	private TextView mNicknameText;
	private Context mContext;
	/**
	 * MineHandler's handleMessage ignores every message.
	 */
	private Handler mHandler = new MineHandler(this);
    private PrefsHelper mPreferencesUtil;
    /**
     * Set in initLoaderImage, which runs in onActivityCreated, so it exists before onResume calls
     * loaderImage.
     */
    private DisplayImageOptions options;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mine, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept for onClick and initDatas; the package lookup, PrefsHelper and ActivityStarter
		// calls all use it.
		mContext = getActivity();
		mPreferencesUtil = PrefsHelper.getInstance(mContext);
		// Views are found here only once, while initDatas fills them on every resume, so the two
		// steps must keep this split.
		initLoaderImage();
		initViews();
	}
	
	private void initLoaderImage(){
		// Clears the view before each load, caches on disk, scales to the view's exact size,
		// decodes as RGB_565 (2 bytes per pixel), honours EXIF orientation and fades in over 300
		// ms.
		options = new DisplayImageOptions.Builder()
    		.resetViewBeforeLoading(true)
    		.cacheOnDisk(true)
    		.imageScaleType(ImageScaleType.EXACTLY)
    		.bitmapConfig(Bitmap.Config.RGB_565)
    		.considerExifParams(true)
    		.displayer(new FadeInBitmapDisplayer(300))
    		.build();
    }
	
	private void loaderImage(String path, ImageView imageView){
		ImageLoader.getInstance().displayImage(path, imageView, options, new SimpleImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

	            // A null bitmap leaves the current avatar alone. Otherwise the old image is
	            // cleared through FileUtils first and then replaced.
	            ImageView iv = (ImageView) view;
	            if(loadedImage!=null){
	                FileUtils.clearView((ImageView) view);
	                iv.setImageBitmap(loadedImage);
	            }

			}
			
		} ,new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view,
                    int current, int total) {
            }
        });
	}

	@Override
	public void onResume() {
		super.onResume();
		initDatas();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		deinitDatas();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * init views.
	 */
	private void initViews() {
		
		// If the lookup throws NameNotFoundException, pInfo stays null and the fallback version is
		// used.
		PackageInfo pInfo = null;
		PackageManager packMan = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		try {
			pInfo = packMan.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The label is "V" plus the version, so versionName 2.3 shows V2.3, and a failed lookup
		// shows V1.0.0.
		String version = "1.0.0";
		if (pInfo != null) {
			version = pInfo.versionName;
		}

		mHeadImg = (CircleImageView) mView.findViewById(R.id.mine_head_img);
		mHeadImg.setOnClickListener(this);
		mNicknameText = (TextView) mView.findViewById(R.id.mine_nickname);
		TextView versionText = (TextView) mView.findViewById(R.id.version_text);
		versionText.setText("V"+version);
		
		RelativeLayout mineItemLy = (RelativeLayout) mView.findViewById(R.id.mine_item_relativelayout);
		mineItemLy.setOnClickListener(this);
		RelativeLayout mineCollectLy = (RelativeLayout) mView.findViewById(R.id.mine_collect_relativelayout);
		mineCollectLy.setOnClickListener(this);
		RelativeLayout mineFansLy = (RelativeLayout) mView.findViewById(R.id.mine_bag_relativelayout);
		mineFansLy.setOnClickListener(this);
		RelativeLayout mineFeedbackLy = (RelativeLayout) mView.findViewById(R.id.mine_suggest_relativelayout);
		mineFeedbackLy.setOnClickListener(this);
		RelativeLayout mineSettingLy = (RelativeLayout) mView.findViewById(R.id.mine_set_relativelayout);
		mineSettingLy.setOnClickListener(this);
		
	}

	/**
	 * init datas.
	 */
	private void initDatas() {
		
		// A head image saved as saveHead.jpg in the external cache directory is shown at once,
		// before any remote load.
		File headshotFile = new File(getActivity().getExternalCacheDir(), "saveHead.jpg");
		if (headshotFile != null && headshotFile.exists()) {
			String svPath = getActivity().getExternalCacheDir() + "/saveHead.jpg";
			FileUtils.clearView(mHeadImg);
			mHeadImg.setImageBitmap(FileUtils.decodeFile(svPath))  ;
		} else {

			// With no cached file, the launcher icon is set as the background and not as the image
			// bitmap.
			mHeadImg.setBackgroundResource(R.drawable.app_launcher_icon);
		}
		// This runs even after the local file was shown, so a non-blank headurl replaces that
		// image once the load completes.
		String url = PrefsHelper.getInstance(mContext).getString("headurl");
        if (!StringUtils.isBlank(url)) {
            loaderImage(url, mHeadImg);
        }
		
		// A blank or missing nickname falls back to the app name.
		String nickname = mPreferencesUtil.getString("nickname");
        if (!StringUtils.isBlank(nickname)) {
            mNicknameText.setText(nickname);
        } else {
            mNicknameText.setText(getString(R.string.app_name));
        }
        
	}
	
	/**
	 * Called from onStop, paired with initDatas in onResume, which sets the image again.
	 */
	private void deinitDatas(){
		FileUtils.clearView(mHeadImg);
	}

	@Override
	public void onClick(View v) {

		Bundle bundle;
		switch (v.getId()) {
		case R.id.mine_set_relativelayout:
			ActivityStarter.startActivity(mContext, SettingActivity.class);
			break;
		case R.id.mine_suggest_relativelayout:
			ActivityStarter.startActivity(mContext, SuggestActivity.class);
			break;
		case R.id.mine_bag_relativelayout:
			bundle = new Bundle();
			// The bag screen is told to open on tab 0.
			bundle.putInt("entryCurtab", 0);
			ActivityStarter.startActivityWithExtras(mContext, MinebagActivity.class, bundle);
			break;
		case R.id.mine_collect_relativelayout:
			ActivityStarter.startActivity(mContext, CollectActivity.class);
			break;
		case R.id.mine_item_relativelayout:
			ActivityStarter.startActivity(mContext, MineInfoActivity.class);
			break;
		case R.id.mine_head_img:
			ActivityStarter.startActivity(mContext, UpheadActivity.class);
			break;
		default:
			break;
		}
	}

}

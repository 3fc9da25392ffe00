/*
 * Shows the download manager's pending tasks as rows built by hand inside a LinearLayout. Each row
 * has an icon, name, speed, size, progress bar and state and delete buttons. refrsheDlList
 * rebuilds all rows and refills four maps keyed by task URL that point at each row's speed text,
 * size text, state button and progress bar. While the fragment is resumed, a local broadcast
 * receiver listens for download actions: operate and state events rebuild the whole list, and
 * progress events find the row by URL in the maps and update it in place. The buttons only call
 * DownloadLauncher and leave the view untouched; the rows change when a broadcast arrives.
 */
package com.vi.fragment;

import com.garvolio.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvolio.download.DownloadLauncher;
import com.garvolio.download.DownloadManager;
import com.garvolio.download.DownloadTask;
import com.utils.Logger;
import com.utils.SizeFormatter;
import com.vi.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentBagDling extends Fragment implements View.OnClickListener {
	private View mView;
	Context mContext;
	private LinearLayout mDlingLy;
	private TextView mEmptyTextView;
	
	private FragmentOnCallback mOnCallback;
	ArrayList waitingList;//待下载任务
	ArrayList downloadedList;//下载完成的任务
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_bag_dling, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// The hosting activity must implement FragmentOnCallback, or this cast throws
		// ClassCastException.
		mOnCallback = (FragmentOnCallback)getActivity();
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so broadcasts only touch
		// the views while the fragment is resumed; the list is then rebuilt to catch up on
		// anything missed while paused.
		regReceiver();
		refrsheDlList();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregReceiver();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initViews() {
		mDlingLy = (LinearLayout)mView.findViewById(R.id.liner_downloading);
		mEmptyTextView = (TextView)mView.findViewById(R.id.txtEmpty);
	}
	
	/**
	 * Each map links a task URL to that task's view in the current rows. If two pending tasks
	 * share a URL, the later row replaces the earlier one in every map, so only that row gets
	 * in-place updates.
	 */
	Map mSpeedMap = new HashMap();
	Map mDlsizeMap = new HashMap();
	private Map mStateBtnMap = new HashMap();
	Map mProgressMap = new HashMap();
	
	/**
	 * 动态添加任务到列表上去
	 */
	final void refrsheDlList(){
		
		// The maps are cleared together with removeAllViews so they only ever point at the rows
		// about to be built, never at discarded ones.
		mSpeedMap.clear();
		mDlsizeMap.clear();
		mStateBtnMap.clear();
		mProgressMap.clear();
		//先获取出来
		mDlingLy.removeAllViews();
		waitingList = DownloadManager.getInstance().getPendingTasks();
		
		
		if (waitingList == null || waitingList.size() == 0) {
			mDlingLy.setVisibility(View.GONE);
			mEmptyTextView.setVisibility(View.VISIBLE);
		} else {
			mDlingLy.setVisibility(View.VISIBLE);
			mEmptyTextView.setVisibility(View.GONE);
			//正在下载
			for (DownloadTask item:(ArrayList<DownloadTask>)waitingList) {
				// isRunning decides whether a task whose state is not 2 shows a zero speed or the
				// waiting text.
				addDlItemToView(DownloadManager.getInstance().isRunning(item.url),item);
			}
			
			
		}	
	}
	/**
	 * 添加一个下载任务的条目到列表上
	 */
	public void addDlItemToView(boolean isRunning, final DownloadTask task) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.download_list_item, null);
		if (v != null) {
			ImageView fileImage = (ImageView)v.findViewById(R.id.file_image);
			TextView dlName = (TextView)v.findViewById(R.id.dl_item_name_tv);
			
			Button dlStateBtn = (Button)v.findViewById(R.id.dl_item_state_btn);
			Button dlDelBtn = (Button)v.findViewById(R.id.dl_item_stop_btn);
			TextView  dlSpeed = (TextView)v.findViewById(R.id.dl_item_speed_tv);
			TextView dlSize = (TextView)v.findViewById(R.id.dl_item_size_tv);
			TextView dlTatol = (TextView)v.findViewById(R.id.dl_item_total_tv);
			ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.dl_item_progress);
			
			
			// Default icon resource, replaced by the first extension check that matches. The
			// checks use contains on the whole name, so "report.txt.zip" matches "txt" first and
			// gets that icon.
			int res = 2130837644;
			if (task.fileName.contains("txt")) {
                res = 2130837643;
            } else if (task.fileName.contains("ppt")) {
            	res = 2130837642;
            } else if (task.fileName.contains("doc") ) {
            	res = 2130837640;
            } else if (task.fileName.contains("xls")) {
            	res = 2130837645;
            } else if (task.fileName.contains("pdf")) {
            	res = 2130837641;
            } else if (task.fileName.contains("zip") || task.fileName.contains("rar")
        			|| task.fileName.contains("7z") ) {
            	res = 2130837646;
            }
			
			fileImage.setBackgroundResource(res);
			dlName.setText(task.fileName);
			// State 2 shows the paused text here and the start label on the button below; every
			// other state shows the pause label.
			if (task.state == 2) {
				dlSpeed.setText(R.string.ext_speed_paused);
			} else {
				if (isRunning) {
					dlSpeed.setText("0KB/s");
				} else {
					dlSpeed.setText(R.string.ext_speed_watting);
					
				}
				
			}
			dlSize.setText(SizeFormatter.formatSize(task.endPos));
			dlTatol.setText(SizeFormatter.formatSize(task.fileSize));
			progressBar.setMax(100);
			// Progress is a percentage of fileSize: endPos 512 of fileSize 2048 gives 51200 / 2048
			// = 25. The 100L keeps the multiplication in long. The tag is set only when fileSize
			// is non-zero, and the receiver later reads it as the total.
			if ( task.fileSize != 0 ){
				progressBar.setProgress((int)(task.endPos * 100L / task.fileSize));
				progressBar.setTag((int)task.fileSize);
			} else {
				progressBar.setProgress(0);
			}
			
			
			
			dlDelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int idx) {
				        	// This only asks DownloadLauncher to remove the task; the row stays
				        	// until a broadcast rebuilds the list.
				        	DownloadLauncher.removeTask(mContext, task.url);
				        }
				    };
				    CustomDialog.askShow(mContext, getString(R.string.ext_pls_yes), getString(R.string.ext_really_del_watting), l);
				}
			});
			if (task.state == 2) {
				dlStateBtn.setText(getString(R.string.ext_dl_start));
			} else {
				dlStateBtn.setText(getString(R.string.ext_dl_pause));
				
			}

			dlStateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// task.state is read at click time from the task object captured when the row
					// was built.
					if (task.state == 2) {
						DownloadLauncher.startTask(mContext, task.url);
					} else {
						DownloadLauncher.pauseTask(mContext, task.url);
					}
				}
			});
			
			// Registers this row's views under the task URL so progress broadcasts can find them.
			mSpeedMap.put(task.url, dlSpeed);
			mDlsizeMap.put(task.url, dlSize);
			mStateBtnMap.put(task.url, dlStateBtn);
			mProgressMap.put(task.url, progressBar);
			
			mDlingLy.addView(v);
		}
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()) {

		}
	}
	
	private void regReceiver() { 
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UI_DOWNLOAD_OPERATE");
		intentFilter.addAction("UI_DOWNLOAD_PROCESS");
		intentFilter.addAction("UI_DOWNLOAD_INSTALL");
		intentFilter.addAction("UI_DOWNLOAD_STATE");
		// A new receiver is created on each registration. OPERATE and STATE rebuild every row,
		// while PROCESS updates one row in place.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if ("UI_DOWNLOAD_OPERATE".equals(action)) {
					Logger.log("mua", "regReceiver : UI_DOWNLOAD_OPERATE");
					refrsheDlList();
				} else if ("UI_DOWNLOAD_STATE".equals(action)) {
					Logger.log("mua", "regReceiver : UI_DOWNLOAD_STATE");
					refrsheDlList();
				} else if ("UI_DOWNLOAD_PROCESS".equals(action)) {
					Logger.log("mua", "UI_DOWNLOAD_PROCESS : UI_DOWNLOAD_STATE");
					Bundle bundle = intent.getExtras();
					if (null != bundle) {
						// The url extra selects the row. endPos is shown as the downloaded size
						// and used for the percentage, and downloadSpeed is shown with a "/s"
						// suffix.
						String dlUrl = bundle.getString("url");
						if (null != dlUrl && dlUrl.length() > 0) {
							
							int totalSize = (int) bundle.getInt("endPos");
							
							int downloadSpeed = (int) bundle.getInt("downloadSpeed");
							TextView dlspeed = (TextView)mSpeedMap.get(dlUrl);
							// The null checks skip URLs that have no row in the current list, such
							// as a task added after the last rebuild.
							if (dlspeed != null) {
								dlspeed.setText(SizeFormatter.formatSizeTruncated(downloadSpeed) + "/s");
							}
							
							TextView pb = (TextView)mDlsizeMap.get(dlUrl);
							if (pb != null) {
								pb.setText(SizeFormatter.formatSize(totalSize));
							}
							
							ProgressBar pb2 = (ProgressBar)mProgressMap.get(dlUrl);
							if (pb2 != null) {
								Integer totalSize2 = (Integer)pb2.getTag();
								// Without a positive tag, because fileSize was zero when the row
								// was built, the bar stays at 0. Otherwise endPos 300 with tag
								// 1200 gives 30000 / 1200 = 25.
								if (totalSize2 != null && totalSize2 > 0) {
									int pro = (int)(totalSize * 100L / totalSize2);
									pb2.setProgress(pro);
									
									Logger.log("mua", "UI_DOWNLOAD_PROCESS : pro=" + pro);
								} else {
									pb2.setProgress(0);
								}
							}
						}
					}
				}
			}
		};
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
	}
	
	private void unregReceiver() {
		// The null check and the reset to null make a second call do nothing, and regReceiver
		// creates a fresh receiver on the next resume.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
			receiver = null;
		} 
	}
	
	BroadcastReceiver receiver;
}

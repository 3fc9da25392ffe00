/*
 * Lists the files in the download directory and lets the user open one, show the folder, delete
 * one file or delete all of them. onResume calls loadDatas, which rescans the directory into mList
 * as TextBundle entries that BagDloverListAdapter displays. initViews must run first, from
 * onActivityCreated, because loadDatas uses the views and the adapter. Tapping a row stores its
 * index in mCurIndex and opens BagOverPressDialog with four click listeners, which read mCurIndex
 * to find the entry. Deletions update mList, refresh the adapter and report to the host activity
 * through FragmentOnCallback.
 */
package com.vi.fragment;

import com.garvolio.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.download.DownloadLauncher;
import com.utils.DateUtil;
import com.utils.FileUtils;
import com.utils.SizeFormatter;
import com.utils.ToastUtils;
import com.vi.adapter.BagDloverListAdapter;
import com.vi.dialog.BagOverPressDialog;
import com.vi.dialog.CustomDialog;
import com.vi.node.TextBundle;

import java.io.File;
import java.util.ArrayList;

public class FragmentBagDlOver extends Fragment implements View.OnClickListener{
	Context mContext;
	
	private View mView;
	FragmentOnCallback mOnCallback;
	
	ListView mListView;
	BagDloverListAdapter mAdapter ;
	/**
	 * Holds one TextBundle per file found in the download directory; the adapter and every click
	 * listener share this same list.
	 */
	ArrayList mList = new ArrayList();
	
	TextView mEmptyTextView;
	
	/**
	 * Index into mList of the row last tapped; it is set before the action dialog opens and read
	 * later by the open and delete listeners.
	 */
	int mCurIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_bag_dlover, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// The hosting activity must implement FragmentOnCallback, otherwise this cast throws
		// ClassCastException.
		mOnCallback = (FragmentOnCallback)getActivity();
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadDatas();
	}
	
	@Override
	public void onPause() {
		super.onPause();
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
		mEmptyTextView = (TextView)mView.findViewById(R.id.emptwTx);
		mAdapter = new BagDloverListAdapter(mContext, mList);
		mListView = (ListView)mView.findViewById(R.id.bag_dlover_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The row id is used directly as the mList index, so this relies on the adapter
				// returning the position as the id.
				mCurIndex = (int)id;
				ArrayList l = new ArrayList();
				// The dialog gets the listeners in this order: open, open folder, delete one,
				// delete all.
				l.add(mOpenOnClickListener);
				l.add(mOpenFolderOnClickListener);
				l.add(mDelOnClickListener);
				l.add(mDelAllClickListener);
				BagOverPressDialog d = new BagOverPressDialog(mContext, l);
				d.show();
			}
		});
	}
	
	View.OnClickListener mOpenFolderOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Hands the download directory to whatever app handles ACTION_GET_CONTENT with a
			// wildcard type.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			Uri uri = Uri.fromFile(new File(DownloadLauncher.getDownloadDir()));
			intent.setDataAndType(uri, "*/*");
			startActivity(intent);
		}
	};
	
	View.OnClickListener mDelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TextBundle b = (TextBundle)mList.get(mCurIndex);
			// The path is rebuilt by joining directory and name as loadDatas stored them, so it
			// depends on the directory string ending in a separator.
			File f = new File(b.url + b.title);
			// A file that no longer exists counts as success, so its entry is still removed and
			// the success toast shows. Only an existing file that fails to delete keeps its entry.
			if (f.exists() && !f.delete()) {
				ToastUtils.show(mContext, getString(R.string.ext_delover_del_fail), Toast.LENGTH_SHORT);
			} else {
				mList.remove(mCurIndex);
				mAdapter.notifyDataSetChanged();
				mOnCallback.onSetTabCnt(2);
				ToastUtils.show(mContext, getString(R.string.ext_delover_del_ok), Toast.LENGTH_SHORT);
			}
		}
	};
	
	View.OnClickListener mOpenOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TextBundle b = (TextBundle)mList.get(mCurIndex);
			Intent newIntent = FileUtils.openFile(b.url + b.title);
			if (newIntent != null) {
				mContext.startActivity(newIntent);
			}
		}
	};
	
	View.OnClickListener mDelAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					File f = new File(DownloadLauncher.getDownloadDir());
					// Same rule as a single delete: a missing directory is treated as already
					// emptied, and the list is cleared.
					if (!f.exists() || FileUtils.deleteFile(DownloadLauncher.getDownloadDir())) {
						mList.clear();
						mAdapter.notifyDataSetChanged();
						mEmptyTextView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.INVISIBLE);
						mOnCallback.onSetTabCnt(2);
						ToastUtils.show(mContext, getString(R.string.ext_delover_del_ok), Toast.LENGTH_SHORT);
					} else {
						ToastUtils.show(mContext, getString(R.string.ext_delover_del_fail), Toast.LENGTH_SHORT);
					}
				}
			};
			CustomDialog.askShow(mContext, getString(R.string.ext_pls_yes), getString(R.string.ext_really_del_all_dled), l);
		}
	};
	
	private void loadDatas() {
		File folder = new File(DownloadLauncher.getDownloadDir());
		File[] files = folder.listFiles();
		// Cleared before the check so a vanished directory leaves no old rows; listFiles returns
		// null when the path is not a directory or cannot be listed.
		mList.clear();
		if (files == null || files.length == 0) {
			mEmptyTextView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			return;
		}
		mEmptyTextView.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.VISIBLE);
		for (File f : files) {
			TextBundle b = new TextBundle();
			// Fields are reused: summary holds the modification time, url the directory, imageUrl
			// the formatted size and title the file name.
			b.summary = DateUtil.formatDate(f.lastModified(), "yyyy-MM-dd HH:mm:ss");
			b.url = DownloadLauncher.getDownloadDir();
			b.imageUrl = SizeFormatter.formatSize(f.length());
			b.title = f.getName();
			mList.add(b);
		}
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		}
	}
	
	
	
}

/*
 * Backs a search-results list where each row shows a material's highlighted title, description,
 * download count, size and score, with open-details, download and add-to-bookbag actions. Row
 * views are built once per position and kept in mViews, so later getView calls rebind data onto
 * that same view instead of using convertView. A download click stores the row's node in mCueNode,
 * and reqAddDltask then asks DownloadMaterialPathFetcher for paths and DownloadLogApi to log the
 * download. The replies come back through the Handler fields, which queue a DownloadTask. An add
 * click stores the row index and id, and the bookbag handler marks that item bagged and disables
 * its button.
 */
package com.vi.adapter;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.activity.DetailsActivity;
import com.garvolio.activity.SearchActivity;
import com.garvolio.common.Session;
import com.garvolio.download.DownloadLauncher;
import com.garvolio.download.DownloadTask;
import com.utils.ActivityStarter;
import com.utils.DataClickListener;
import com.utils.MuaApplication;
import com.utils.SizeFormatter;
import com.utils.ToastUtils;
import com.vi.api.BookbagAddRequest;
import com.vi.api.DownloadLogApi;
import com.vi.api.DownloadMaterialPathFetcher;
import com.vi.database.DataAccess;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;
import com.vi.node.CacheEntry;
import com.vi.node.SearchItemNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchResultListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList mList;
	/**
	 * Inflated row views keyed by list position; no entry is ever removed, so a position's view,
	 * once created, is reused for every later call at that position even if mList changes.
	 */
	private Map mViews = new HashMap();
	DownloadLogApi mItfAddUserDownloadLog;
	DownloadMaterialPathFetcher mItfGetDlpath;
	BookbagAddRequest mItfAddBookbag;

	private Session mGlobalData;
	/**
	 * Node of the last download click; the path handler reads it when the reply arrives, so it
	 * describes whichever row was clicked most recently.
	 */
	SearchItemNode mCueNode;
	Map mBtnMap = new HashMap();
	/**
	 * List index of the last add click, read by the bookbag handler's success case to find the
	 * item to mark.
	 */
	int mCurAddBagIndex;
	// 获取下载地址成功后播放动画
	playAnimCallback mPlayAnimCallback;

	public SearchResultListAdapter(Context context, ArrayList list) {
		mContext = context;
		// The context must implement playAnimCallback, or this cast throws ClassCastException at
		// construction.
		mPlayAnimCallback = (playAnimCallback) mContext;
		mList = list;
		mGlobalData = Session.getInstance();
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int pos) {
		return mList == null ? null : mList.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View v, ViewGroup parent) {
		final SearchItemNode item = (SearchItemNode) getItem(pos);
		if (item == null) {
			return v;
		}
		// Lookup by position replaces convertView: the first call for a position inflates and
		// caches the row, and later calls take the ViewHolder from the cached view's tag.
		View vv = (View) mViews.get(pos);
		ViewHolder h;
		if (vv == null) {
			h = new ViewHolder();
			vv = LayoutInflater.from(mContext).inflate(R.layout.cell_search_item, null);
			h.mContentLy = (RelativeLayout) vv.findViewById(R.id.contentLy);
			// This listener is attached only when the row is inflated, so its index stays the
			// position the row was built for; it opens DetailsActivity with the node and the
			// search entry type.
			h.mContentLy.setOnClickListener(new DataClickListener(pos) {
				int index = (Integer) data;

				@Override
				public void onClick(View v) {
					SearchItemNode node = (SearchItemNode) mList.get(index);
					Bundle data = new Bundle();
					data.putParcelable(DetailsActivity.EXTRAS_NODE, node);
					data.putInt(DetailsActivity.EXTRAS_ENTRYTYPE, DetailsActivity.ENTRY_TYPE_SEARCH);
					ActivityStarter.startActivityForResult((Activity) mContext, DetailsActivity.class, data, SearchActivity.REQUEST_CODE);
				}

			});
			h.mTitleView = (TextView) vv.findViewById(R.id.titleView);
			h.mMsgView = (TextView) vv.findViewById(R.id.msgView);
			h.mBtnDl = (Button) vv.findViewById(R.id.btnDl);
			h.mBtnAdd = (Button) vv.findViewById(R.id.btnAdd);
			h.mDlCntView = (TextView) vv.findViewById(R.id.dlCntView);
			h.mSizeView = (TextView) vv.findViewById(R.id.sizeView);
			h.mScoreView = (TextView) vv.findViewById(R.id.scoreView);

			vv.setTag(h);
			mViews.put(pos, vv);

		} else {
			h = (ViewHolder) vv.getTag();
		}
		// The add button is stored under its material id so the bookbag reply handler can
		// disable it without knowing which row it belongs to.
		mBtnMap.put(item.id, h.mBtnAdd);

		// bookNameHl carries HTML markup, so it is rendered as styled spans rather than plain
		// text.
		Spanned html = Html.fromHtml(item.bookNameHl);
		h.mTitleView.setText(html);
		h.mMsgView.setText(item.bookDesc);
		h.mDlCntView.setText(item.downloadCounter + mContext.getString(R.string.download_times));
		// item.bookSize must parse as an int; a non-numeric or out-of-range string throws
		// NumberFormatException here.
		h.mSizeView.setText(SizeFormatter.formatSize(Integer.valueOf(item.bookSize)));

		h.mScoreView.setText(mContext.getString(R.string.rank) + item.averageStar);

		// Unlike the details listener, the button listeners are rebound on every call, capturing
		// the current item.
		h.mBtnAdd.setOnClickListener(new DataClickListener(pos) {
			int index = (Integer) data;

			@Override
			public void onClick(View v) {
				mCurAddBagIndex = index;

				reqAddToBookbag(item.id);
			}
		});

		h.mBtnAdd.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ToastUtils.show(mContext, mContext.getString(R.string.add_resource), Toast.LENGTH_SHORT);
				return true;
			}

		});

		// 1 表示已加入书包
		h.mBtnAdd.setEnabled(1 != item.userBaged);

		h.mBtnDl.setOnClickListener(new DataClickListener(pos) {
			int index = (Integer) data;

			@Override
			public void onClick(View v) {
				// The node is resolved at click time and left in mCueNode, which reqAddDltask and
				// the path handler both read.
				mCueNode = (SearchItemNode) SearchResultListAdapter.this.getItem(index);
				reqAddDltask();
			}
		});
		return vv;
	}

	private void reqAddDlLog(ArrayList lst) {
		if (mItfAddUserDownloadLog == null) {
			mItfAddUserDownloadLog = new DownloadLogApi(mContext, mReqAddDlLogHandler);
		}
		mItfAddUserDownloadLog.addDownloadLog(lst);
	}

	/**
	 * Requires mCueNode to be set. It sends a one-id list to the path fetcher and logs the
	 * download with the same list at once, so the log is sent whether or not a path is later
	 * found.
	 */
	final void reqAddDltask() {
		CustomDialog.waitShow(mContext, MuaApplication.getInstance().getTopContext()
				.getString(R.string.prepare_download));
		if (mItfGetDlpath == null) {
			mItfGetDlpath = new DownloadMaterialPathFetcher(mContext, mReqGetDlpathHandler);
		}
		ArrayList lst = new ArrayList();
		lst.add(mCueNode.id);
		mItfGetDlpath.sendRequest(lst);
		reqAddDlLog(lst);
	}

	/**
	 * Uses one lazily created BookbagAddRequest; its replies arrive at mReqAddToBookbagHandler.
	 */
	final void reqAddToBookbag(String materialId) {
		CustomDialog.waitShow(mContext, mContext.getString(R.string.adding_resource));
		if (mItfAddBookbag == null) {
			mItfAddBookbag = new BookbagAddRequest(mContext, mReqAddToBookbagHandler);
		}
		mItfAddBookbag.addToBookbag(materialId);
	}

	/**
	 * Handles only HTTP_SEC by passing the raw response text back to the log request; every other
	 * message is ignored and no dialog is touched.
	 */
	public Handler mReqAddDlLogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EventType.HTTP_SEC:
				mItfAddUserDownloadLog.requestInBackground((String) msg.obj);
				break;
			}
		}
	};

	public Handler mReqGetDlpathHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The wait dialog closes on every message, including the HTTP_SEC one that only hands
			// the response text to fetchPaths for parsing.
			CustomDialog.cancelWait();
			switch (msg.what) {
			case EventType.PARSER_SEC:
				// The animation plays on every parse success, even when no path comes back or the
				// resource is already known.
				if (mPlayAnimCallback != null) {
					mPlayAnimCallback.playAnim();
				}
				ArrayList paths = (ArrayList) msg.obj;
				// Only the first returned entry is used; its url and size go to the task.
				if (null != paths && 0 != paths.size()) {
					// A url already in the local download records stops here with a toast, so the
					// same file is not queued twice.
					if (null != DataAccess.getInstance().getDownloadInfoByUrl(((CacheEntry) paths.get(0)).url)) {
						CustomToast.show(mContext, MuaApplication.getInstance().getTopContext()
								.getString(R.string.resource_exist), Toast.LENGTH_SHORT);
						break;
					}
					// The task combines the clicked node's type and name with the first entry's
					// url and size.
					final DownloadTask task = new DownloadTask();
					task.fileType = mCueNode.fileType;
					task.fileSize = ((CacheEntry) paths.get(0)).fileSize;
					task.url = ((CacheEntry) paths.get(0)).url;
					task.fileName = mCueNode.bookName;
					DownloadLauncher.addTask(mContext, task);
					CustomToast.show(mContext, MuaApplication.getInstance().getTopContext()
							.getString(R.string.resource_added_queue), Toast.LENGTH_SHORT);
				} else {
					CustomToast.show(mContext, MuaApplication.getInstance().getTopContext()
							.getString(R.string.prepare_download_failed), Toast.LENGTH_SHORT);
				}
				break;
			case EventType.HTTP_SEC:
				mItfGetDlpath.fetchPaths((String) msg.obj);
				return;
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				CustomToast.show(mContext, MuaApplication.getInstance().getTopContext()
						.getString(R.string.prepare_download_failed), Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	public Handler mReqAddToBookbagHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Success marks the item in the model and disables the cached button, so the row stays
			// disabled after rebinding; failures only show a toast.
			CustomDialog.cancelWait();
			switch (msg.what) {
			case EventType.PARSER_SEC:
				// The item is found by the index saved at click time, not by anything in the
				// reply.
				SearchItemNode item = (SearchItemNode) mList.get(mCurAddBagIndex);
				item.userBaged = 1;

				// The button is looked up by the material id kept in the request object.
				Button btn = (Button) mBtnMap.get(mItfAddBookbag.materialId);
				if (null != btn) {
					btn.setEnabled(false);
				}
				CustomToast.show(mContext, mContext.getString(R.string.added_resource), Toast.LENGTH_LONG);
				break;
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				CustomToast.show(mContext, mContext.getString(R.string.add_resource_failed), Toast.LENGTH_SHORT);
				break;

			case EventType.HTTP_SEC:
				// The raw HTTP response goes back to the request object; the parsed outcome is
				// handled by the PARSER_ cases.
				mItfAddBookbag.addToBookbagAsync((String) msg.obj);
				return;
			}
		}
	};

	public class ViewHolder {
		public TextView mTitleView;
		public TextView mMsgView;
		public Button mBtnDl;
		public Button mBtnAdd;
		public TextView mDlCntView;
		public TextView mSizeView;
		public TextView mScoreView;
		public RelativeLayout mContentLy;
	}

	/**
	 * Implemented by the context passed to the constructor, and called when a download path reply
	 * parses successfully.
	 */
	public interface playAnimCallback {
		public void playAnim();
	}
}

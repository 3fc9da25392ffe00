/*
 * Shows the user's paged list of bag entries, held in the shared Session.primaryNode, and lets the
 * user download, send to a computer, or delete the checked entries. Each network action runs in
 * two stages: a requester posts HTTP_SEC with a URL to its Handler, the Handler calls the
 * requester again to fetch and parse, and PARSER_SEC or an error code then drives the UI. A pull
 * from the list end posts MSG_TYPE_GETDATA_START to mHandler, which fetches page mPageNo unless no
 * more pages remain. A download chains path fetching, task queueing and a silent deletion of the
 * same entries, with a download log request sent alongside.
 */
package com.vi.fragment;

import com.garvolio.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qqshare.QqShare;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvolio.common.LoadingView;
import com.garvolio.common.RetryCallback;
import com.garvolio.common.Session;
import com.garvolio.download.DownloadLauncher;
import com.garvolio.download.DownloadTask;
import com.utils.StringUtils;
import com.vi.adapter.MinebagListAdapter;
import com.vi.adapter.MinebagListAdapter.OnCheckBoxListener;
import com.vi.api.BookbagRequester;
import com.vi.api.DeleteBookbagApi;
import com.vi.api.DownloadLogApi;
import com.vi.api.DownloadMaterialPathFetcher;
import com.vi.api.MaterialPathRequest;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;
import com.vi.node.BagNode;
import com.vi.node.CacheEntry;
import com.vi.node.PagedResult;

import java.util.ArrayList;

/**
 * The host activity must implement FragmentOnCallback. The two mode checkboxes pick which action
 * the button runs, and the adapter reports item check changes back through onCbClick.
 */
public class FragmentBagWaitdl extends Fragment implements OnClickListener, RetryCallback,OnCheckedChangeListener,OnCheckBoxListener {
	Context mContext;
	private View mView;

	private Session mGlobalData;

	PullToRefreshListView mListView;
	MinebagListAdapter mAdapter;

	private RelativeLayout mAllCbLy;
	private CheckBox mIndlCb;
	private CheckBox mSendcpCb;
	private CheckBox mAllselCb;
	private Button mBtn;

	QqShare mQqShare;
	
	LoadingView mGettingAnim;
	
	/**request**/
	BookbagRequester mItfGetBookbagist;
	/**  获取下载链接集合  **/
	DownloadMaterialPathFetcher mItfGetDlpath;
	/**  删除收藏  **/
	DeleteBookbagApi mItfDelFormBookbag;
	/** 获取外链路径集合  **/
	MaterialPathRequest mItfGetSendpcWebPath;
	/**  添加下载日志  **/
	DownloadLogApi mItfAddUserDownloadLog;
	
	
	private final int MSG_TYPE_GETDATA_START = 1051;
	private final int MSG_TYPE_GETDATA_ERR = 1052;
	private final int MSG_TYPE_GETDATA_END = 1053;
	
	FragmentOnCallback mOnCallback;

	public FragmentBagWaitdl() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.layout_fragment_bag, container, false);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// The cast throws ClassCastException if the host activity does not implement
		// FragmentOnCallback.
		mOnCallback = (FragmentOnCallback) getActivity();
		mGlobalData = Session.getInstance();

		mQqShare = new QqShare();
		// The share client is attached here, before any send-to-computer result can arrive in
		// mReqGetSendpcPathHandler.
		mQqShare.attach(getActivity());

	}

	@Override
	public void onResume() {
		super.onResume();
		// Session.primaryNode is static and outlives this fragment, so cached pages survive a stop
		// and resume; an empty one is created so that items can be read below.
		if (null == Session.primaryNode) {
			Session.primaryNode = new PagedResult();
		}


		// With nothing cached, mNeedLoad is true and the manual onRefresh call inside initViews
		// posts a load of page 1. With a cache, loading resumes after the last page held: for
		// example, pageIndex 3 gives mPageNo 4, and the list is redrawn without a fetch.
		if (0 == Session.primaryNode.items.size()) {
			mNeedLoad = true;
			mPageNo = 1;
			initViews();
			mGettingAnim.showLoading();

		} else {
			mNeedLoad = false;
			mPageNo = Session.primaryNode.pageIndex+1;
			initViews();
			refreshList();
			mOnCallback.onSetTabCnt(0);
		}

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

	
	private void initViews() {
		
		// Views and the adapter are rebuilt on every onResume. The adapter wraps
		// Session.primaryNode.items itself, so changes to that list appear after
		// notifyDataSetChanged.
		mGettingAnim = new LoadingView();
		mGettingAnim.bind(getActivity(), this, R.id.getting_info);
		
		mAllCbLy = (RelativeLayout) mView.findViewById(R.id.allcb_ly);
		mIndlCb = (CheckBox) mView.findViewById(R.id.down_cb);
		mSendcpCb = (CheckBox) mView.findViewById(R.id.sendpc_cb);
		mAllselCb = (CheckBox) mView.findViewById(R.id.allsel_cb);
		mIndlCb.setOnClickListener(this);
		mSendcpCb.setOnClickListener(this);
		mIndlCb.setOnCheckedChangeListener(this);
		mSendcpCb.setOnCheckedChangeListener(this);
		mAllselCb.setOnCheckedChangeListener(this);
		
		
		mListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		mAdapter = new MinebagListAdapter(mContext,this,Session.primaryNode.items); 
       
        mListView.setAdapter(mAdapter);
        mListView.setScrollingWhileRefreshingEnabled(true);
        // Only a pull up from the bottom refreshes, and it acts as "load more" rather than a
        // reload.
        mListView.setMode(Mode.PULL_FROM_END);
        OnRefreshListener<ListView> bagRefresh = new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(mContext,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                
                // Do work to refresh the list here.
                Mode currentMode = mListView.getCurrentMode();
                if (Mode.PULL_FROM_END == currentMode) {//加载更多事件

                	// A false mNeedLoad skips exactly one load, the initial call made when a cache
                	// exists. It is then set true, so every later pull fetches.
                	if(mNeedLoad){
                		mHandler.sendEmptyMessage(MSG_TYPE_GETDATA_START);
                	}
                	mNeedLoad = true;
                	
                }

            }
        };
        mListView.setOnRefreshListener(bagRefresh);
        mListView.setRefreshing(false);
        // The served library runs no refresh listener for setRefreshing, so it is run here.
        bagRefresh.onRefresh(mListView);

        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView arg0, View arg1, int arg2,
                    long arg3) {
            }
        });

		
		mBtn = (Button) mView.findViewById(R.id.btn);
		mBtn.setOnClickListener(this);

		//默认情况
		if (!mSendcpCb.isChecked() && !mIndlCb.isChecked()) {
			mBtn.setText(getString(R.string.down));
		}else if (mSendcpCb.isChecked() && !mIndlCb.isChecked()) {
			mBtn.setText(getString(R.string.sendpc));
		}else if (!mSendcpCb.isChecked() && mIndlCb.isChecked()) {
			mBtn.setText(getString(R.string.indldel));
		}
		
		//都不选中
		mAllselCb.setChecked(false);
		
	}

	private void deinitDatas() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checking one mode unchecks the other, and unchecking a mode sets the label back to plain
		// download.
		case R.id.down_cb:
			if (mIndlCb.isChecked()) {
				if (mSendcpCb.isChecked()) {
					mSendcpCb.setChecked(false);
				}
				mBtn.setText(getString(R.string.indldel));
			}else {
				mBtn.setText(getString(R.string.down));
			}
			
			break;
		case R.id.sendpc_cb:
			if (mSendcpCb.isChecked()) {
				if (mIndlCb.isChecked()) {
					mIndlCb.setChecked(false);
				}
				mBtn.setText(getString(R.string.sendpc));
			}else {
				mBtn.setText(getString(R.string.down));
			}
			
			break;

		// After the relabel there is no break, so this id also runs the button action below.
		case R.id.allsel_cb:
			
			//默认情况
			if (!mSendcpCb.isChecked() && !mIndlCb.isChecked()) {
				mBtn.setText(getString(R.string.down));
			}else if (mSendcpCb.isChecked() && !mIndlCb.isChecked()) {
				mBtn.setText(getString(R.string.sendpc));
			}else if (!mSendcpCb.isChecked() && mIndlCb.isChecked()) {
				mBtn.setText(getString(R.string.indldel));
			}
			
			// falls through to the button action
		case R.id.btn:
			
			// Download mode needs BagNode objects, because their names and sizes go into the
			// download tasks. The other modes first test the id list.
			if (mIndlCb.isChecked()) {//下载
				ArrayList list = getSelListNode();
				if (null == list || 0 == list.size() ) {
					CustomToast.show(mContext, getString(R.string.nosel),Toast.LENGTH_SHORT);	
				}else {
					downloadlDone(list);
				}

			}else {
				ArrayList list = getSelList();
				if (null == list || 0 == list.size() ) {
					CustomToast.show(mContext, getString(R.string.nosel),Toast.LENGTH_SHORT);	
				}else {
					
					// Sending to a computer builds its own id list from the nodes in sendpcDone,
					// so it collects the nodes here.
					if (mSendcpCb.isChecked()) {//发送到电脑
                        ArrayList listNode = getSelListNode();
						if (null == listNode || 0 == listNode.size() ) {
							CustomToast.show(mContext, getString(R.string.nosel),Toast.LENGTH_SHORT);	
						}else {
							sendpcDone(listNode);
						}
					}else {
						// With neither mode checked, the checked ids are deleted from the bag.
						if (!(mIndlCb.isChecked() || mSendcpCb.isChecked()) ) {
		                    deleteDone(list);
						}
					}
					
		        	
				}
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onRetryCb(Object o) {
		// Retry fetches the same mPageNo again, because the page number only advances on
		// PARSER_SEC.
		mGettingAnim.showLoading();
		reqGetList();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		
		case R.id.allsel_cb:
			// Only checking select-all changes the items; unchecking it leaves each item's check
			// untouched.
			if (true == isChecked) {
				mAdapter.setAllCbChecked();
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Returns the BagNodes whose checked flag is 1, or null when there are no items or none
	 * selected. It never returns an empty list.
	 */
	private ArrayList getSelListNode() {
		// Returns null both when there are no items and when none is checked, so callers test for
		// null as well as size.
		if (null == Session.primaryNode.items || 0 == Session.primaryNode.items.size()) {
			return null;
		}
		
		ArrayList listCacheEntry = new ArrayList();
		for (BagNode bagNode : (ArrayList<BagNode>) Session.primaryNode.items) {
			if (1 == bagNode.checked) {
				listCacheEntry.add(bagNode);
			}
		}
		if (0 == listCacheEntry.size()) {
			listCacheEntry = null;
		}

		return listCacheEntry;
	}
	
	
	
	/**
	 * Uses the same selection rule as getSelListNode, but collects each checked entry's materialId
	 * in list order, or returns null when none is found.
	 */
	private ArrayList getSelList() {
		if (null == Session.primaryNode.items || 0 == Session.primaryNode.items.size()) {
			return null;
		}
		
		ArrayList listInteger = new ArrayList();
		for (BagNode bagNode : (ArrayList<BagNode>) Session.primaryNode.items) {
			if (1 == bagNode.checked) {
				listInteger.add(bagNode.materialId);
			}
		}
		if (0 == listInteger.size()) {
			listInteger = null;
		}

		return listInteger;
	}

	/**
	 * The page size sent with every page request.
	 */
	private final int PAGE_TOTAL = 10;
	

	int mPageNo = 1;
	boolean mNeedLoad;
	boolean mReqGetListRuning = false;
	final void reqGetList(){
		// The flag blocks overlapping page fetches; a second pull only closes its spinner. Every
		// error and PARSER_SEC clears the flag, so one failed request does not block later pulls.
		if (mReqGetListRuning) {
			mListView.onRefreshComplete();
		}else {
			mReqGetListRuning = true;
			if (mItfGetBookbagist == null) {
				mItfGetBookbagist = new BookbagRequester(mContext,mReqGetListHandler);		
			}
			mItfGetBookbagist.fetchBookbagPage(mPageNo, PAGE_TOTAL);	
		}

	}
	
	
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
        	case MSG_TYPE_GETDATA_START:
        		if(!mReqGetListRuning){
        			// When the last page is already held, the pull is ended and a tip is shown
        			// instead of a request.
        			if(!Session.primaryNode.hasMore){//已是最后一页，没必要获取数据
        				mListView.onRefreshComplete();
        				mGettingAnim.hide();
        				CustomToast.show(mContext, getString(R.string.nomaintip), Toast.LENGTH_SHORT);
        			}else{
        				// 获取数据
        				reqGetList();                   			
        			}
        		}
        		break;
            default:
                break;
            }

        }
	};
	
	
	public Handler mReqGetListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The URL comes from the requester's first stage, and the second stage parses the
			// result straight into Session.primaryNode.
			case EventType.HTTP_SEC:
				String urlget = (String) msg.obj;
				mItfGetBookbagist.fetchBookbagAsync(urlget, Session.primaryNode);
				break;
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				mGettingAnim.hide();
				mGettingAnim.showRetry();
				mReqGetListRuning = false;
				mListView.onRefreshComplete();
				break;

			case EventType.PARSER_SEC:
				// Moves to the page after the one just parsed, for the next pull.
				mPageNo = Session.primaryNode.pageIndex+1;
				mReqGetListRuning = false;
				mGettingAnim.hide();
				refreshList();
				mOnCallback.onSetTabCnt(0);
				break;

			default:
				break;
			}

		}

	};
	
	
	/**
	 * True for a delete the user started, which shows a wait dialog and result toasts. False for
	 * the delete that follows a download, which stays silent.
	 */
	boolean mActDel = false;
	final void reqDelBookbag(ArrayList list){
		if (mItfDelFormBookbag == null) {
			mItfDelFormBookbag = new DeleteBookbagApi(mContext,mReqDelBookbagHandler);
		}
		mItfDelFormBookbag.deleteBookbag(list);
	}
	
	/**
	 * Hides the select-all bar when the list is empty, then redraws the list and ends any pull
	 * spinner.
	 */
	final void refreshList(){
		if(Session.primaryNode.items == null || Session.primaryNode.items.size() == 0){//EMPTY
			
			mAllCbLy.setVisibility(View.INVISIBLE);
			
		}else {
			
			mAllCbLy.setVisibility(View.VISIBLE);
		}	
		mAdapter.notifyDataSetChanged();
		mListView.onRefreshComplete();	
	}

	
	public Handler mReqDelBookbagHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case EventType.HTTP_SEC:
				String urlget = (String) msg.obj;
				mItfDelFormBookbag.requestInBackground(urlget);
				break;
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				// A delete that follows a download shows nothing here, because its wait dialog was
				// already closed by the path handler.
				if (mActDel) {
					CustomDialog.cancelWait();
					CustomToast.show(mContext, getString(R.string.delswerr), Toast.LENGTH_SHORT);
				}
				
				break;

			case EventType.PARSER_SEC:
				if(mActDel){
					CustomToast.show(mContext, getString(R.string.delswsucc), Toast.LENGTH_SHORT);
					CustomDialog.cancelWait();
				}		
				// Checked rows are removed locally only after the server reports success, so on an
				// error they stay in the list.
				mAdapter.delSelCb();
				refreshList();
				mOnCallback.onSetTabCnt(0);
				break;

			default:
				break;
			}

		}

	};

	ArrayList mNodeList;
	/**
	 * The nodes and ids are kept in fields so that the path callback can pair each returned path
	 * with its node, and so that downloadlDone can log the same ids.
	 */
	private void reqAddDltask(ArrayList nodelist){

		CustomDialog.waitShow(mContext, getString(R.string.getdlpatsw));
		mNodeList = nodelist;
		mMaterialIdList = new ArrayList();
		for (BagNode bagNode : (ArrayList<BagNode>) mNodeList) {
			mMaterialIdList.add(bagNode.materialId);
		}

		if (mItfGetDlpath == null) {
			mItfGetDlpath = new DownloadMaterialPathFetcher(mContext, mReqGetDlpathHandler);
		}
		mItfGetDlpath.sendRequest(mMaterialIdList);
	}
	
	
	ArrayList mMaterialIdList;
	private void reqAddDlLog(ArrayList mlist){
		
		if (mItfAddUserDownloadLog == null) {
			mItfAddUserDownloadLog = new DownloadLogApi(mContext,mReqAddDlLogHandler);
		}
		mItfAddUserDownloadLog.addDownloadLog(mlist);	
	}
	
    /**
     * The order matters: reqAddDltask fills mMaterialIdList, and reqAddDlLog reads it. The log
     * request is sent without waiting for the paths to come back.
     */
    private void downloadlDone(ArrayList list){
    	reqAddDltask(list);
    	reqAddDlLog(mMaterialIdList);
	}
    
	private void sendpcDone(ArrayList listNode){
		
		CustomDialog.waitShow(mContext, getString(R.string.setpcsw));
		
		mNodeList = listNode;
		mMaterialIdList = new ArrayList();
		for (BagNode bagNode : (ArrayList<BagNode>) mNodeList) {
			mMaterialIdList.add(bagNode.materialId);
		}	
		
		if (mItfGetSendpcWebPath == null) {
			mItfGetSendpcWebPath = new MaterialPathRequest(mContext, mReqGetSendpcPathHandler);
		}
		mItfGetSendpcWebPath.fetchMaterialPaths(mMaterialIdList);
	}
    
	/**
	 * Sets mActDel before the request, so the delete handler shows the wait dialog's outcome.
	 */
	private void deleteDone(ArrayList list){
		mActDel = true;
		CustomDialog.waitShow(mContext, getString(R.string.delswwait));
		reqDelBookbag(list);
	}

	/**  添加下载日志回调  **/
	public Handler mReqAddDlLogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only the first stage is handled; errors and parse results from the log request are
			// ignored.
			switch (msg.what) {
			case EventType.HTTP_SEC:
				String urlget = (String) msg.obj;
				mItfAddUserDownloadLog.requestInBackground(urlget);
				break;

			default:
				break;
			}
		}
	};
	
    /** 获取下载链接回调  **/
	public Handler mReqGetDlpathHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EventType.HTTP_SEC:
				String urlget = (String) msg.obj;
				mItfGetDlpath.fetchPaths(urlget);
				break;
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				CustomDialog.cancelWait();
				CustomToast.show(mContext, getString(R.string.getdlpatswerr),Toast.LENGTH_SHORT);	
				break;

			case EventType.PARSER_SEC:
				CustomDialog.cancelWait();
				ArrayList listFile = (ArrayList) msg.obj;
				// A null or empty path list counts as failure and queues nothing.
				if (null == listFile || 0 == listFile.size()) {
					CustomToast.show(mContext, getString(R.string.getdlpatswerr),Toast.LENGTH_SHORT);	
				}else {
					// Paths are paired with mNodeList by position, so the server must return them
					// in request order. For example, path index 1 gets the second checked node's
					// name and size. Long.parseLong throws NumberFormatException if materialSize
					// is not a decimal integer.
					for (int i = 0; i < listFile.size(); i++) {
						CacheEntry cacheEntry = (CacheEntry) listFile.get(i);
						
						DownloadTask downloadTask = new DownloadTask();
						downloadTask.url = cacheEntry.url;
						downloadTask.fileName = ((BagNode) mNodeList.get(i)).materialName;
						downloadTask.fileSize = Long.parseLong(((BagNode) mNodeList.get(i)).materialSize);
						
						DownloadLauncher.addTask(mContext, downloadTask);
					}
					
					//删除选择项
					mActDel = false;
					// Removes the downloaded entries from the bag quietly, by the same ids that
					// were requested.
					reqDelBookbag(mMaterialIdList);
					CustomToast.show(mContext, getString(R.string.adddltaskdone),Toast.LENGTH_SHORT);
				}
				
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Send-to-computer callback: on success it passes the returned text to the QQ share client.
	 */
	public Handler mReqGetSendpcPathHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EventType.HTTP_SEC:
				String urlget = (String) msg.obj;
				mItfGetSendpcWebPath.fetchMaterialPathsAsync(urlget);
				break;
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				CustomDialog.cancelWait();
				CustomToast.show(mContext, getString(R.string.setpcswerr),Toast.LENGTH_SHORT);
				break;

			case EventType.PARSER_SEC:
				CustomDialog.cancelWait();
				String sReviceBack = (String) msg.obj;
				String sHureBack;
				// A blank result is treated like a failure and shows the same error toast.
				if (StringUtils.isBlank(sReviceBack)) {
					sHureBack = getString(R.string.setpcswerr);
					CustomToast.show(mContext, sHureBack,Toast.LENGTH_SHORT);
				}else {
					// The shared message is the title resource, a newline, and the server's
					// returned text.
					StringBuffer sbTitle = new StringBuffer();
					sbTitle.append(mContext.getString(R.string.sndpctitle));
					sbTitle.append("\n");
					sbTitle.append(sReviceBack);
					
					//分享
					mQqShare.share(mContext.getString(R.string.indexcontact), null, sbTitle.toString(), mContext.getString(R.string.lab_elcsa));
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onCbClick(boolean bCheck) {
		// Unchecking one item while select-all is on clears select-all. Because onCheckedChanged
		// ignores false, the other items stay checked.
		if (false == bCheck && true == mAllselCb.isChecked()) {//处于全选状态的话自动取消
			mAllselCb.setChecked(false);
		}
	}

}

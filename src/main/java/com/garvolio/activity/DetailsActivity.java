/*
 * Shows the details of one study material passed in the launching intent, pages its comments into
 * a pull-to-refresh list, and lets the user write a comment, share, download, add to the bookbag,
 * and collect or uncollect it. Most server actions follow one pattern. A lazily created request
 * object posts HTTP_SEC with the response text to its Handler. The Handler passes that text back
 * to the same object for parsing, and PARSER_SEC then updates the screen. The shared state is
 * mCommenNode, which holds the ids, comment list, paging fields and collected flag.
 * mSearchItemNode's downloaded and userBaged flags are handed back to the caller on Back. Comments
 * load first at startup, then page by page on each pull from the end, and again from page 1 after
 * a comment is submitted.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvolio.common.LoadingView;
import com.garvolio.common.RetryCallback;
import com.garvolio.common.Session;
import com.garvolio.common.TitleBar;
import com.garvolio.download.DownloadLauncher;
import com.garvolio.download.DownloadTask;
import com.utils.ActivityStarter;
import com.utils.CrashHandler;
import com.utils.FileUtils;
import com.utils.MuaApplication;
import com.utils.PrefsHelper;
import com.utils.SizeFormatter;
import com.vi.adapter.CommentListAdapter;
import com.vi.api.BookbagAddRequest;
import com.vi.api.CollectionApi;
import com.vi.api.DeleteCollectionApi;
import com.vi.api.DownloadLogApi;
import com.vi.api.DownloadMaterialPathFetcher;
import com.vi.api.InformationCollectionRequest;
import com.vi.api.InformationCommentRequest;
import com.vi.database.DataAccess;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;
import com.vi.node.CacheEntry;
import com.vi.node.DeleteCollectionResult;
import com.vi.node.SearchItemNode;

import java.util.ArrayList;

/**
 * Acts as the click listener for every action row and as a RetryCallback, so onClick and onRetryCb
 * are entered from views bound in initViews rather than called directly.
 */
public class DetailsActivity extends Activity implements View.OnClickListener,
		RetryCallback {
	// 页面类型：搜索
	public static final int ENTRY_TYPE_SEARCH = 1;
	// 页面类型：收藏
	public static final int ENTRY_TYPE_COLLECT = 2;
	// 上层页面传入参数名称
	public static final String EXTRAS_NODE = "extrasNode";
	/**
	 * Callers pass ENTRY_TYPE_COLLECT here when opening from a collection list, and that value
	 * turns the collect button into a no-op in onClick; a missing extra falls back to
	 * ENTRY_TYPE_SEARCH.
	 */
	public static final String EXTRAS_ENTRYTYPE = "entryType";
	/**
	 * Matched in onActivityResult to recognise the result of WriteCommentActivity.
	 */
	private static final int REQUEST_CODE_FORM_WRITECOMMENT = 1;

	// 记录整个应用的数据
	private Session mGlobalData;
	// 控件
	private ImageView mBookIcon;
	private TextView mBookTextView;
	private TextView mAuthTextView;
	private TextView mUptimeTextView;
	private TextView mDlcntTextView;
	private TextView mSizeTextView;
	private TextView mDlscoreTextView;
	private TextView mDecTextView;
	private TextView mCommentCnt;
	private TextView mEmptyTextView;
	PullToRefreshListView mCommentListView;
	private CommentListAdapter mAdapter;
	ImageView mDlBtn;
	private ImageView mBagBtn;
	private ImageView mCollectBtn;
	LoadingView mGettingAnim;
	// 上层页面传下来的数据
	SearchItemNode mSearchItemNode;
	// 本地持久化操作类
	private PrefsHelper mPreferencesUtil;
	// 上下文
	Context mContext;
	// 记录界面来源
	private int mEntryType = ENTRY_TYPE_SEARCH;
	// 记录请求评论的页码
	int mPageNo = 1;
	// 请求的每一页数据的大小
	private final int PAGE_TOTAL = 10;
	// 数据请求接口
	InformationCommentRequest mItfGetCommentList;
	CollectionApi mItfAddCollection;
	DeleteCollectionApi mItfDelCollection;
	InformationCollectionRequest mItfGetCommentHasPraise;
	BookbagAddRequest mItfAddBookbag;
	DownloadLogApi mItfAddUserDownloadLog;
	DownloadMaterialPathFetcher mItfGetDlpath;
	// 是否第一次获取数据
	boolean mFirstGet;
	// 标志是否正在向服务器请求数据
	boolean mReqGetCommentListRuing = false;
	// 消息类型：获取数据开始
	private static final int MSG_TYPE_GETDATA_START = 1051;
	/**
	 * Shared by every request and handler: infoId and infoType are sent with each call, the parse
	 * calls receive this object, and the handlers afterwards read curPage, hasComment, updateTime,
	 * comments and collected from it.
	 */
	DeleteCollectionResult mCommenNode;
	// 标志位，进入父页面时是否需要重新加载列表
	private boolean mReqInitListFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化崩溃日志组件
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_page);
		// Paired with removeActivity in onDestroy so the application's activity list drops this
		// page when it is destroyed.
		MuaApplication.addActivity(this);
		mContext = this;
		// Lets the first MSG_TYPE_GETDATA_START request a page even though hasComment has not been
		// filled yet.
		mFirstGet = true;
		mReqInitListFlag = false;
		// 获取程序的全局变量
		mGlobalData = Session.getInstance();
		// 获取跳转时传递过来的参数
		Intent data = getIntent();
		// This extra is required: initCommentNode reads its id straight away, so starting the page
		// without it fails here.
		mSearchItemNode = data.getParcelableExtra(EXTRAS_NODE);
		mEntryType = data.getIntExtra(EXTRAS_ENTRYTYPE, ENTRY_TYPE_SEARCH);

		// Must run before initViews, because the adapter is built over mCommenNode.comments and
		// initViews already queues the first comment load.
		initCommentNode();

		initViews();
		initViewsDatas();
		// Fetches the collected state alongside the first comment page, which initViews only
		// queued as a message and which therefore starts after onCreate returns.
		reqPraiseInfo();
	}

	private void initCommentNode() {
		mCommenNode = new DeleteCollectionResult();
		// Every request from this page uses this id with the fixed type string, so both fields
		// must be set before any request is sent.
		mCommenNode.infoId = mSearchItemNode.id;
		mCommenNode.infoType = "studyMaterial";
	}

	/**
	 * 初始化组件
	 */
	public void initViews() {
		mGettingAnim = new LoadingView();
		mGettingAnim.bind(this, this, R.id.activity_details_loading);
		TitleBar.initTitleBar(this, this.getString(R.string.detailspage_title));
		mBookIcon = (ImageView) findViewById(R.id.detail_item_book);
		mBookTextView = (TextView) findViewById(R.id.detail_item_title);
		mAuthTextView = (TextView) findViewById(R.id.detail_item_auther);
		mUptimeTextView = (TextView) findViewById(R.id.detail_item_time);
		mDlcntTextView = (TextView) findViewById(R.id.detail_item_download_cntt);
		mSizeTextView = (TextView) findViewById(R.id.detail_item_size);
		mDlscoreTextView = (TextView) findViewById(R.id.detail_item_scoret);
		mDecTextView = (TextView) findViewById(R.id.detail_item_des);

		mCommentCnt = (TextView) findViewById(R.id.detail_comment_head_text_text);
		mCommentListView = (PullToRefreshListView) findViewById(R.id.comment_index_list);
		mEmptyTextView = (TextView) findViewById(R.id.comment_empty_text);
		RelativeLayout commentLayout = (RelativeLayout) findViewById(R.id.details_releatlayout_write_comment);
		commentLayout.setOnClickListener(this);
		RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.detail_item_share_button_layout);
		shareLayout.setOnClickListener(this);
		RelativeLayout dlLayout = (RelativeLayout) findViewById(R.id.detail_item_download_button_layout);
		dlLayout.setOnClickListener(this);
		RelativeLayout bagLayout = (RelativeLayout) findViewById(R.id.detail_item_musebag_button_layout);
		bagLayout.setOnClickListener(this);
		RelativeLayout collectLayout = (RelativeLayout) findViewById(R.id.detail_item_collect_button_layout);
		collectLayout.setOnClickListener(this);

		mDlBtn = (ImageView) findViewById(R.id.detail_item_download_button);
		mBagBtn = (ImageView) findViewById(R.id.detail_item_musebag_button);
		mCollectBtn = (ImageView) findViewById(R.id.detail_item_collect_button);

		// The share button and its surrounding layout both lead to the same case in onClick.
		Button shareButton = (Button) findViewById(R.id.detail_item_share_button);
		shareButton.setOnClickListener(this);

		// The adapter is given mCommenNode.comments, so later loads only need
		// notifyDataSetChanged, and reloads clear this list rather than assigning a new one.
		mAdapter = new CommentListAdapter(mContext, mCommenNode.comments);
		mCommentListView.setAdapter(mAdapter);
		mCommentListView.setScrollingWhileRefreshingEnabled(true);
		// Only pulling past the last row triggers a refresh, which is why loading here always
		// means fetching the next page; there is no pull-down reload.
		mCommentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshBase.OnRefreshListener commentRefresh = new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				// The label shows the date and time of this pull in abbreviated form.
				String label = DateUtils
						.formatDateTime(
								mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PullToRefreshBase.Mode currentMode = mCommentListView
						.getCurrentMode();
				if (PullToRefreshBase.Mode.PULL_FROM_END == currentMode) {
					// Goes through mHandler so the first-load and more-pages check in
					// MSG_TYPE_GETDATA_START decides whether a request is sent; the message is
					// queued, not handled inline.
					mHandler.sendEmptyMessage(MSG_TYPE_GETDATA_START);
				}

			}
		};
		mCommentListView.setOnRefreshListener(commentRefresh);

		mCommentListView.setRefreshing(false);
		// The served library runs no refresh listener for setRefreshing, so it is run here.
		commentRefresh.onRefresh(mCommentListView);
	}

	/**
	 * 初始化Views数据
	 */
	private void initViewsDatas() {

		// Every field below is read from the node passed by the caller and is shown unchanged,
		// apart from the size and the two counters that get text suffixes.
		if (mSearchItemNode != null) {
			mBookTextView.setText(mSearchItemNode.bookName);
			mUptimeTextView.setText(mSearchItemNode.updateTime);
			mDlcntTextView.setText(mSearchItemNode.downloadCounter + getString(R.string.common_download_times));
			// bookSize must be a decimal integer string, e.g. "2048"; Integer.valueOf throws
			// NumberFormatException for any other text.
			mSizeTextView.setText(SizeFormatter.formatSize(Integer.valueOf(mSearchItemNode.bookSize)));
			mDlscoreTextView.setText(mSearchItemNode.averageStar + getString(R.string.common_socre));
			mDecTextView.setText(mSearchItemNode.bookDesc);

			// 设置添加目录更新界面图标
			if (1 == mSearchItemNode.userBaged) {
				updateAddBookbagIcon(true);
			}
			// A material already marked downloaded shows the pulled-down icon, and onClick then
			// skips the download request.
			if (1 == mSearchItemNode.downloaded) {
				mDlBtn.setBackgroundResource(R.drawable.pulldown_icon);
			}
			// The first matching substring wins, so order matters: "docx" matches "doc" and gets
			// the Word icon, "pptx" gets the PPT icon, and a type such as "mp3" keeps the default
			// icon.
			int icon = R.drawable.default_appicon;
			if (mSearchItemNode.fileType.contains("txt")) {
				icon = R.drawable.text_icon;
			} else if (mSearchItemNode.fileType.contains("ppt")) {
				icon = R.drawable.ppt_icon;
			} else if (mSearchItemNode.fileType.contains("doc")) {
				icon = R.drawable.word_icon;
			} else if (mSearchItemNode.fileType.contains("xls")) {
				icon = R.drawable.excel_icon;
			} else if (mSearchItemNode.fileType.contains("pdf")) {
				icon = R.drawable.pdf_icon;
			} else if (mSearchItemNode.fileType.contains("zip")
					|| mSearchItemNode.fileType.contains("rar")
					|| mSearchItemNode.fileType.contains("7z")) {
				icon = R.drawable.zip_icon;
			}
			mBookIcon.setBackgroundResource(icon);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set by onActivityResult, which runs before onResume when
		// WriteCommentActivity returns, so a submitted comment leads here to a reload from page 1
		// with the loading view shown.
		if (mReqInitListFlag) {
			mReqInitListFlag = false;
			mPageNo = 1;
			mGettingAnim.showLoading();
			// Cleared in place so the adapter's list empties before the new first page is parsed
			// into it.
			mCommenNode.comments.clear();
			reqCommentList();
		}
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
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 返回按键时把当前资料节点回传给上层页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent data = new Intent();
		// Back returns the node with RESULT_CANCELED so the caller can pick up the downloaded and
		// userBaged flags changed on this page; any other key just falls through to the default
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Bundle b = new Bundle();
			b.putParcelable(EXTRAS_NODE, mSearchItemNode);
			data.putExtras(b);
			setResult(RESULT_CANCELED, data);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the material's id and type to the comment page; only its RESULT_CODE_OK result
		// triggers the reload in onResume.
		case R.id.details_releatlayout_write_comment: {
			Bundle b = new Bundle();
			b.putString(WriteCommentActivity.EXTRA_INFOID, mCommenNode.infoId);
			b.putString(WriteCommentActivity.EXTRA_INFOTYPE, mCommenNode.infoType);
			ActivityStarter.startActivityForResult(this, WriteCommentActivity.class, b,
					REQUEST_CODE_FORM_WRITECOMMENT);
			break;
		}
		case R.id.detail_item_share_button:
		case R.id.detail_item_share_button_layout: {
			Bundle b = new Bundle();
			// The share page receives the title, summary and share URL under these plain keys.
			b.putString("title", mSearchItemNode.bookName);
			b.putString("summary", mSearchItemNode.bookDesc);
			b.putString("shareUrl", mSearchItemNode.shareUrl);
			ActivityStarter.startActivityWithExtras(this, ShareActivity.class, b);
			break;
		}
		case R.id.detail_item_download_button_layout: {
			// Downloads are requested only while downloaded is 0; a successful task sets it to 1,
			// so later taps do nothing.
			if (0 == mSearchItemNode.downloaded)
				reqAddDltask();
			break;
		}
		case R.id.detail_item_musebag_button_layout: {
			// The same once-only rule as the download button: userBaged becomes 1 after a
			// successful add.
			if (0 == mSearchItemNode.userBaged)
				reqAddToBookbag();
			break;
		}
		case R.id.detail_item_collect_button_layout: {
			// From a collection list the button does nothing; otherwise it adds or removes the
			// collection depending on the last parsed collected flag.
			if (ENTRY_TYPE_COLLECT != mEntryType) {
				if (!mCommenNode.collected) {
					reqAddCollect();
				} else {
					reqDelCollect();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 数据请求/更新句柄
	 */
	public Handler mReqCommentListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				// On a failed load with nothing shown yet, the loading view switches to retry
				// mode; if earlier pages are present they stay visible and only a toast is shown.
				mCommentListView.onRefreshComplete();
				if (mCommenNode.comments.size() == 0) {
					mGettingAnim.hide();
					mGettingAnim.showRetry();
				} else {
					CustomToast.show(mContext, getString(R.string.loading_fail), Toast.LENGTH_SHORT);
				}
				// Clearing the busy flag lets the next pull or retry send a new request.
				mReqGetCommentListRuing = false;
				break;
			case EventType.HTTP_SEC: {
				// Only the raw response arrives here; it is handed back to the request object to
				// parse into mCommenNode, and the list is updated only at PARSER_SEC.
				mItfGetCommentList.loadComments((String) msg.obj, mCommenNode);
				break;
			}
			case EventType.PARSER_SEC: {
				// The next page follows the page the server reports, e.g. curPage 2 gives mPageNo
				// 3, so the next pull asks for page 3 with 10 items.
				mPageNo = mCommenNode.curPage + 1;
				mReqGetCommentListRuing = false;

				mGettingAnim.hide();
				refreshList();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 首次加载及上拉加载更多
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_GETDATA_START:
				// The first load ignores hasComment, because mCommenNode has no server answer yet;
				// later pulls stop once the server reports no more pages.
				if (mFirstGet || mCommenNode.hasComment) {
					mFirstGet = false;
					reqCommentList();
				} else {
					// Once the server reports no more comments, a pull only closes the indicator
					// and shows a toast, without a request.
					mCommentListView.onRefreshComplete();
					CustomToast.show(mContext, getString(R.string.loading_fail), Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * 请求数据
	 */
	final void reqCommentList() {
		// Allows one comment request at a time: a pull during an active request just closes the
		// pull indicator.
		if (mReqGetCommentListRuing) {
			mCommentListView.onRefreshComplete();
		} else {
			mReqGetCommentListRuing = true;
			// Created on first use and reused for every later page, always reporting to
			// mReqCommentListHandler.
			if (mItfGetCommentList == null) {
				mItfGetCommentList = new InformationCommentRequest(mContext,
						mReqCommentListHandler);
			}

			// Sends the current page number, the fixed page size and the updateTime held in
			// mCommenNode from earlier parses.
			mItfGetCommentList.requestComments(mCommenNode.infoId, mCommenNode.infoType, mPageNo, PAGE_TOTAL,
					mCommenNode.updateTime);
		}
	}

	/**
	 * 数据为空时显示操作
	 * 
	 */
	final void refreshList() {
		// With no comments the empty text replaces the list; otherwise the list is shown, the
		// adapter is refreshed and the pull indicator is closed.
		if (mCommenNode.comments == null || mCommenNode.comments.size() == 0) {// 数据为空
			mEmptyTextView.setVisibility(View.VISIBLE);
			mCommentListView.setVisibility(View.INVISIBLE);
		} else {
			mEmptyTextView.setVisibility(View.INVISIBLE);
			mCommentListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			mCommentListView.onRefreshComplete();
		}
	}

	@Override
	public void onRetryCb(Object obj) {
		// A retry always restarts from the first page.
		mPageNo = 1;
		reqCommentList();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_FORM_WRITECOMMENT:
			// Only a submitted comment triggers a reload; any other result code from the comment
			// page leaves the current list as it is.
			if (resultCode == WriteCommentActivity.RESULT_CODE_OK)
				mReqInitListFlag = true;
			break;

		default:
			break;
		}
	}

	// --------------------------Post Funcs-----------------------------------
	/**
	 * 请求取消收藏
	 */
	private void reqDelCollect() {
		// The wait dialog stays up until mReqDelCollectHandler receives its first message.
		CustomDialog.waitShow(mContext, getString(R.string.updata_collect));
		if (mItfDelCollection == null) {
			mItfDelCollection = new DeleteCollectionApi(mContext,
					mReqDelCollectHandler);
		}
		mItfDelCollection.deleteCollection(mCommenNode.infoId, mCommenNode.infoType);
	}

	/**
	 * 取消收藏结果句柄
	 */
	public Handler mReqDelCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomDialog.cancelWait();
			switch (msg.what) {
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				CustomToast.show(mContext, getString(R.string.get_del_collect_error), Toast.LENGTH_SHORT);
				break;
			case EventType.HTTP_SEC: {
				// The response is parsed into mCommenNode, so the collected flag read by
				// updateCollectIcon at PARSER_SEC reflects the server's answer.
				mItfDelCollection.deleteCollectionInBackground(
						(String) msg.obj, mCommenNode);
				break;
			}
			case EventType.PARSER_SEC: {
				CustomToast.show(mContext, getString(R.string.del_collect_success), Toast.LENGTH_SHORT);
				updateCollectIcon();
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * 请求收藏操作句柄
	 */
	public Handler mReqAddCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomDialog.cancelWait();
			switch (msg.what) {
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				CustomToast.show(mContext, getString(R.string.get_add_collect_error), Toast.LENGTH_SHORT);
				break;
			case EventType.HTTP_SEC: {
				// Parsed into mCommenNode in the same way as the delete case, so the next tap on
				// the collect button sees the updated collected flag.
				mItfAddCollection.addCollectionInBackground(
						(String) msg.obj, mCommenNode);
				break;
			}
			case EventType.PARSER_SEC: {
				CustomToast.show(mContext, getString(R.string.add_collect_success), Toast.LENGTH_SHORT);
				updateCollectIcon();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 添加收藏
	 */
	private void reqAddCollect() {
		CustomDialog.waitShow(mContext, getString(R.string.updata_collect));
		if (mItfAddCollection == null) {
			mItfAddCollection = new CollectionApi(mContext,
					mReqAddCollectHandler);
		}
		mItfAddCollection.addCollection(mCommenNode.infoId, mCommenNode.infoType);
	}

	/**
	 * Keeps reqPraiseInfo from sending a second collection-state request while one is still
	 * pending.
	 */
	boolean mReqGetPraiseInfoRuing = false;

	/**
	 * 获取收藏信息句柄
	 */
	public Handler mReqPraiseInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomDialog.cancelWait();
			switch (msg.what) {
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				// A failed lookup is silent: the flag is reset and the collect icon keeps whatever
				// it showed before.
				mReqGetPraiseInfoRuing = false;
				break;
			case EventType.HTTP_SEC: {
				mItfGetCommentHasPraise.loadCollection((String) msg.obj,
						mCommenNode);
				break;
			}
			case EventType.PARSER_SEC: {
				mReqGetPraiseInfoRuing = false;
				updateCollectIcon();
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Reads only mCommenNode.collected, so it must be called after a parse has updated that flag.
	 */
	final void updateCollectIcon() {
		FileUtils.clearView(mCollectBtn);
		if (mCommenNode.collected) {
			mCollectBtn.setBackgroundResource(R.drawable.ic_solid_collect);
		} else {
			mCollectBtn.setBackgroundResource(R.drawable.ic_unsolid_collect);
		}
	}

	/**
	 * An added item shows the added icon and disables the button; false restores the clickable add
	 * icon.
	 */
	final void updateAddBookbagIcon(boolean isAdd) {
		FileUtils.clearView(mBagBtn);
		if (isAdd) {
			mBagBtn.setBackgroundResource(R.drawable.ic_added_to_bookbag);
			mBagBtn.setEnabled(false);
		} else {
			mBagBtn.setBackgroundResource(R.drawable.ic_add_to_bookbag);
			mBagBtn.setEnabled(true);
		}
	}

	/**
	 * 根据标记进行获取数据的判断
	 */
	private void reqPraiseInfo() {
		if (!mReqGetPraiseInfoRuing) {
			mReqGetPraiseInfoRuing = true;
			if (mItfGetCommentHasPraise == null) {
				mItfGetCommentHasPraise = new InformationCollectionRequest(
						mContext, mReqPraiseInfoHandler);
			}
			mItfGetCommentHasPraise.requestCollection(
					mCommenNode.infoId, mCommenNode.infoType);
		}
	}

	/**
	 * 添加资料到书包
	 */
	private void reqAddToBookbag() {
		CustomDialog.waitShow(mContext, getString(R.string.add_to_bookbag));
		if (mItfAddBookbag == null) {
			mItfAddBookbag = new BookbagAddRequest(mContext,
					mReqAddToBookbagHandler);
		}
		// The bookbag request sends only the material id, not its type.
		mItfAddBookbag.addToBookbag(mCommenNode.infoId);
	}

	/**
	 * 添加资料到书包句柄
	 */
	public Handler mReqAddToBookbagHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomDialog.cancelWait();
			switch (msg.what) {
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				// On failure the add icon is restored and stays enabled, so the user can try
				// again.
				updateAddBookbagIcon(false);
				CustomToast.show(mContext, getString(R.string.add_to_bookbag_fail), Toast.LENGTH_SHORT);
				break;
			case EventType.HTTP_SEC: {
				mItfAddBookbag.addToBookbagAsync((String) msg.obj);
				break;
			}
			case EventType.PARSER_SEC: {
				// Recording the add in the caller's node blocks further bookbag taps and is handed
				// back to the caller on Back.
				mSearchItemNode.userBaged = 1;
				updateAddBookbagIcon(true);
				CustomToast.show(mContext, getString(R.string.add_to_bookbag_success), Toast.LENGTH_SHORT);
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Sends the given ids to the download log; the request object is created on first use and
	 * reused.
	 */
	private void reqAddDlLog(ArrayList<String> ids) {
		if (mItfAddUserDownloadLog == null)
			mItfAddUserDownloadLog = new DownloadLogApi(mContext,
					mReqAddDlLogHandler);
		mItfAddUserDownloadLog.addDownloadLog(ids);
	}

	public Handler mReqAddDlLogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a successful response is handled, by passing its text on to the log object;
			// errors produce no message on screen.
			switch (msg.what) {
			case EventType.HTTP_SEC: {
				mItfAddUserDownloadLog.requestInBackground((String) msg.obj);
				break;
			}
			default:
				break;
			}
		}
	};

	private void reqAddDltask() {
		CustomDialog.waitShow(mContext, getString(R.string.adddltask_wait));
		if (mItfGetDlpath == null) {
			mItfGetDlpath = new DownloadMaterialPathFetcher(mContext,
					mReqGetDlpathHandler);
		}
		// The same one-element id list is used for both the path request and the download log.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(mCommenNode.infoId);
		// The download log is sent straight after the path request, without waiting for the path
		// result.
		mItfGetDlpath.sendRequest(ids);
		// 向服务器记录本次下载
		reqAddDlLog(ids);
	}

	public Handler mReqGetDlpathHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomDialog.cancelWait();
			switch (msg.what) {
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				CustomToast.show(mContext, getString(R.string.dlpath_fetch_fail), Toast.LENGTH_SHORT);
				break;
			case EventType.HTTP_SEC: {
				mItfGetDlpath.fetchPaths((String) msg.obj);
				break;
			}
			case EventType.PARSER_SEC: {
				// On PARSER_SEC the message carries the parsed list of CacheEntry; only the first
				// entry is used, and an empty or null list is reported as a failure.
				ArrayList<CacheEntry> entries = (ArrayList<CacheEntry>) msg.obj;
				if (entries == null || entries.size() == 0)
					CustomToast.show(mContext,
							getString(R.string.dlpath_fetch_fail),
							Toast.LENGTH_SHORT);
				else {
					String url = entries.get(0).url;
					// The local database is checked by URL first, so a material already queued for
					// download is reported as a duplicate instead of being added again.
					Object tmp = DataAccess.getInstance()
							.getDownloadInfoByUrl(url);
					if (tmp != null) {
						CustomToast.show(mContext, getString(R.string.adddltask_dup),
								Toast.LENGTH_SHORT);
					} else {
						// The task combines the name and file type from the listing node with the
						// size and URL returned by the server.
						DownloadTask task = new DownloadTask();
						task.fileType = mSearchItemNode.fileType;
						task.fileSize = entries.get(0).fileSize;
						task.url = entries.get(0).url;
						task.fileName = mSearchItemNode.bookName;
						DownloadLauncher
								.addTask(mContext, task);

						// Marking the node downloaded switches the icon and makes later taps on
						// the download button do nothing.
						mSearchItemNode.downloaded = 1;
						mDlBtn.setBackgroundResource(R.drawable.pulldown_icon);
						CustomToast.show(mContext, getString(R.string.adddltask_success), Toast.LENGTH_SHORT);
					}
				}
				break;
			}
			default:
				break;
			}
		}

	};
}

/*
 * Runs a search screen: a keyword typed in the box or tapped in the history list goes to
 * reqSearchInfo, whose SearchMaterialRequest reports back through mReqSearchInfoHandler. There,
 * HTTP_SEC hands the response string on for async parsing into mSearchNode, and PARSER_SEC or an
 * error chooses among the history, empty and result views. Pulling from the list's end posts to
 * mHandler, which may ask NextPageRequest for the next page; that request answers through
 * mReqSearchInfoNextHandler. History is loaded and cleared on worker threads, and the UI lists
 * change only when mHandler gets their messages. mSearchRuing and mReqSearchInfoNextRuing keep a
 * second search or page request from starting while one is running.
 */
package com.garvolio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvolio.R;
import com.garvolio.common.LoadingView;
import com.garvolio.common.RetryCallback;
import com.utils.ActivityStarter;
import com.utils.CrashHandler;
import com.utils.MuaApplication;
import com.utils.PrefsHelper;
import com.utils.StringUtils;
import com.vi.api.FeedbackApi;
import com.vi.api.NextPageRequest;
import com.vi.api.SearchMaterialRequest;
import com.vi.adapter.SearchHistoryListAdapter;
import com.vi.adapter.SearchResultListAdapter;
import com.vi.database.DataAccess;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;
import com.vi.node.SearchFilter;
import com.vi.node.SearchItemNode;

import java.util.ArrayList;

/**
 * Acts as the click listener for every view given setOnClickListener(this) in initViews.
 */
public class SearchActivity extends Activity implements View.OnClickListener, RetryCallback,
		SearchResultListAdapter.playAnimCallback {
	/**
	 * Message codes read only by mHandler; they need only differ from one another within that
	 * handler.
	 */
	private static final int MSG_TYPE_GETDATA_START = 1051;
	private static final int MSG_TYPE_GETDATA_START_FIRST = 1052;
	private static final int MSG_TYPE_GETHISTORY_START = 1053;
	private static final int MSG_TYPE_GETHISTORY_END = 1054;
	private static final int MSG_TYPE_DELHISTORY_END = 1055;
	/**
	 * onActivityResult acts only on this request code, reading a SearchItemNode from the
	 * "extrasNode" extra.
	 */
	public static final int REQUEST_CODE = 1;

	EditText mEditText;
	RelativeLayout mCleanHistoryLy;
	Context mContext;
	/**
	 * Holds keyword strings shared with mHistoryAdapter; it is changed only in mHandler, on the UI
	 * thread, so worker threads never touch it.
	 */
	ArrayList mHistoryList = new ArrayList();
	SearchHistoryListAdapter mHistoryAdapter;

	SearchMaterialRequest mItfGetSearchInfo;
	NextPageRequest mItfGetSearchInfoNext;
	/**
	 * Shared search state: each request is given this node, and initViews builds the result
	 * adapter on its results list object.
	 */
	SearchFilter mSearchNode;
	private PrefsHelper mPreferencesUtil;
	/**
	 * Stays true until the first pull callback, which initViews fires itself; that first callback
	 * ends the pull instead of loading a page.
	 */
	boolean mFirstGet;
	LoadingView mGettingAnim;
	boolean mSearchRuing = false;
	/** The keyword of the latest search that was sent. */
	String mKeyword;
	DataAccess mDatabaseManager;

	private RelativeLayout mSearchHistoryLy;
	private RelativeLayout mSearchEmptyLy;
	private RelativeLayout mSearchReslutLy;
	private TextView mEmptyTextView1;
	private TextView mEmptyTextView2;
	private ListView mHistoryListView;
	PullToRefreshListView mResultListView;
	private SearchResultListAdapter mResultAdapter;
	private RelativeLayout mSearchContentLy;
	private ImageView mDlAnimImg = null;
	private AnimationDrawable mDlAnim = null;

	public Handler mReqSearchInfoHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs on every message, HTTP_SEC included, so the loading view is gone before parsing
			// starts.
			mGettingAnim.hide();
			switch (msg.what) {

			case EventType.HTTP_SEC:
				// The request was built with this handler, so HTTP_SEC carries the response
				// string, which is parsed into mSearchNode.
				mItfGetSearchInfo.searchMaterialsAsync((String) msg.obj, mSearchNode);
				break;
			case EventType.PARSER_SEC:
				// The next page is one past the node's start, e.g. start 1 makes the next request
				// ask for page 2.
				mPageNo = mSearchNode.start + 1;
				mSearchRuing = false;
				if (mSearchNode.results.size() != 0) {
					// The keyword is the one that was searched, and only searches that returned
					// results are stored in history.
					addHistoryList(mKeyword);
					setViewsVisibility(2);
				} else {
					setViewsVisibility(1);
				}
				break;
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				// Clearing the flag lets a new search start; the empty view names the keyword that
				// failed.
				mSearchRuing = false;
				setViewsVisibility(1);
				break;

			default:
			}
		}
	};

	int mPageNo = 1;
	private final int PAGE_TOTAL = 10;
	boolean mReqSearchInfoNextRuing = false;
	public Handler mReqSearchInfoNextHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case EventType.HTTP_SEC:
				// Same two-step flow as the first search: raw response first, then parsing into
				// the same mSearchNode.
				mItfGetSearchInfoNext.loadNextPageAsync((String) msg.obj, mSearchNode);
				break;
			case EventType.PARSER_SEC:
				mPageNo = mSearchNode.start + 1;
				mReqSearchInfoNextRuing = false;
				// refreshList shows the empty view when the results are empty; otherwise it
				// updates the adapter and ends the pull.
				refreshList();
				break;

			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				// A failed page load clears the busy flag and ends the pull, so the next pull can
				// ask again.
				mReqSearchInfoNextRuing = false;
				mResultListView.onRefreshComplete();
				break;

			default:
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mua_search);
		MuaApplication.addActivity(this);
		mContext = this;
		mFirstGet = true;
		// Must exist before initViews, which hands its results list to the result adapter.
		mSearchNode = new SearchFilter();

		mPreferencesUtil = PrefsHelper.getInstance(mContext);
		mDatabaseManager = DataAccess.getInstance();

		// initViews must run first: setViewsVisibility and the history load both use the views and
		// adapters it creates.
		initViews();
		setViewsVisibility(0);
		getHistoryList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_CODE:
			// With no returned intent the adapter is not notified at all.
			if (data != null) {
				SearchItemNode node = data.getParcelableExtra("extrasNode");
				if (node != null) {
					// Only the first result whose id matches gets the two flags copied over; if
					// none matches, the list is left as it was.
					for (SearchItemNode nd : (ArrayList<SearchItemNode>) mSearchNode.results) {
						if (nd.id.equals(node.id)) {
							nd.userBaged = node.userBaged;
							nd.downloaded = node.downloaded;
							break;
						}
					}
				}
				mResultAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	private FeedbackApi mItfAddUserFeedbac;

	@Override
	protected void onResume() {
		super.onResume();
		scanAnimStop();
		// Spins the download icon only while the download count is non-zero.
		if (DataAccess.getInstance().getDownloadCount() != 0) {
			scanAnimPlay();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		scanAnimStop();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.search_btn:

			String search = mEditText.getText().toString();
			// A blank keyword only shows a toast and starts no request.
			if (StringUtils.isBlank(search)) {
				CustomToast.show(mContext, getString(R.string.str_search_keyword_miss), Toast.LENGTH_SHORT);
			} else {
				// Hides the keyboard from the search box before the request starts.
				closeInput(R.id.search_content);
				reqSearchInfo(search);
			}
			break;
		case R.id.fb_btn:
			ActivityStarter.startActivity(mContext, FbDeletionDatumActivity.class);
			break;
		case R.id.download_cnt_im:

			Bundle bundle = new Bundle();
			// Opens MinebagActivity with "entryCurtab" set to 2.
			bundle.putInt("entryCurtab", 2);
			ActivityStarter.startActivityWithExtras(mContext, MinebagActivity.class, bundle);
			break;

		case R.id.cancel:
			finish();
			break;
		case R.id.clear_history_btn:
			// History is cleared off the UI thread, and the list, adapter and clear button are
			// updated only once the handler gets MSG_TYPE_DELHISTORY_END.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mDatabaseManager.clearSearchHistory(mContext);
					mHandler.sendEmptyMessage(MSG_TYPE_DELHISTORY_END);
				}
			}).start();

			break;
		default:
			break;
		}
	}

	private void closeInput(int viewId) {
		InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(findViewById(viewId).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void initViews() {
		mGettingAnim = new LoadingView();
		mGettingAnim.bind(this, this, R.id.f_table);

		mDlAnimImg = (ImageView) findViewById(R.id.download_cnt_im);
		mDlAnimImg.setOnClickListener(this);

		RelativeLayout btnCancel = (RelativeLayout) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(this);

		Button btnSearch = (Button) findViewById(R.id.search_btn);
		btnSearch.setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.search_content);

		Button btnReport = (Button) findViewById(R.id.fb_btn);
		btnReport.setOnClickListener(this);

		mEmptyTextView1 = (TextView) findViewById(R.id.text_search_result_nodata);
		mEmptyTextView2 = (TextView) findViewById(R.id.text_search_result_tip);

		mSearchContentLy = (RelativeLayout) findViewById(R.id.f_table);
		mSearchEmptyLy = (RelativeLayout) findViewById(R.id.search_empty_ly);
		mSearchHistoryLy = (RelativeLayout) findViewById(R.id.search_history_ly);
		mSearchReslutLy = (RelativeLayout) findViewById(R.id.search_result_ly);

		mCleanHistoryLy = (RelativeLayout) findViewById(R.id.clear_history_btn);
		mCleanHistoryLy.setOnClickListener(this);

		mHistoryAdapter = new SearchHistoryListAdapter(mContext, mHistoryList);
		mHistoryListView = (ListView) findViewById(R.id.history_listview);
		mHistoryListView.setAdapter(mHistoryAdapter);
		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// Guards the tapped index against the list size and skips blank entries.
				if (index < mHistoryList.size()) {
					String str = (String) mHistoryList.get(index);
					if (!StringUtils.isBlank(str)) {
						reqSearchInfo(str);
					}
				}

			}
		});

		// The adapter keeps the results list object itself, so changes in mSearchNode.results show
		// after notifyDataSetChanged.
		mResultAdapter = new SearchResultListAdapter(mContext, mSearchNode.results);
		mResultListView = (PullToRefreshListView) findViewById(R.id.result_listview);
		mResultListView.setAdapter(mResultAdapter);
		// 设定是否在刷新时禁止滚动
		mResultListView.setScrollingWhileRefreshingEnabled(true);
		// 设定刷新模式，为滚动到底部刷新
		mResultListView.setMode(Mode.PULL_FROM_END);
		OnRefreshListener<ListView> resultRefresh = new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				Mode mode = mResultListView.getCurrentMode();
				// 处理滚动到底部
				if (Mode.PULL_FROM_END == mode) {
					// The first callback, the one initViews fires itself, only ends the pull;
					// later pulls ask mHandler for the next page.
					if (!mFirstGet) {
						mHandler.sendEmptyMessage(MSG_TYPE_GETDATA_START);
					} else {
						mHandler.sendEmptyMessage(MSG_TYPE_GETDATA_START_FIRST);
					}
					mFirstGet = false;
				}

			}
		};
		mResultListView.setOnRefreshListener(resultRefresh);
		mResultListView.setRefreshing(false);
		// The served library runs no refresh listener for setRefreshing, so it is run here.
		resultRefresh.onRefresh(mResultListView);
	}

	/**
	 * 0 shows history, 1 shows the no-results text built from the searched keyword, 2 shows the
	 * result list; any other value changes nothing.
	 */
	final void setViewsVisibility(int type) {

		switch (type) {
		case 0:// 默认显示
			mSearchHistoryLy.setVisibility(View.VISIBLE);
			mSearchEmptyLy.setVisibility(View.INVISIBLE);
			mSearchReslutLy.setVisibility(View.INVISIBLE);
			break;
		case 1:// 无结果显示
			mSearchHistoryLy.setVisibility(View.INVISIBLE);
			mSearchEmptyLy.setVisibility(View.VISIBLE);
			mSearchReslutLy.setVisibility(View.INVISIBLE);
			// Builds the first line as text3, a quote, the keyword in red, a quote, then text4; a
			// blank keyword leaves the quotes empty.
			StringBuffer sb = new StringBuffer();
			sb.append("<font color='#727171'>" + getString(R.string.str_search_text3) + "\"" + "</font>");
			String textStr = mKeyword;
			if (!StringUtils.isBlank(textStr)) {
				sb.append("<font style='bold' color='#ff0000' >");
				sb.append(textStr);
				sb.append("</font>");
			}
			sb.append("<font color='#727171'>" + "\"" + getString(R.string.str_search_text4) + "</font>");
			mEmptyTextView1.setText(Html.fromHtml(sb.toString()));

			// The second text is fixed tips whose grey and black parts alternate, with br tags
			// splitting it into lines.
			sb = new StringBuffer();
			sb.append("<font color='#727171'>" + getString(R.string.str_search_text5) + "</font><br/>");
			sb.append("<font color='#727171'>" + getString(R.string.str_search_text6) + "</font>");
			sb.append("<font style='bold' color='#000000'>" + getString(R.string.str_search_text7) + "</font>");
			sb.append("<font color='#727171'>" + getString(R.string.str_search_text8) + "</font><br/>");
			sb.append("<font color='#727171'>" + getString(R.string.str_search_text9) + "</font>");
			sb.append("<font style='bold' color='#000000'>" + getString(R.string.str_search_text10) + "</font><br/>");
			sb.append("<font color='#727171'>" + getString(R.string.str_search_text11) + "</font>");
			sb.append("<font style='bold' color='#000000'>" + getString(R.string.str_search_text12) + "</font>");
			sb.append("<font color='#727171'>" + getString(R.string.str_search_text13) + "</font>");
			mEmptyTextView2.setText(Html.fromHtml(sb.toString()));
			break;
		case 2:// 搜索结果显示
			mSearchHistoryLy.setVisibility(View.INVISIBLE);
			mSearchEmptyLy.setVisibility(View.INVISIBLE);
			mSearchReslutLy.setVisibility(View.VISIBLE);
			// Results have already been filled into the list the adapter holds, so only a redraw
			// is needed.
			mResultAdapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	public void onRetryCb(Object node) {

	}

	final void reqSearchInfo(String str) {
		// A search already running shows a toast, and mKeyword keeps the running search's word.
		if (mSearchRuing) {
			CustomToast.show(mContext, getString(R.string.str_search_waiting_tip), Toast.LENGTH_SHORT);
			return;
		}
		mSearchRuing = true;
		// Set before the request so PARSER_SEC saves, and the empty view shows, the word that was
		// actually searched.
		mKeyword = str;
		mGettingAnim.showLoading();
		// Built once, on first use, and reused for later searches.
		if (mItfGetSearchInfo == null) {
			mItfGetSearchInfo = new SearchMaterialRequest(mContext, this.mReqSearchInfoHandler);
		}
		mItfGetSearchInfo.searchMaterials(str);
	}

	final void reqSearchInfoNextList() {
		// Unlike a search, a duplicate page request returns without any notice.
		if (mReqSearchInfoNextRuing) {
			return;
		}
		mReqSearchInfoNextRuing = true;
		if (mItfGetSearchInfoNext == null) {
			mItfGetSearchInfoNext = new NextPageRequest(mContext, this.mReqSearchInfoNextHandler);
		}
		// Pages are asked for with the node's own query, PAGE_TOTAL (10) items at a time.
		mItfGetSearchInfoNext.loadNextPage(mSearchNode.query, mPageNo, PAGE_TOTAL);
	}

	final void refreshList() {
		// A null or empty result list after a page load switches to the no-results view.
		if (mSearchNode.results == null || mSearchNode.results.size() == 0) {
			setViewsVisibility(1);
		} else {
			mResultAdapter.notifyDataSetChanged();
			mResultListView.onRefreshComplete();
		}
	}

	/**
	 * History loads on a worker thread; mHistoryList takes it, and the clear button and adapter
	 * are refreshed, when MSG_TYPE_GETHISTORY_END arrives.
	 */
	private void getHistoryList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_TYPE_GETHISTORY_START);
				// The worker fills a fresh list and sends it in the message, so mHistoryList is
				// touched only by mHandler.
				ArrayList loaded = new ArrayList();
				mDatabaseManager.loadSearchHistory(mContext, loaded);
				mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_GETHISTORY_END, loaded));
			}
		}).start();

	}

	/**
	 * Called from the search handler on the UI thread. It checks the in-memory list and writes to
	 * the database only new keywords: with the list ["cat"], "cat" writes nothing while "dog" is
	 * saved.
	 */
	final void addHistoryList(String keyword) {
		if (StringUtils.isBlank(keyword)) {
			return;
		}
		boolean isExist = false;
		for (String temp : (ArrayList<String>) mHistoryList) {
			if (StringUtils.isBlank(temp)) {
				continue;
			}
			if (temp.equals(keyword)) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			mDatabaseManager.saveSearchKeyWord(mContext, keyword);
		}
	}

	private void scanAnimPlay() {
		// Stops whatever drawable is showing, then sets the animation resource and starts it.
		scanAnimStop();
		mDlAnimImg.setImageResource(R.drawable.aturn_around_animation);
		mDlAnim = (AnimationDrawable) mDlAnimImg.getDrawable();
		mDlAnim.start();
	}

	private void scanAnimStop() {
		// Requires the image's current drawable to be an AnimationDrawable, or the cast throws;
		// this also sets mDlAnim.
		mDlAnim = (AnimationDrawable) mDlAnimImg.getDrawable();
		mDlAnim.stop();
		mDlAnimImg.clearAnimation();
	}

	@Override
	public void playAnim() {
		// mDlAnim is null until scanAnimStop or scanAnimPlay sets it, which onResume does.
		if (mDlAnim == null) {
			return;
		}
		if (!mDlAnim.isRunning()) {
			scanAnimPlay();
		}

	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_GETDATA_START:

				// A page is requested only when finished is true; otherwise the pull ends with a
				// hint toast.
				if (!mSearchNode.finished) {
					mResultListView.onRefreshComplete();
					CustomToast.show(mContext, getString(R.string.str_lunch_load_hint), Toast.LENGTH_SHORT);
					return;
				}
				reqSearchInfoNextList();

				break;
			case MSG_TYPE_GETDATA_START_FIRST:
				mResultListView.onRefreshComplete();
				break;
			case MSG_TYPE_GETHISTORY_START:
				break;
			case MSG_TYPE_GETHISTORY_END:
				// Appends to the list, and the load runs once, from onCreate; the clear button
				// shows only when there is history.
				mHistoryList.addAll((ArrayList) msg.obj);
				if (mHistoryList.size() == 0) {
					mCleanHistoryLy.setVisibility(View.INVISIBLE);
				} else {
					mCleanHistoryLy.setVisibility(View.VISIBLE);
				}
				mHistoryAdapter.notifyDataSetChanged();
				break;
			case MSG_TYPE_DELHISTORY_END:
				// Runs after the database is cleared, so the list, adapter and button match the
				// empty store.
				mHistoryList.clear();
				mHistoryAdapter.notifyDataSetChanged();
				mCleanHistoryLy.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}

	};
}

/*
 * Shows two paged news lists behind two tab buttons. Campus uses mNewsNode.left when selected is
 * 0, and college uses mNewsNode.right when selected is 1. Pulling a list past its end posts
 * message 1051 to NewsHandler, which decides whether to call reqCompusListData or
 * reqCollegeListData. Each request goes through a requester created lazily with that tab's
 * handler. CampusListHandler and CollegeListHandler then update the page numbers, the running
 * flags and the list. The handlers read and write the package-private fields directly, so all of
 * this runs on the thread that created the handlers.
 */
package com.vi.fragment;

import com.garvolio.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.garvolio.activity.ViewNewsActivity;
import com.garvolio.common.LoadingView;
import com.garvolio.common.RetryCallback;
import com.utils.ActivityStarter;
import com.utils.StringUtils;
import com.vi.api.CampusNewsRequest;
import com.vi.api.CampusNewsRequester;
import com.vi.adapter.NewsListAdapter;
import com.vi.node.CampusNewsItem;
import com.vi.node.SearchSession;

public class FragmentNews extends Fragment implements View.OnClickListener, RetryCallback{
	
	public static final String EXTRA_BRAND_INDEX = "brandIndex";
	
	/**
	 * Must equal the case value 1051 in NewsHandler.handleMessage.
	 */
	private static final int MSG_TYPE_GETDATA_START = 1051;
	private static final int MSG_TYPE_GETDATA_END = 1052;
	
	private RelativeLayout mCampusContentLy;
	private RelativeLayout mCollegeContentLy;
	private TextView mTitleView;
	private Button mCompusBtn;
	private Button mCollegeBtn;
	private View mView;
	Context mContext;
	
	PullToRefreshListView mCompusPullRefreshListView;
	PullToRefreshListView mCollegePullRefreshListView;
	private NewsListAdapter mAdapterCompus;
	private NewsListAdapter mAdapterCollege;
	
	CampusNewsRequester mItfGetCampusNewsList;
	CampusNewsRequest mItfGetCollegeNewsList;
	
	/**
	 * One-based page to request next. The list handlers reset it to start+1 after each parse, or
	 * to 1 when the result is empty.
	 */
	int mCompusPageNo = 1;
	int mCollegePageNo = 1;
	/**
	 * Passed as the second argument of every campus and college list request.
	 */
	private final int PAGE_TOTAL = 10;
	/**
	 * True until NewsHandler handles its first 1051 message, which lets that first request through
	 * whatever the loading flags say.
	 */
	boolean mFirstGet;
	/**
	 * Gates the refresh listeners: a call sends 1051 only when this is true, and then sets it
	 * true, so after the manual call in initViews every user pull sends.
	 */
	boolean mNeedLoad;
	boolean mReqCompusRuning = false;
	boolean mReqCollegeRuning = false;
	private boolean mFirstEnrty = false;
	LoadingView mGettingAnim;
	SearchSession mNewsNode;
	
	public Handler mHandler = new NewsHandler(this);
	public Handler mGetCompusReqHandler = new CampusListHandler(this);
	public Handler mGetCollegeListHandler = new CollegeListHandler(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_news, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mContext = getActivity();
		
		mFirstGet = true;
		mFirstEnrty = true;
		// A fresh session each time. With an empty list, mNeedLoad makes the manual refresh call
		// in initViews request page 1. With a filled list, that call sends nothing and the stored
		// items are drawn.
		mNewsNode = new SearchSession();
		if(mNewsNode.selected == 0 ){
			if(mNewsNode.left.results.size() == 0){
				mNeedLoad = true;
				mCompusPageNo = 1;
				// initViews must run before showLoading and the refresh calls, because it creates
				// mGettingAnim and finds the layouts they use.
				initViews();
				mGettingAnim.showLoading();
			} else {
				mNeedLoad = false;
				mCompusPageNo = mNewsNode.left.start + 1;
				initViews();
				refreshCompusList();
			}
		} else {
			if(mNewsNode.right.results.size() == 0){
				mNeedLoad = true;
				mCollegePageNo = 1;
				initViews();
				mGettingAnim.showLoading();
			} else {
				mNeedLoad = false;
				mCollegePageNo = mNewsNode.right.start + 1;
				initViews();
				refreshCollegeList();
			}
			// Only the college branch sets the tab focus; the campus branch leaves the buttons as
			// the layout draws them.
			setCompusBtnFocus(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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

	/**
	 * init views.
	 */
	private void initViews() {
		// Bound with this fragment as its RetryCallback, so the retry action reaches onRetryCb.
		mGettingAnim = new LoadingView();
		mGettingAnim.bind(getActivity(), this, R.id.news_loading_retry_groups);
		
		mCampusContentLy = (RelativeLayout) mView.findViewById(R.id.campus_content);
		mCollegeContentLy = (RelativeLayout) mView.findViewById(R.id.college_content);
		//标题显示当前选中列表类别
		mTitleView = (TextView) mView.findViewById(R.id.message_title); 
		mCompusBtn = (Button) mView.findViewById(R.id.campus_cancel_btn);
		mCompusBtn.setOnClickListener(this);
		mCollegeBtn = (Button) mView.findViewById(R.id.college_cancel_btn);
		mCollegeBtn.setOnClickListener(this);
		
		mCompusPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.campus_plv);
		// The adapter shares left.results, so refreshCompusList only needs notifyDataSetChanged
		// after that list changes.
		mAdapterCompus = new NewsListAdapter(mContext, mNewsNode.left.results);
		mCompusPullRefreshListView.setAdapter(mAdapterCompus);
		mCompusPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// Only a pull past the bottom refreshes, which is how the next page is asked for.
		mCompusPullRefreshListView.setMode(Mode.PULL_FROM_END);
		OnRefreshListener<ListView> campusRefresh = new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				String label = DateUtils.formatDateTime(mContext,System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				Mode curMode = mCompusPullRefreshListView.getCurrentMode();
				 // Example: on entry with an empty list, mNeedLoad is true, so 1051 is sent; with
				 // a filled list it is false, so nothing is sent, and the flag becomes true for
				 // later pulls.
				 if(Mode.PULL_FROM_END == curMode){
					 if(mNeedLoad){
						 mHandler.sendEmptyMessage(MSG_TYPE_GETDATA_START); 
					 }
					 mNeedLoad = true;
				 } 
			} 
		};
		mCompusPullRefreshListView.setOnRefreshListener(campusRefresh);
		// Puts the list into its refreshing state; onRefreshComplete in refreshCompusList or
		// NewsHandler ends it.
		mCompusPullRefreshListView.setRefreshing(false);
		// The served library runs no refresh listener for setRefreshing, so it is run here.
		campusRefresh.onRefresh(mCompusPullRefreshListView);
		//校园资讯列表,点击后,进入查看新闻资讯页面 
		mCompusPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is looked up by the adapter id, not by position. This relies on the id
				// matching the index in left.results.
				CampusNewsItem item = (CampusNewsItem) mNewsNode.left.results.get((int)id);
				// Items without a URL are ignored. Campus items open with sub-type 1, and college
				// items with 2.
				if(item != null && !StringUtils.isBlank(item.newsUrl)){
					Bundle bundle = new Bundle();
					bundle.putString(ViewNewsActivity.EXTRA_TITLE, item.newsTitle);
					bundle.putString(ViewNewsActivity.EXTRA_LINKURL, item.newsUrl);
					bundle.putString(ViewNewsActivity.EXTRA_SHAREURL, item.newsUrl);
					bundle.putString(ViewNewsActivity.EXTRA_NEWID, item.id);
					bundle.putString(ViewNewsActivity.EXTRA_NEWTYPE, "campusNews");
					bundle.putInt(ViewNewsActivity.EXTRA_NEWTYPE_SUB, 1);
					ActivityStarter.startActivityWithExtras(getActivity(), ViewNewsActivity.class, bundle);
				}
			}
		});
		
		mCollegePullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.college_plv);
		mAdapterCollege = new NewsListAdapter(mContext, mNewsNode.right.results);
		mCollegePullRefreshListView.setAdapter(mAdapterCollege);
		mCollegePullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mCollegePullRefreshListView.setMode(Mode.PULL_FROM_END);
		OnRefreshListener<ListView> collegeRefresh = new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				String label = DateUtils.formatDateTime(mContext,System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				Mode curMode = mCollegePullRefreshListView.getCurrentMode();
				 if(Mode.PULL_FROM_END == curMode){
					 if(mNeedLoad){
						 mHandler.sendEmptyMessage(MSG_TYPE_GETDATA_START); 
					 }
					 mNeedLoad = true;
				}
				
			}
		};
		mCollegePullRefreshListView.setOnRefreshListener(collegeRefresh);
		mCollegePullRefreshListView.setRefreshing(false);
		// The served library runs no refresh listener for setRefreshing, so it is run here.
		collegeRefresh.onRefresh(mCollegePullRefreshListView);
		//协会资讯列表,点击后,进入查看新闻资讯页面 
		mCollegePullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				CampusNewsItem item = (CampusNewsItem) mNewsNode.right.results.get((int)id);
				if(item != null && !StringUtils.isBlank(item.newsUrl)){
					Bundle bundle = new Bundle();
					bundle.putString(ViewNewsActivity.EXTRA_TITLE, item.newsTitle);
					bundle.putString(ViewNewsActivity.EXTRA_LINKURL, item.newsUrl);
					bundle.putString(ViewNewsActivity.EXTRA_SHAREURL, item.newsUrl);
					bundle.putString(ViewNewsActivity.EXTRA_NEWID, item.id);
					bundle.putString(ViewNewsActivity.EXTRA_NEWTYPE, "campusNews");
					bundle.putInt(ViewNewsActivity.EXTRA_NEWTYPE_SUB, 2);
					ActivityStarter.startActivityWithExtras(getActivity(), ViewNewsActivity.class, bundle);
				}
			}
		});
		
	}
	
	/**
	 * The flag is set before the request, so onClick and NewsHandler skip a second request.
	 * CampusListHandler clears it on an error or after parsing.
	 */
	final void reqCompusListData(){
		mReqCompusRuning = true;
		//调用云端资讯接口,开始请求数据
		if(mItfGetCampusNewsList == null){
			mItfGetCampusNewsList = new CampusNewsRequester(mContext, mGetCompusReqHandler);
		}
		// Asks for page mCompusPageNo, with PAGE_TOTAL as the second argument.
		mItfGetCampusNewsList.fetchCampusNews(mCompusPageNo, PAGE_TOTAL);
	}
	
	/**
	 * Same as the campus request, but with the college requester, its handler and
	 * mReqCollegeRuning.
	 */
	final void reqCollegeListData(){
		mReqCollegeRuning = true;
		if(mItfGetCollegeNewsList == null){
			mItfGetCollegeNewsList = new  CampusNewsRequest(mContext, mGetCollegeListHandler);
		}
		mItfGetCollegeNewsList.requestCampusNews(mCollegePageNo, PAGE_TOTAL);
	}
	//设置校园资讯页面为当前选中状态 
	final void refreshCompusList(){
		//左边内容布局可以查看到
		mCampusContentLy.setVisibility(View.VISIBLE);
		//右边内容布局在本页面中是不可见的
		mCollegeContentLy.setVisibility(View.INVISIBLE);
		// Both branches end the pull-to-refresh state; only a non-empty list makes the adapter
		// redraw.
		if(mNewsNode.left.results != null && mNewsNode.left.results.size() != 0){
			mAdapterCompus.notifyDataSetChanged();
			mCompusPullRefreshListView.onRefreshComplete();;
		} else {
			mCompusPullRefreshListView.onRefreshComplete();;
		}
	}
	//设置协会资讯页面为当前选中状态 
	final void refreshCollegeList(){
		//左边内容布局在本页面中是不可见的
		mCampusContentLy.setVisibility(View.INVISIBLE);
		//右边内容布局可以查看到
		mCollegeContentLy.setVisibility(View.VISIBLE);
		if(mNewsNode.right.results != null && mNewsNode.right.results.size() != 0){
			mAdapterCollege.notifyDataSetChanged();
			mCollegePullRefreshListView.onRefreshComplete();;
		} else {
			mCollegePullRefreshListView.onRefreshComplete();;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.campus_cancel_btn: //校园资讯
			setCompusBtnFocus(true);
			// selected is set before any request, so the list handlers see this tab as current
			// when results arrive and update the screen.
			mNewsNode.selected = 0;
			// An empty list triggers a fetch, unless one is running. A filled list is shown as it
			// is, without reloading.
			if(mNewsNode.left.results.size() == 0){
				mGettingAnim.showLoading();
				if(!mReqCompusRuning)
					reqCompusListData();
			}else{
				mGettingAnim.hide();
				refreshCompusList();
			}
			break;
		case R.id.college_cancel_btn: //协会资讯
			setCompusBtnFocus(false);
			mNewsNode.selected = 1;
			if(mNewsNode.right.results.size() == 0){
				mGettingAnim.showLoading();
				if(!mReqCollegeRuning)
					reqCollegeListData();
			}else{
				mGettingAnim.hide();
				refreshCollegeList();
			}
			break;
		default:
			break;
		}
		
	}
	//判断当前是校园资讯页面还是协会资讯页面,并且会更新顶部导航的名字. 
	private void setCompusBtnFocus(boolean isfocus){
		// Gives the chosen tab the selected background and white text, gives the other the normal
		// background and green text, and sets the title to match.
		if(isfocus){
			mCompusBtn.setBackgroundResource(R.drawable.news_tab_left_selected);
			mCompusBtn.setTextColor(mContext.getResources().getColor(R.color.bg_white));
			mCollegeBtn.setBackgroundResource(R.drawable.news_tab_right_normal);
			mCollegeBtn.setTextColor(mContext.getResources().getColor(R.color.green));
			mTitleView.setText(getString(R.string.str_news_compus_title));
		} else {
			mCompusBtn.setBackgroundResource(R.drawable.news_tab_left_normal);
			mCompusBtn.setTextColor(mContext.getResources().getColor(R.color.green));
			mCollegeBtn.setBackgroundResource(R.drawable.news_tab_right_selected);
			mCollegeBtn.setTextColor(mContext.getResources().getColor(R.color.bg_white));
			mTitleView.setText(getString(R.string.str_news_college_title));
		}
	}

	/**
	 * Retries whichever tab is selected and shows loading first; unlike onClick, it does not check
	 * the running flag.
	 */
	@Override
	public void onRetryCb(Object reqArg) {
		mGettingAnim.showLoading();
		if(mNewsNode.selected == 0){
			reqCompusListData();
		} else {
			reqCollegeListData();
		}
	}

}

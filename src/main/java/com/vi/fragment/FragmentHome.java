/*
 * Runs one load as four parallel requests (logo, top articles, function links and calendar), each
 * with its own HomeHandler tagged with a REQ_ code. A reply body comes back to parse, which hands
 * it to that request's fetcher. The parsed answer comes back to loaded, which stores it in
 * Session.node and draws it. Both loaded and failed call answered, which counts mPending down from
 * 4. At zero the loading view is hidden; if a non-logo request failed, Session.node is dropped
 * instead and a retry is offered.
 */
package com.vi.fragment;

import com.garvolio.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.activity.CalendarActivity;
import com.garvolio.activity.SearchActivity;
import com.garvolio.activity.SelSchoolActivity;
import com.garvolio.common.LoadingView;
import com.garvolio.common.RetryCallback;
import com.garvolio.common.Session;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.ActivityStarter;
import com.utils.PrefsHelper;
import com.vi.adapter.HomeFunVpAdapter;
import com.vi.adapter.HomeTopVpAdapter;
import com.vi.api.CampusCalendarFetcher;
import com.vi.api.CampusFunctionLinkFetcher;
import com.vi.api.CampusLogoFetcher;
import com.vi.api.CampusTopArticleRequest;
import com.vi.node.HistoryItem;
import com.vi.node.SearchRequest;
import com.vi.node.SearchResult;

import java.util.ArrayList;

/**
 * Home tab: the chosen school's name and logo, its function links, top articles and calendar.
 * What was loaded is kept in Session.node, so coming back to the tab shows it again; a failed load
 * and choosing another school (MainActivity, request code 1) clear it, and the tab loads anew.
 */
public class FragmentHome extends Fragment implements View.OnClickListener, RetryCallback {
	/**
	 * These tags tell parse and loaded which request a reply belongs to. Their default branches
	 * handle REQ_CALENDAR.
	 */
	static final int REQ_LOGO = 0;
	static final int REQ_TOP = 1;
	static final int REQ_FUNCTION = 2;
	static final int REQ_CALENDAR = 3;
	/** Request code of the school picker, handled by MainActivity. */
	public static final int REQUEST_SEL_SCHOOL = 1;

	private View mView;
	Context mContext;
	LoadingView mGettingAnim;
	CampusLogoFetcher mItfLogo;
	CampusTopArticleRequest mItfTop;
	CampusFunctionLinkFetcher mItfFunction;
	CampusCalendarFetcher mItfCalendar;
	/** Lists the top-article and function tasks fill for the load in flight. */
	ArrayList mTopList;
	ArrayList mFunctionList;
	/** Requests of the load in flight that have not answered yet, and whether one failed. */
	int mPending;
	boolean mFailed;

	private TextView mSchoolText;
	private ImageView mLogoView;
	private ViewPager mTopPager;
	private ViewPager mFunctionPager;
	private TextView mFunctionIndicator;
	private View mCalendarLy;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_home, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// The views, the loading view and the fetchers are all set up here, before onResume can
		// call reqHomeData, which uses every one of them.
		initViews();
		mGettingAnim = new LoadingView();
		mGettingAnim.bind(getActivity(), this, R.id.home_content_ly);
		mItfLogo = new CampusLogoFetcher(mContext, new HomeHandler(this, REQ_LOGO));
		mItfTop = new CampusTopArticleRequest(mContext, new HomeHandler(this, REQ_TOP));
		mItfFunction = new CampusFunctionLinkFetcher(mContext, new HomeHandler(this, REQ_FUNCTION));
		mItfCalendar = new CampusCalendarFetcher(mContext, new HomeHandler(this, REQ_CALENDAR));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The school name is read on every resume, so a school picked in the picker shows as soon
		// as the tab returns.
		mSchoolText.setText(PrefsHelper.getInstance(mContext).getString("disSchool"));
		// There are three cases. With no data, a load starts. With data and no load in flight, the
		// screen is redrawn from Session.node. With a load still in flight (mPending above 0),
		// nothing happens here and the load draws its own answers as they arrive.
		if (Session.node == null) {
			reqHomeData();
		} else if (mPending == 0) {
			showLogo(Session.node.info);
			showTopArticles(Session.node.nodes);
			showFunctions(Session.node.children);
			showCalendar(Session.node.query);
		}
	}

	private void initViews() {
		mSchoolText = (TextView) mView.findViewById(R.id.home_school_text);
		mLogoView = (ImageView) mView.findViewById(R.id.home_school_logo);
		mTopPager = (ViewPager) mView.findViewById(R.id.home_top_vp);
		mFunctionPager = (ViewPager) mView.findViewById(R.id.home_func_vp);
		mFunctionIndicator = (TextView) mView.findViewById(R.id.home_func_vp_indi);
		mCalendarLy = mView.findViewById(R.id.home_calender_ly);
		mView.findViewById(R.id.home_school_sel_ly).setOnClickListener(this);
		mView.findViewById(R.id.home_school_search_ly).setOnClickListener(this);
		mView.findViewById(R.id.home_calender_btn).setOnClickListener(this);
		mFunctionPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				showFunctionPage(page);
			}
		});
	}

	/** Starts the four requests for the stored school; Session.node collects their answers. */
	final void reqHomeData() {
		// Session.node is replaced before the requests go out, because loaded writes each answer
		// straight into it.
		Session.node = new SearchResult();
		// Set to one per request sent below; answered counts it down.
		mPending = 4;
		mFailed = false;
		// Each load gets new lists. They are filled during parse and then handed to Session.node
		// and the pager adapters, so clearing the old lists would change what is already on
		// screen.
		mTopList = new ArrayList();
		mFunctionList = new ArrayList();
		mGettingAnim.showLoading();
		// Shows the default icon until the logo answer arrives.
		showLogo(null);
		mItfLogo.sendRequest();
		mItfTop.loadCampusTopArticles();
		mItfFunction.sendRequest();
		mItfCalendar.sendRequest();
	}

	/** Hands a reply body to the parser of its request. */
	final void parse(int request, String body) {
		switch (request) {
		case REQ_LOGO:
			mItfLogo.fetchLogo(body);
			break;
		case REQ_TOP:
			// The top-article and function parsers get this load's lists to fill. The logo and
			// calendar answers arrive only as the message object passed to loaded.
			mItfTop.fetchCampusTopArticles(body, mTopList);
			break;
		case REQ_FUNCTION:
			mItfFunction.fetchFunctionLinks(body, mFunctionList);
			break;
		default:
			mItfCalendar.fetchCalendar(body);
			break;
		}
	}

	/** A parsed answer: kept in Session.node and shown. */
	final void loaded(int request, Object obj) {
		switch (request) {
		case REQ_LOGO:
			// The logo answer must be a HistoryItem. The top and function cases ignore obj and use
			// the lists filled during parse.
			Session.node.info = (HistoryItem) obj;
			showLogo(Session.node.info);
			break;
		case REQ_TOP:
			Session.node.nodes = mTopList;
			showTopArticles(mTopList);
			break;
		case REQ_FUNCTION:
			Session.node.children = mFunctionList;
			showFunctions(mFunctionList);
			break;
		default:
			Session.node.query = (SearchRequest) obj;
			showCalendar(Session.node.query);
			break;
		}
		answered();
	}

	/** A failed request; without a logo the default one stays, the others offer a retry. */
	final void failed(int request) {
		if (request != REQ_LOGO) {
			// Because of this check, a load whose only failure is the logo still ends in hide,
			// with no logo stored.
			mFailed = true;
		}
		answered();
	}

	private void answered() {
		// Example: the logo fails and the other three succeed, so mPending goes 4, 3, 2, 1, 0 with
		// mFailed still false, and the loading view is hidden. If the calendar fails instead,
		// mFailed is set, and whichever answer comes last triggers the retry.
		if (--mPending == 0) {
			if (mFailed) {
				// Session.node is dropped so the next resume or retry starts a new load instead of
				// showing part of this one.
				Session.node = null;
				mGettingAnim.showRetry();
			} else {
				mGettingAnim.hide();
			}
		}
	}

	private void showLogo(HistoryItem logo) {
		// The logo is shown from text only when history is true. Otherwise any pending image load
		// on the view is cancelled first, so a late download cannot replace the default icon.
		if (logo != null && logo.history) {
			ImageLoader.getInstance().displayImage(logo.text, mLogoView);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(mLogoView);
			mLogoView.setImageResource(R.drawable.app_launcher_icon);
		}
	}

	private void showTopArticles(ArrayList list) {
		// A new adapter each time: HomeTopVpAdapter keeps its pages for good.
		mTopPager.setAdapter(new HomeTopVpAdapter(mContext, list));
	}

	private void showFunctions(ArrayList list) {
		mFunctionPager.setAdapter(new HomeFunVpAdapter(mContext, list));
		showFunctionPage(0);
	}

	private void showFunctionPage(int page) {
		// The page count comes from the adapter most recently set, so showFunctions must set it
		// before calling this.
		int pages = mFunctionPager.getAdapter().getCount();
		// The text is empty for one page or none. With 12 links on the second page, the string
		// gets page + 1 = 2 and pages = 3.
		mFunctionIndicator.setText(pages > 1 ? getString(R.string.home_func_page, page + 1, pages) : "");
	}

	private void showCalendar(SearchRequest calendar) {
		// A year of 0 hides the block while keeping its space, and the texts below are still
		// filled in.
		mCalendarLy.setVisibility(calendar.year == 0 ? View.INVISIBLE : View.VISIBLE);
		((TextView) mView.findViewById(R.id.home_calender_msg_year)).setText(
				getString(R.string.home_calendar_date, calendar.year, calendar.month, calendar.day));
		((TextView) mView.findViewById(R.id.home_calender_msg_week)).setText(calendar.week);
		((TextView) mView.findViewById(R.id.home_calender_msg_cur_week)).setText(calendar.message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_school_sel_ly:
			// Started through the activity, whose onActivityResult clears Session.node.
			Bundle bundle = new Bundle();
			bundle.putInt(SelSchoolActivity.EXTRA_ENTRY_MODE, SelSchoolActivity.ENTRY_MODE_FORM_HOME);
			ActivityStarter.startActivityForResult(getActivity(), SelSchoolActivity.class, bundle, REQUEST_SEL_SCHOOL);
			break;
		case R.id.home_school_search_ly:
			ActivityStarter.startActivity(mContext, SearchActivity.class);
			break;
		case R.id.home_calender_btn:
			if (Session.node != null && Session.node.query.year != 0) {
				ActivityStarter.startActivity(mContext, CalendarActivity.class);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRetryCb(Object reqArg) {
		// A retry is a whole new load of all four requests, not only the ones that failed.
		reqHomeData();
	}
}

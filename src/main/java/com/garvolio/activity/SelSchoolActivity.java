/*
 * Loads a list of cities and their schools, lets the user tick one school (or a city that has no
 * schools), and passes that choice on. reqData shows the loading view and asks CampusInfoRequest
 * for data, with mGetSchoolReqHandler as the handler passed to it; that handler sends the raw body
 * back to be parsed, then builds the adapter from the parsed list. The group and child click
 * listeners share mGroupPosition and mChildPosition as the previous selection, clear its mark and
 * set mCityId and mSchoolId. The next button stores the choice in Session, then either opens
 * SelCollegeActivity or saves to preferences and finishes, depending on the entry mode read from
 * the intent.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.common.ActivityCloser;
import com.garvolio.common.LoadingView;
import com.garvolio.common.RetryCallback;
import com.garvolio.common.Session;
import com.garvolio.common.TitleBar;
import com.utils.ActivityStarter;
import com.utils.CrashHandler;
import com.utils.FileUtils;
import com.utils.MuaApplication;
import com.utils.PrefsHelper;
import com.utils.StringUtils;
import com.vi.api.CampusInfoRequest;
import com.vi.adapter.SelSchoolListAdapter;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;
import com.vi.node.ItemGroup;
import com.vi.node.StatusItem;

import java.util.ArrayList;

// 选择校区
public class SelSchoolActivity extends Activity implements View.OnClickListener, RetryCallback {

	private ExpandableListView mListView;
	SelSchoolListAdapter mAdapter;

	LoadingView mGettingAnim;
	/**
	 * Raw list of ItemGroup that both click listeners index by position; it is replaced with each
	 * parsed result and stays null until the first one arrives.
	 */
	ArrayList cityArray;

	private Context mContext;
	private PrefsHelper mPreferencesUtil;
	private Session mGlobalData;

	CampusInfoRequest mItfGetSchool;
	/**
	 * Position of the previous selection, so a new click can clear its mark; both start at 0, so
	 * the first click compares against group 0 and child 0.
	 */
	int mGroupPosition;
	int mChildPosition;

	TextView mCurSelSchool;
	String mSchoolName;
	/**
	 * A value of -1 means nothing is chosen, and onClick refuses to continue while mSchoolId is
	 * -1.
	 */
	int mSchoolId = -1;
	int mCityId = -1;
	
	/**
	 * Intent extra key read in onCreate; callers put one of the three modes below, and a missing
	 * extra counts as startup mode.
	 */
	public static final String EXTRA_ENTRY_MODE = "entryMode";
	public static final int ENTRY_MODE_FORM_STARTUP = 0;
	public static final int ENTRY_MODE_FORM_HOME = 1;
	public static final int ENTRY_MODE_FORM_MINEINFO = 2;
	private int mEntryMode = ENTRY_MODE_FORM_STARTUP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate so that crashes during the rest of setup are covered
		// too.
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selschool);
		MuaApplication.addActivity(this);
		mContext = this;
		mGroupPosition = 0;
		mChildPosition = 0;
		mPreferencesUtil = PrefsHelper.getInstance(mContext);
		
		Intent intent = getIntent();
		mEntryMode = intent.getIntExtra(EXTRA_ENTRY_MODE, ENTRY_MODE_FORM_STARTUP);
		mGlobalData = Session.getInstance();
		/* Init Activity Views */
		initViews();
		// Must come after initViews, because reqData calls mGettingAnim, which initViews creates
		// and binds.
		reqData();
	}

	public void initViews() {
		mGettingAnim = new LoadingView();
		TitleBar.initTitleBar(this, this.getString(R.string.str_sel_school_name));
		// The activity is passed as the retry callback, so the loading view's retry leads to
		// onRetryCb and a new request.
		mGettingAnim.bind(this, this, R.id.detail_loading_lay);
		mCurSelSchool = (TextView) findViewById(R.id.cur_school_text);
		mListView = (ExpandableListView) findViewById(R.id.sch_exp_list);
		// Removes the built-in expand arrow; the adapter's own group icons show the state instead.
		mListView.setGroupIndicator(null);
		
		
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

					// Both ids are cleared first, so any branch below that does not set them
					// leaves nothing chosen until a school is tapped.
					mCityId = -1;
					mSchoolId = -1;
					ImageView changeimageView = mAdapter.getGroupIconViewByIndex(groupPosition);
					ItemGroup group = (ItemGroup) cityArray.get(groupPosition);

					ImageView recordImageView = mAdapter.getGroupIconViewByIndex(mGroupPosition);
					ItemGroup groupPre = (ItemGroup) cityArray.get(mGroupPosition);

					// The same group is tapped again: a city without schools stays ticked as a
					// radio choice, while a city with schools only flips its expand mark.
					if ((mGroupPosition == groupPosition)) {
						if (groupPre.children.size() == 0) {
							groupPre.selected = true;
							recordImageView.setBackgroundResource(R.drawable.radiobox_check);
						} else {
							groupPre.selected = !groupPre.selected;
							if (groupPre.selected)
								recordImageView.setBackgroundResource(R.drawable.remind_check);
							else
								recordImageView.setBackgroundResource(R.drawable.remind_empty);
						}
						// For a city chosen directly, its group position serves as both city id
						// and school id; a city with schools keeps the school ticked in it.
						mCityId = groupPre.position;
						// If the remembered child's success flag is false, mSchoolId stays -1 and
						// the next button will ask for a choice.
						if (groupPre.children.size() == 0)
							mSchoolId = groupPre.position;
						else if (((StatusItem) groupPre.children.get(mChildPosition)).success)
							mSchoolId = ((StatusItem) groupPre.children.get(mChildPosition)).code;
					} else {
						// A different city with no schools becomes the choice; the previous city's
						// radio or the previous school's tick is cleared before mGroupPosition
						// moves to it.
						if (group.children.size() == 0) {
							group.selected = true;
							changeimageView.setBackgroundResource(R.drawable.radiobox_check);
							if (groupPre.children.size() == 0) {
								groupPre.selected = false;
								FileUtils.clearView(recordImageView);
							} else {
								StatusItem pChild = (StatusItem) groupPre.children.get(mChildPosition);
								ImageView recordPreImage = mAdapter.getChildIconViewByIndex(mGroupPosition, mChildPosition);
								if (pChild != null)
									pChild.success = false;
								if (recordPreImage != null)
									recordPreImage.setVisibility(View.INVISIBLE);
							}
							mGroupPosition = groupPosition;
							mCityId = group.position;
							mSchoolId = group.position;
				
						} else {
							// A different city with schools only toggles its expand icon and
							// clears the old school tick; mGroupPosition is not moved, so a child
							// must be tapped to make a choice.
							group.selected = !group.selected;
							if (group.selected) 
								changeimageView.setBackgroundResource(R.drawable.remind_check);
							else
								changeimageView.setBackgroundResource(R.drawable.remind_empty);
			
							if (groupPre.children.size() != 0) {
								StatusItem pChild = (StatusItem) groupPre.children.get(mChildPosition);
								ImageView recordPreImage = mAdapter.getChildIconViewByIndex(mGroupPosition, mChildPosition);
								if (pChild != null) 
									pChild.success = false;
								if (recordPreImage != null)
									recordPreImage.setVisibility(View.INVISIBLE);
							}
						}
					}
					// Returning false lets ExpandableListView expand or collapse the group as
					// usual after this bookkeeping.
					return false;
			}
		});

		// Clears the previous choice (a city radio or a school tick), records the new positions,
		// ticks the tapped school and sets the city id, school id and name from it.
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				StatusItem node = null;
				mCityId = -1;
				mSchoolId = -1;
				ItemGroup groupPre = (ItemGroup) cityArray.get(mGroupPosition);
				ItemGroup group = (ItemGroup) cityArray.get(groupPosition);

				ImageView recordImageGroupView = mAdapter.getGroupIconViewByIndex(mGroupPosition);
				// Read before the positions are overwritten, so this is the old child's icon; it
				// may be null, which is checked below.
				ImageView recordImageChildView = mAdapter.getChildIconViewByIndex(mGroupPosition, mChildPosition);

				if (groupPre.children.size() == 0) {
					groupPre.selected = false;
					FileUtils.clearView(recordImageGroupView);
				} else {
					StatusItem pChild = (StatusItem) groupPre.children.get(mChildPosition);
					if (pChild != null)
						pChild.success = false;
				}
				
				if (recordImageChildView != null)
					recordImageChildView.setVisibility(View.INVISIBLE);

				mGroupPosition = groupPosition;
				mChildPosition = childPosition;
				if (group != null) {
					node = (StatusItem) group.children.get(childPosition);
					if (node != null)
						node.success = true;
				}

				// Fetched after the positions are updated, so this is the icon of the newly tapped
				// child.
				ImageView recordCurImage = mAdapter.getChildIconViewByIndex(mGroupPosition, mChildPosition);
				if (recordCurImage != null)
					recordCurImage.setVisibility(View.VISIBLE);
				if ((group != null) && (node != null)) {
					mCityId = group.position;
					mSchoolId = node.code;
					mSchoolName = node.message;
					// mSchoolName is stored even when blank, but the on-screen label only changes
					// for a non-blank name.
					if (!StringUtils.isBlank(node.message)) {
						mCurSelSchool.setText(node.message);
					}
				}
				return false;
			}
		});

		Button nextStepBtn = (Button) findViewById(R.id.next_step_btn);
		nextStepBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new closer is built and registered every time the activity resumes, not only once.
		ActivityCloser ac = new ActivityCloser(this, this);
		ac.register();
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next_step_btn:
			if (-1 == mSchoolId) {
				CustomToast.show(mContext, getString(R.string.str_initialize_choose_campus), Toast.LENGTH_SHORT);
				return;
			}
			// The chosen name and id are written to Session before the branch, so every entry mode
			// records them.
			mGlobalData.setUserId(mSchoolName);
			mGlobalData.setState(mSchoolId);
			// Startup and mine-info both continue to SelCollegeActivity and pass their own mode
			// on, so that screen gets the same entry mode.
			if (ENTRY_MODE_FORM_STARTUP == mEntryMode) {
				Bundle bundle = new Bundle();
				bundle.putInt(EXTRA_ENTRY_MODE, ENTRY_MODE_FORM_STARTUP);
				ActivityStarter.startActivityWithExtras(mContext, SelCollegeActivity.class, bundle);
			}
			else if (ENTRY_MODE_FORM_MINEINFO == mEntryMode) {
				Bundle bundle = new Bundle();
				bundle.putInt(EXTRA_ENTRY_MODE, ENTRY_MODE_FORM_MINEINFO);
				ActivityStarter.startActivityWithExtras(mContext, SelCollegeActivity.class, bundle);
			}
			else if (ENTRY_MODE_FORM_HOME == mEntryMode) {
				// From home, the choice is saved under "disSchool" and "disSchoolId" and this
				// screen closes with RESULT_CANCELED instead of moving on.
				mPreferencesUtil.putString("disSchool", mSchoolName);
				mGlobalData.setPasswd(mSchoolName);
				mPreferencesUtil.putInt("disSchoolId", mSchoolId);
				mGlobalData.setTimeout(mSchoolId);
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onRetryCb(Object obj) {
		reqData();
	}

	private void reqData() {
		mGettingAnim.showLoading();
		// Created once with the handler below and reused by each retry.
		if (null == mItfGetSchool) {
			mItfGetSchool = new CampusInfoRequest(mContext, mGetSchoolReqHandler);
		}
		mItfGetSchool.loadCampusInfo();
	}

	/**
	 * Only dismisses the wait dialog; it has no message cases.
	 */
	public Handler mSubmitReqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomDialog.cancelWait();
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	public Handler mGetSchoolReqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomDialog.cancelWait();
			switch (msg.what) {
			// Two-step flow: the raw body goes back to the request object to be parsed, and the
			// parsed list arrives later as PARSER_SEC.
			case EventType.HTTP_SEC: { // response body received, parse it
				String body = (String) msg.obj;
				mItfGetSchool.fetchCampusInfo(body);
			}
				break;
			case EventType.PARSER_SEC: // parsed city list
				cityArray = (ArrayList) msg.obj;
				mGettingAnim.hide();
				setListViewData();
				break;
			// HTTP errors, redirects and parse errors all end the same way: the spinner is hidden
			// and the retry view is shown.
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR: // request failed
				mGettingAnim.hide();
				mGettingAnim.showRetry();
				break;
			}
		}
	};

	/**
	 * Builds a fresh adapter from the current cityArray each time; the old one is simply dropped.
	 */
	final void setListViewData() {
		if (null != mAdapter) {
			mAdapter = null;
		}
		mAdapter = new SelSchoolListAdapter(mContext, cityArray);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Message codes for mHandler, whose END case rebuilds the list from whatever cityArray
	 * currently holds.
	 */
	private final int MSG_TYPE_GETDATA_START = 1051;
	private final int MSG_TYPE_GETDATA_ERR = 1052;
	private final int MSG_TYPE_GETDATA_END = 1053;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_GETDATA_START:
				mGettingAnim.showLoading();
				break;
			case MSG_TYPE_GETDATA_ERR:
				mGettingAnim.hide();
				mGettingAnim.showRetry();
				break;
			case MSG_TYPE_GETDATA_END:
				mGettingAnim.hide();
				setListViewData();
				break;
			}
		}
	};
	
}

/*
 * Shows the user's bag as three swipeable pages (waiting, downloading, downloaded) under a row of
 * three tab labels whose titles carry live counts. onCreate reads the starting tab from the intent
 * and builds the pager and labels. Both a label tap and a swipe end in moveTitleLabel, which
 * restyles the labels and scrolls the label strip. The counts come from three places: the
 * session's primary node for waiting, the database for downloading, and a file count of the
 * download directory for downloaded. Counts refresh when fragments call onSetTabCnt, and on local
 * broadcasts received between onResume and onPause; onPause also clears the session's primary
 * node.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.garvolio.common.Session;
import com.garvolio.common.TitleBar;
import com.garvolio.download.DownloadLauncher;
import com.utils.FileUtils;
import com.utils.Logger;
import com.utils.MuaApplication;
import com.utils.views.NewsTitleTextView;
import com.vi.adapter.MinebagVpAdapter;
import com.vi.database.DataAccess;
import com.vi.fragment.FragmentBagDlOver;
import com.vi.fragment.FragmentBagDling;
import com.vi.fragment.FragmentBagWaitdl;
import com.vi.fragment.FragmentOnCallback;

import java.util.ArrayList;

/**
 * 我的背包（已下载、正在下载、待下载）
 * 
 */
public class MinebagActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, OnClickListener, FragmentOnCallback {

    /**
     * Intent extra key for the tab index to open first; when it is absent, tab 0 (waiting) is
     * used.
     */
    public static final String EXTRAS_ENDTY_CURTAB = "entryCurtab";

    private ViewPager mViewPager;

    private NewsTitleTextView mWaitdlTextView;
    private NewsTitleTextView mDdlingTextView;
    private NewsTitleTextView mDloverTextView;
    private MinebagVpAdapter mAdapter;

    private Context mContext;
    private ViewGroup mViewGroup;
    /**
     * Index selected before the latest page change, starting at 0; moveTitleLabel compares it with
     * the new position to choose the scroll rule.
     */
    private int mPreSelectItem;
    /**
     * Non-null only while registered, that is between regBroadcast in onResume and unregBroadcast
     * in onPause.
     */
    private BroadcastReceiver receiver;
    private int mCurtabIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; once content is set, Android
        // rejects the request with an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_minebag);
        mContext = this;
        MuaApplication.addActivity(this);

        // Read before initViews because addViewPagerView uses it as the starting page.
        mCurtabIndex = getIntent().getIntExtra(EXTRAS_ENDTY_CURTAB, 0);
        initViews();
    }

    private void initViews() {
        TitleBar.initTitleBar(this, getString(R.string.mine_mybag));
        mViewPager = (ViewPager) findViewById(R.id.fragment_viewpager);
        mViewGroup = (ViewGroup) findViewById(R.id.fragment_scroll_group);
        addViewPagerView();
    }

    @SuppressLint("NewApi")
    private void addViewPagerView() {

        // The order here fixes the page indexes 0, 1 and 2. onClick maps a tapped child's index in
        // mViewGroup to the page of the same index, so the labels must sit in the group in this
        // same order.
        ArrayList list = new ArrayList();
        list.add(new FragmentBagWaitdl());
        list.add(new FragmentBagDling());
        list.add(new FragmentBagDlOver());

        mWaitdlTextView = (NewsTitleTextView) findViewById(R.id.tab_newstitle_textview);
        mDdlingTextView = (NewsTitleTextView) findViewById(R.id.tab_newstitle_textview1);
        mDloverTextView = (NewsTitleTextView) findViewById(R.id.tab_newstitle_textview2);

        mWaitdlTextView.setOnClickListener(this);
        mDdlingTextView.setOnClickListener(this);
        mDloverTextView.setOnClickListener(this);

        // The initial look marks the waiting label as selected (selected colour plus
        // setIsHorizontaline(true)) and the other two as unselected with a vertical line;
        // moveTitleLabel rewrites colour and setIsHorizontaline on every page change.
        mWaitdlTextView.setTextColor(mContext.getResources()
                .getColor(R.color.text_title_yes_bg_color));
        mWaitdlTextView.setIsHorizontaline(true);
        mWaitdlTextView.setHorizontalineColor(mContext.getResources().getColor(R.color.orange_bg));
        mDdlingTextView.setTextColor(mContext.getResources().getColor(R.color.text_title_no_bg_color));
        mDdlingTextView.setIsVerticalLine(true);
        mDdlingTextView.setIsHorizontaline(false);
        mDdlingTextView.setHorizontalineColor(mContext.getResources().getColor(R.color.orange_bg));
        mDdlingTextView.setVerticalLineColor(mContext.getResources()
                .getColor(R.color.vline_text_bg_color));
        mDloverTextView.setTextColor(mContext.getResources()
                .getColor(R.color.text_title_no_bg_color));
        mDloverTextView.setIsVerticalLine(true);
        mDloverTextView.setIsHorizontaline(false);
        mDloverTextView.setHorizontalineColor(mContext.getResources().getColor(R.color.orange_bg));
        mDloverTextView.setVerticalLineColor(mContext.getResources().getColor(
                R.color.vline_text_bg_color));
        // Each label gets a third of the display width by integer division. For example, 1080 px
        // gives 360 per label; for 1081 px the three labels total 1080 and leave one pixel over.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        mWaitdlTextView.setWidth(width / 3);
        mDdlingTextView.setWidth(width / 3);
        mDloverTextView.setWidth(width / 3);

        mAdapter = new MinebagVpAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Only the downloading and downloaded counts are set at startup. The waiting count is
        // filled by onSetTabCnt(0), because it reads the session's primary node.
        setDlCnt();
        setDloverCnt();
        // Runs after the page-change listener is attached, so a page change here reaches
        // moveTitleLabel.
        mViewPager.setCurrentItem(mCurtabIndex);
    }
    
    /**
     * Counts the items of the session's primary node. onPause sets that node to null, so this
     * relies on the node having been set again before it runs.
     */
    private void setWaitCnt() {
        Session session = Session.getInstance();
        int cnt = session.primaryNode.items.size();
        mWaitdlTextView.setText(getString(R.string.nav_desc_waitdl) + "("
				+ String.valueOf(cnt) + ")");
    }

    /**
     * The downloading count comes from DataAccess.getDownloadCount. It runs at startup, from
     * onSetTabCnt(1) and on the download broadcasts.
     */
    final void setDlCnt() {
        DataAccess db = DataAccess.getInstance();
        int count = db.getDownloadCount();
        mDdlingTextView.setText(getString(R.string.nav_desc_downloading) + "("
                + String.valueOf(count) + ")");
    }

    /**
     * The downloaded count is the number FileUtils.countFiles returns for the download directory.
     * It is refreshed by onSetTabCnt(2), UI_DOWNLOAD_SEC_NFY and UI_SEC_DEL_FILE_NFY.
     */
    final void setDloverCnt() {
        int files = FileUtils.countFiles(DownloadLauncher.getDownloadDir());
        mDloverTextView.setText(getString(R.string.nav_desc_downloaded) + "("
                + String.valueOf(files) + ")");
    }

    @Override
    public void onClick(View v) {
        // The page index is the tapped label's position among mViewGroup's children; a view not in
        // the group selects nothing. setCurrentItem then leads to onPageSelected, which restyles
        // the labels.
        for (int i = 0; i < mViewGroup.getChildCount(); i++) {
            if (mViewGroup.getChildAt(i) == v) {
                mViewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int value) {
        // Swipes and label taps both end here, so label styling and strip scrolling live in one
        // place.
        moveTitleLabel(value);
    }

    /**
     * Restyles the labels and scrolls the HorizontalScrollView that holds mViewGroup. One pass
     * over the children sums the widths left of the selected label (childLeftWidth) and all widths
     * (allChildWidth). The scroll target centres the selected label: on a 1080 px display with 360
     * px labels, position 2 gives 720 - (1080 - 360) / 2 = 360.
     */
    @SuppressLint("NewApi")
    private void moveTitleLabel(int position) {
        int childLeftWidth = 0;
        int allChildWidth = 0;

        NewsTitleTextView newsTitleTextView;

        int preChildWidth = 0;
        // Re-measures the group and sets its layout params to its measured width, full height and
        // vertical centring, so the child widths read below are current.
        mViewGroup.measure(mViewGroup.getMeasuredWidth(), ViewGroup.LayoutParams.FILL_PARENT);
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
                mViewGroup.getMeasuredWidth(), ViewGroup.LayoutParams.FILL_PARENT);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        mViewGroup.setLayoutParams(linearParams);
        for (int i = 0; i < mViewGroup.getChildCount(); i++) {
            newsTitleTextView = (NewsTitleTextView) mViewGroup.getChildAt(i);
            int width = newsTitleTextView.getMeasuredWidth();
            if (i < position)
                childLeftWidth += width;
            allChildWidth += width;
            if (position != i) {
                newsTitleTextView.setTextColor(mContext.getResources().getColor(
                        R.color.text_title_no_bg_color));
                newsTitleTextView.setIsHorizontaline(false);
            } else {
                newsTitleTextView.setTextColor(mContext.getResources().getColor(
                        R.color.text_title_yes_bg_color));
                newsTitleTextView.setIsHorizontaline(true);
            }
        }
        int childCurWidth = mViewGroup.getChildAt(position).getMeasuredWidth();
        // preChildWidth is the left neighbour's width, and it is counted only for middle
        // positions; with three labels that means position 1 alone.
        if (position > 0 && position != mViewGroup.getChildCount() - 1) {
            preChildWidth = mViewGroup.getChildAt(position - 1).getMeasuredWidth();
        }
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int mScrollX = childLeftWidth - (width - childCurWidth) / 2;

        // When moving right, it scrolls once childLeftWidth + childCurWidth + preChildWidth
        // reaches half the display. Otherwise, it scrolls once the width from the selected label
        // to the strip's end reaches half. Example: 1080 px display with 360 px labels, moving 0
        // to 1 gives 360 + 360 + 360 = 1080 >= 540, and mScrollX = 360 - 720 / 2 = 0.
        if (mPreSelectItem < position) {
            if (((childLeftWidth + childCurWidth + preChildWidth) >= (width / 2))) {
                /*
                 * 左滑动
                 */
                HorizontalScrollView hScrollView = (HorizontalScrollView) mViewGroup.getParent();
                // HorizontalScrollView clamps scroll positions to its content, so a negative
                // mScrollX near the first label ends up at 0.
                hScrollView.setScrollX(mScrollX);

            }
        } else {
            if ((allChildWidth - childLeftWidth) >= (width / 2)) {
                /*
                 * 右滑动
                 */
                HorizontalScrollView hScrollView = (HorizontalScrollView) mViewGroup.getParent();
                hScrollView.setScrollX(mScrollX);
            }
        }
        // Kept for the direction check on the next page change.
        mPreSelectItem = position;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts are received only while the activity is resumed; counts that change while it
        // is paused show up through later events or onSetTabCnt.
        regBroadcast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause. setWaitCnt reads this node, so the node must be set again before
        // that method runs.
        Session.getInstance().primaryNode = null;
        unregBroadcast();
    }

    private void unregBroadcast() {
        if (receiver != null) {
            // Uses the application-wide LocalBroadcastManager, the same one regBroadcast registers
            // with. The null check makes a second call harmless, and clearing the field lets the
            // next onResume register a fresh receiver.
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MuaApplication.getInstance());
            manager.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Creates a new receiver on each call. Because onResume and onPause alternate, at most one
     * receiver is registered at a time.
     */
    private void regBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("UI_DOWNLOAD_SEC_NFY");
        filter.addAction("UI_DOWNLOAD_SEC_ADD_NFY");
        filter.addAction("UI_DOWNLOAD_SEC_DEL_NFY");
        filter.addAction("UI_SEC_DEL_FILE_NFY");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // LocalBroadcastManager delivers on the main thread, so the count setters may
                // touch the labels directly. UI_DOWNLOAD_SEC_NFY refreshes two counts; each other
                // action refreshes only the count it affects.
                String action = intent.getAction();
                if ("UI_DOWNLOAD_SEC_NFY".equals(action)) {
                    Logger.log("mua", "UI_DOWNLOAD_SEC_NFY");
                    setDlCnt();
                    setDloverCnt();                                
                } else if ("UI_DOWNLOAD_SEC_ADD_NFY".equals(action)) {
                	Logger.log("mua", "UI_DOWNLOAD_SEC_ADD_NFY");
                    setDlCnt();
                } else if ("UI_DOWNLOAD_SEC_DEL_NFY".equals(action)) {
                	Logger.log("mua", "UI_DOWNLOAD_SEC_DEL_NFY");
                    setDlCnt();                    
                } else if ("UI_SEC_DEL_FILE_NFY".equals(action)) {
                	Logger.log("mua", "UI_SEC_DEL_FILE_NFY");
                	setDloverCnt();
                }
            }
        };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MuaApplication.getInstance());
        manager.registerReceiver(receiver, filter);
    }

    @Override
    public void onSetTabCnt(int index) {
        switch (index) {
        case 0:
            setWaitCnt();
            break;
        case 1:
            setDlCnt();
            break;
        case 2:
            setDloverCnt();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so MuaApplication's activity list drops this
        // activity.
        MuaApplication.removeActivity(this);
    }
}

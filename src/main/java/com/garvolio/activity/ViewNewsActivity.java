/*
 * Shows a news item in a WebView and, in a panel that swaps with it, the item's like and stamp
 * counts and a paged comment list, along with collect, share, write-comment and praise actions.
 * Every server call goes through an API object built on first use and bound to one Handler. In
 * those handlers, HTTP_SEC hands the raw response to that object's parse method, most of which
 * fill the shared mCommenNode, and PARSER_SEC then acts on the result. Loading the list is a
 * chain: the like-count request runs first and, unless a praise started it, its success calls
 * reqCommentList. mNeedUpdateStatus records whether the panel is open and so whether results
 * redraw it, and mReqInitListFlag carries a posted comment from onActivityResult to a reload in
 * onResume.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvolio.common.LoadingView;
import com.garvolio.common.RetryCallback;
import com.garvolio.common.TitleBar;
import com.utils.ActivityStarter;
import com.utils.CrashHandler;
import com.utils.FileUtils;
import com.utils.MuaApplication;
import com.utils.StringUtils;
import com.vi.adapter.CommentListAdapter;
import com.vi.api.CollectionApi;
import com.vi.api.DeleteCollectionApi;
import com.vi.api.InformationCollectionRequest;
import com.vi.api.InformationCommentCountRequest;
import com.vi.api.InformationCommentRequest;
import com.vi.api.InformationLikeRequest;
import com.vi.api.LikeInformationApi;
import com.vi.api.ReadingCounterApi;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;
import com.vi.node.DeleteCollectionResult;

/**
 * Serves as the click listener for every control wired in initViews and as the retry callback of
 * the LoadingView bound there.
 */
public class ViewNewsActivity extends Activity implements View.OnClickListener, RetryCallback {
    /**
     * Intent extra keys read in onCreate. EXTRA_NEWTYPE_SUB is read as an int that defaults to 0,
     * and the others are read as strings.
     */
    public static String EXTRA_TITLE = "title";
    public static String EXTRA_LINKURL = "linkUrl";
    public static String EXTRA_SHAREURL = "shareUrl";
    public static String EXTRA_NEWID = "newId";
    public static String EXTRA_NEWTYPE = "newType";
    public static String EXTRA_NEWTYPE_SUB = "newTypeSub";
    /**
     * Request code used when starting WriteCommentActivity and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_FORM_WRITECOMMENT = 1;
    /**
     * Built once in initViews over mCommenNode.comments and only notified, never rebuilt.
     */
    private CommentListAdapter mAdapter;
    private ImageView mCollectBtn;
    private TextView mCommentEmptyText;
    private RelativeLayout mContentLy;
    private FrameLayout mListViewLy;
    private TextView mPraiseCnt;
    private TextView mStampCnt;
    private WebView mWebView;
    PullToRefreshListView mCommentListView;
    /**
     * Each API object below is created on first use and kept, so every later call reuses the same
     * object and handler.
     */
    CollectionApi mItfAddCollection;
    InformationCommentRequest mItfGetCommentList;
    InformationLikeRequest mItfGetCommentPraiseCnt;
    DeleteCollectionApi mItfDelCollection;
    LikeInformationApi mItfSubmintPriaseInfo;
    InformationCommentCountRequest mItfGetCommentCnt;
    InformationCollectionRequest mItfGetCommentHasPraise;
    RelativeLayout mCommentLy;
    TextView mCommentTextView;
    /**
     * Single model for this item. It is filled from the intent and then by most parse calls. The
     * adapter holds its comments list, so the node must not be replaced after initViews.
     */
    DeleteCollectionResult mCommenNode;
    /**
     * True until the first pull-from-end refresh, which only closes the indicator instead of
     * loading a page.
     */
    boolean mFirstGet;
    ReadingCounterApi mItfSubmitHasReadNews;
    Context mContext;

    LoadingView mGettingAnim;
    /**
     * Message codes for mHandler, posted only from the pull listener in initViews.
     */
    private static final int MSG_TYPE_GETDATA_START = 1051;
    private static final int MSG_TYPE_GETDATA_START_FIRST = 1052;
	/**
	 * Sub-type taken from EXTRA_NEWTYPE_SUB and used only for the read counter.
	 */
	private int mNewType = 0;
    public Handler mHandler;

    public ViewNewsActivity() {
        // Handles pulls. A normal pull asks for the next page, and the first pull only ends the
        // refresh.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TYPE_GETDATA_START:
                        // hasComment comes from the last parsed comment page. When it is false, the
                        // pull is only ended and a toast is shown, with no request.
                        if (!mCommenNode.hasComment) {
                            mCommentListView.onRefreshComplete();
                            CustomToast.show(mContext, getString(R.string.msg_no_more), Toast.LENGTH_SHORT);
                        } else {
                            reqCommentList();
                        }
                        break;
                    case MSG_TYPE_GETDATA_START_FIRST:
                        mCommentListView.onRefreshComplete();
                        break;
                }
            }
        };
    }

    /**
     * Collect flow: case 2 hands the raw response to addCollectionInBackground, which fills
     * mCommenNode, and then 51 redraws the icon from collected.
     */
    public Handler mReqAddCollectHandler = new Handler() {
        public void handleMessage(Message msg) {
            CustomDialog.cancelWait();
            switch (msg.what) {
                case EventType.HTTP_ERR:
                case EventType.PARSER_ERR:
                case EventType.HTTP_RED:
                    CustomToast.show(mContext, getString(R.string.msg_add_collect_fail), Toast.LENGTH_SHORT);
                    break;
                case EventType.HTTP_SEC:
                    // Parses into mCommenNode. The icon is redrawn only when PARSER_SEC arrives.
                    mItfAddCollection.addCollectionInBackground((String) msg.obj, mCommenNode);
                    break;
                case EventType.PARSER_SEC:
                    CustomToast.show(mContext, getString(R.string.msg_has_collect), Toast.LENGTH_SHORT);
                    updateCollectIcon();
                    break;
            }
        }
    };

    /**
     * Same pattern as the collect handler but for removal: failures toast, HTTP_SEC parses into
     * mCommenNode, and PARSER_SEC toasts and redraws the icon.
     */
    public Handler mReqDelCollectHandler = new Handler() {
        public void handleMessage(Message msg) {
            CustomDialog.cancelWait();
            switch (msg.what) {
                case EventType.HTTP_ERR:
                case EventType.PARSER_ERR:
                case EventType.HTTP_RED:
                    CustomToast.show(mContext, getString(R.string.msg_del_collect_fail), Toast.LENGTH_SHORT);
                    break;
                case EventType.HTTP_SEC:
                    mItfDelCollection.deleteCollectionInBackground((String) msg.obj, mCommenNode);
                    break;
                case EventType.PARSER_SEC:
                    CustomToast.show(mContext, getString(R.string.msg_del_collect), Toast.LENGTH_SHORT);
                    updateCollectIcon();
                    break;
            }
        }
    };

    /**
     * Keeps reqPraiseInfo to one request at a time. It is cleared on every result except HTTP_SEC,
     * which still has a parse step to come.
     */
    boolean mReqGetPraiseInfoRuing = false;
    /**
     * Handles the collection-state request made at start. Failures show nothing and leave the icon
     * as it was.
     */
    public Handler mReqPraiseInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            CustomDialog.cancelWait();
            switch (msg.what) {
                case EventType.HTTP_ERR:
                case EventType.PARSER_ERR:
                case EventType.HTTP_RED:
                    mReqGetPraiseInfoRuing = false;
                    break;
                case EventType.HTTP_SEC:
                    // The result is written into mCommenNode, and updateCollectIcon reads
                    // collected from it on 51.
                    mItfGetCommentHasPraise.loadCollection((String) msg.obj, mCommenNode);
                    break;
                case EventType.PARSER_SEC:
                    mReqGetPraiseInfoRuing = false;
                    updateCollectIcon();
                    break;
            }
        }
    };

    /**
     * Set just before reqPraiseCnt when that call follows a praise or stamp submission. The count
     * handler then shows counts and a toast instead of going on to the comment list.
     */
    boolean mActiReq = false;
    /**
     * Like-count results serve two callers, which mActiReq tells apart.
     */
    public Handler mReqPraiseCntHandler = new Handler() {
        public void handleMessage(Message msg) {
            CustomDialog.cancelWait();
            switch (msg.what) {
                case EventType.HTTP_ERR:
                case EventType.PARSER_ERR:
                case EventType.HTTP_RED:
                    if (mActiReq) {
                        mActiReq = false;
                        CustomToast.show(mContext, getString(R.string.msg_try_again_latter), Toast.LENGTH_SHORT);
                    } else {
                        if (mNeedUpdateStatus) {
                            mGettingAnim.hide();
                            mGettingAnim.showRetry();
                        }
                        // Switches back to the web view and toasts. This runs even when the panel
                        // is closed.
                        getCommentListErrTip();
                    }
                    mReqGetCommentListRuing = false;
                    break;
                case EventType.HTTP_SEC:
                    // Fills likeNumber and unlikeNumber in mCommenNode.
                    mItfGetCommentPraiseCnt.loadLike((String) msg.obj, mCommenNode);
                    break;
                case EventType.PARSER_SEC:
                    if (mActiReq) {
                        mReqGetCommentListRuing = false;
                        mActiReq = false;
                        updatePraiseCnt();
                        CustomToast.show(mContext, getString(R.string.msg_support_good), Toast.LENGTH_SHORT);
                    } else {
                        // Chain load: the counts are now held in mCommenNode but are drawn only
                        // when the list parse finishes with the panel open.
                        reqCommentList();
                    }
                    break;
            }
        }
    };
    /**
     * The next page to request. It restarts at 1 whenever the list is reloaded, and after each
     * page it is set from the server's curPage plus 1, so page 3 leads to 4.
     */
    int mPageNo = 1;
    /**
     * Page size sent with every comment request.
     */
    private final int PAGE_TOTAL = 5;
    /**
     * True from reqPraiseCnt or reqCommentList until the list chain ends. Opening the panel
     * meanwhile only shows the spinner instead of starting another load.
     */
    boolean mReqGetCommentListRuing = false;
    /**
     * True while the comment panel is open. List results draw into the panel only then, and
     * otherwise they stay in mCommenNode for the next opening.
     */
    boolean mNeedUpdateStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CrashHandler.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_news_activity);
        MuaApplication.addActivity(this);
        mContext = this;
        mFirstGet = true;
        mNeedUpdateStatus = false;
        mReqInitListFlag = false;

        // Must exist before initViews, which reads the title and hands the comments list to the
        // adapter.
        mCommenNode = new DeleteCollectionResult();
        mCommenNode.title = getIntent().getStringExtra(EXTRA_TITLE);
        mCommenNode.linkUrl = getIntent().getStringExtra(EXTRA_LINKURL);
        mCommenNode.shareUrl = getIntent().getStringExtra(EXTRA_SHAREURL);
        mCommenNode.infoId = getIntent().getStringExtra(EXTRA_NEWID);
        mCommenNode.infoType = getIntent().getStringExtra(EXTRA_NEWTYPE);
		mNewType= getIntent().getIntExtra(EXTRA_NEWTYPE_SUB, 0);
        initViews();

        // Start-up order: the page load, then the collection state, then the count-and-list chain
        // with mActiReq cleared so it goes on to the first page while the panel is still closed,
        // and finally the read counter.
        getWebData();
        reqPraiseInfo();
        mActiReq = false;
        reqPraiseCnt();
		submitHasReadNewsReq(mNewType);
    }

    public void initViews() {
        mGettingAnim = new LoadingView();
        mGettingAnim.bind(this, this, R.id.main_page_loading_left);
        TitleBar.initTitleBar(this, mCommenNode.title);

        ((RelativeLayout) findViewById(R.id.share_up_ly)).setOnClickListener(this);
        ((Button) findViewById(R.id.share_up_btn)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.share_down_ly)).setOnClickListener(this);
        ((Button) findViewById(R.id.share_down_btn)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.view_comment_ly)).setOnClickListener(this);
        mViewComentBtn = (ImageView) findViewById(R.id.view_comment_btn);
        mViewComentBtn.setOnClickListener(this);
        mCommentLy = (RelativeLayout) findViewById(R.id.view_comment_cnt_ly);
        mCommentLy.setVisibility(View.INVISIBLE);
        mCommentTextView = (TextView) findViewById(R.id.view_comment_cnt);
        mCollectBtn = (ImageView) findViewById(R.id.collect_btn);
        mCollectBtn.setOnClickListener(this);

        mContentLy = (RelativeLayout) findViewById(R.id.content_ly);
        mListViewLy = (FrameLayout) findViewById(R.id.list_ly);

        ((RelativeLayout) findViewById(R.id.view_comment_avatar_ly)).setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.good_good_ly)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.good_stamp_ly)).setOnClickListener(this);

        mPraiseCnt = (TextView) findViewById(R.id.good_good_cnt);
        mStampCnt = (TextView) findViewById(R.id.good_stamp_cnt);

        // The adapter shares mCommenNode.comments, so parsed pages appear after
        // notifyDataSetChanged. The list is cleared in place, never replaced.
        mAdapter = new CommentListAdapter(mContext, mCommenNode.comments);
        // Only pull-from-end is enabled, so every refresh asks for more comments rather than
        // reloading.
        mCommentListView = (PullToRefreshListView) findViewById(R.id.comment_list);
        mCommentListView.setAdapter(mAdapter);
        mCommentListView.setScrollingWhileRefreshingEnabled(true);
        mCommentListView.setMode(Mode.PULL_FROM_END);
        OnRefreshListener<ListView> commentRefresh = new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // The pull's own time, with date and time abbreviated, becomes the indicator's
                // last-updated label.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                Mode currMode = mCommentListView.getCurrentMode();
                if (Mode.PULL_FROM_END == currMode) {
                    // The first call comes from initViews itself, so it only ends the refresh and
                    // clears mFirstGet.
                    if (!mFirstGet) {
                        mHandler.sendEmptyMessage(MSG_TYPE_GETDATA_START);
                    } else {
                        mHandler.sendEmptyMessage(MSG_TYPE_GETDATA_START_FIRST);
                    }
                    mFirstGet = false;
                }
            }
        };
        mCommentListView.setOnRefreshListener(commentRefresh);
        mCommentListView.setRefreshing(false);
        // The served library runs no refresh listener for setRefreshing, so it is run here.
        commentRefresh.onRefresh(mCommentListView);
        mCommentEmptyText = (TextView) findViewById(R.id.empty_list_txt);

        mWebView = (WebView) findViewById(R.id.mua_webview);
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Returning true after loading the URL keeps followed links inside this WebView.
        mWebView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); // 使用当前WebView处理跳转
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner started by getWebData stays until the page reports full progress.
                if (newProgress == 100) {
                    mGettingAnim.hide();
                }
            }
        });
    }

    /**
     * true shows the page and hides the panel, and false does the reverse. INVISIBLE keeps both
     * views laid out.
     */
    private void contentSwitch(boolean webview) {
        if (webview) {
            mWebView.setVisibility(View.VISIBLE);
            mContentLy.setVisibility(View.INVISIBLE);
        } else {
            mWebView.setVisibility(View.INVISIBLE);
            mContentLy.setVisibility(View.VISIBLE);
        }
    }

    private ImageView mViewComentBtn;

    @Override
    public void onClick(View v) {
        // Holds the extras for the share or write-comment screen.
        Bundle btl = null;
        switch (v.getId()) {
        case R.id.collect_btn:
            // collected chooses between adding and removing. The result handler refreshes the
            // icon.
            if (!mCommenNode.collected) {
                reqAddCollect();
            } else
                reqDelCollect();
            break;
        case R.id.view_comment_ly:
        case R.id.view_comment_btn:
        case R.id.view_comment_avatar_ly:
            switchContentLy();
            break;
        case R.id.share_up_ly:
        case R.id.share_up_btn:
            btl = new Bundle();
            btl.putString("title", mCommenNode.title);
            btl.putString("summary", null);
            btl.putString("shareUrl", mCommenNode.shareUrl);
            ActivityStarter.startActivityWithExtras(this, ShareActivity.class, btl);
            break;
        case R.id.share_down_ly:
        case R.id.share_down_btn:
            btl = new Bundle();
            btl.putString(WriteCommentActivity.EXTRA_INFOID, mCommenNode.infoId);
            btl.putString(WriteCommentActivity.EXTRA_INFOTYPE, mCommenNode.infoType);
            // Started for a result so that a posted comment can schedule a list reload.
            ActivityStarter.startActivityForResult(this, WriteCommentActivity.class, btl, REQUEST_CODE_FORM_WRITECOMMENT);
            break;
        case R.id.good_good_ly:
            // 1 submits a praise and 0 a stamp. reqSubmitPraiseInfo picks its wait text from the
            // same value.
            reqSubmitPraiseInfo(1);
            break;
        case R.id.good_stamp_ly:
            reqSubmitPraiseInfo(0);
            break;
        }
    }

    /**
     * Toggles the panel. Closing clears mNeedUpdateStatus so later results stop drawing. Opening
     * sets it and then waits on a running chain, starts the chain from page 1 when no comments are
     * held, or redraws the held comments without any request.
     */
    private void switchContentLy() {
        if (mContentLy.getVisibility() == View.VISIBLE) {
            mNeedUpdateStatus = false;
            contentSwitch(true);
            mGettingAnim.hide();
            mViewComentBtn.setBackgroundResource(R.drawable.view_comment_unpop);
        } else {
            mViewComentBtn.setBackgroundResource(R.drawable.view_comment_popup);
            mNeedUpdateStatus = true;
            contentSwitch(false);
            if (mReqGetCommentListRuing) {
                mGettingAnim.showLoading();
            } else {
                if (mCommenNode.comments.size() == 0) {
                    mGettingAnim.showLoading();
                    mPageNo = 1;
                    reqPraiseCnt();
                } else {
                    refreshList();
                    updatePraiseCnt();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MuaApplication.addActivity(this);
        if (mReqInitListFlag) {
            mNeedUpdateStatus = true;
            mReqInitListFlag = false;
            mPageNo = 1;
            mGettingAnim.showLoading();
            mCommenNode.comments.clear();
            contentSwitch(false);
            reqCommentList();
            reqCommentCnt();
        } else {
            reqCommentCnt();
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
     * Back closes an open panel with the same steps as switchContentLy and is consumed. Any other
     * key, or back while the page shows, gets default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (mContentLy.getVisibility() == View.VISIBLE)) {
            mNeedUpdateStatus = false;
            contentSwitch(true);
            mGettingAnim.hide();
            mViewComentBtn.setBackgroundResource(R.drawable.view_comment_unpop);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onRetryCb(Object param) {
        // Retry repeats whatever was showing: the comment chain, back in its panel, when the panel
        // was open, otherwise the page load.
        if (mNeedUpdateStatus) {
            contentSwitch(false);
            reqPraiseCnt();
        } else {
            getWebData();
        }

    }

    final void updateCollectIcon() {
        // Redrawn through FileUtils before the background is set to match collected.
        FileUtils.clearView(mCollectBtn);
        if (mCommenNode.collected) {
            mCollectBtn.setBackgroundResource(R.drawable.show_collect_selected);
        } else {
            mCollectBtn.setBackgroundResource(R.drawable.show_collect_unselect);
        }
    }

    /**
     * Shows the numbers held in mCommenNode, which are current only after a like-count reply has
     * been parsed.
     */
    final void updatePraiseCnt() {
        mPraiseCnt.setText(String.valueOf(mCommenNode.likeNumber));
        mStampCnt.setText(String.valueOf(mCommenNode.unlikeNumber));
    }

    /**
     * Used on every failure in the list chain. It leaves the page visible even if the panel was
     * open.
     */
    final void getCommentListErrTip() {
        contentSwitch(true);
        CustomToast.show(mContext, getString(R.string.msg_get_comment_list_fail_retry_latter), Toast.LENGTH_SHORT);
    }

    /**
     * The wait dialog is cancelled by the first message mReqAddCollectHandler receives, including
     * HTTP_SEC before parsing.
     */
    private void reqAddCollect() {
        CustomDialog.waitShow(mContext, getString(R.string.msg_request_actv));
        if (mItfAddCollection == null) {
            mItfAddCollection = new CollectionApi(mContext, mReqAddCollectHandler);
        }
        mItfAddCollection.addCollection(mCommenNode.infoId, mCommenNode.infoType);
    }

    private void reqDelCollect() {
        CustomDialog.waitShow(mContext, getString(R.string.msg_request_actv));
        if (mItfDelCollection == null) {
            mItfDelCollection = new DeleteCollectionApi(mContext, mReqDelCollectHandler);
        }
        mItfDelCollection.deleteCollection(mCommenNode.infoId, mCommenNode.infoType);
    }

    /**
     * Always shows the web view. With a blank link nothing loads and no spinner appears.
     */
    private void getWebData() {
        contentSwitch(true);
        if (!StringUtils.isBlank(mCommenNode.linkUrl)) {
            mGettingAnim.showLoading();
            mWebView.loadUrl(mCommenNode.linkUrl);
        }
    }

    /**
     * Requests the collection state, whose reply sets the collect icon. Calls made while one is
     * running are ignored.
     */
    private void reqPraiseInfo() {
        if (!mReqGetPraiseInfoRuing) {
            mReqGetPraiseInfoRuing = true;
            if (mItfGetCommentHasPraise == null) {
                mItfGetCommentHasPraise = new InformationCollectionRequest(mContext, mReqPraiseInfoHandler);
            }
            mItfGetCommentHasPraise.requestCollection(mCommenNode.infoId, mCommenNode.infoType);
        }
    }

    /**
     * First link of the list chain. It marks the chain running and has no guard, so a second call
     * sends a second request.
     */
    final void reqPraiseCnt() {
        mReqGetCommentListRuing = true;
        if (mItfGetCommentPraiseCnt == null) {
            mItfGetCommentPraiseCnt = new InformationLikeRequest(mContext, mReqPraiseCntHandler);
        }
        mItfGetCommentPraiseCnt.requestLike(mCommenNode.infoId, mCommenNode.infoType);
    }

    /**
     * Also called directly from onResume and from pulls, which skip the like-count step.
     */
    final void reqCommentList() {
        mReqGetCommentListRuing = true;
        if (mItfGetCommentList == null) {
            mItfGetCommentList = new InformationCommentRequest(mContext, mReqCommentListHandler);
        }
        // Requests PAGE_TOTAL comments per page. updateTime comes from the previous parse and
        // continues from there.
        mItfGetCommentList.requestComments(mCommenNode.infoId, mCommenNode.infoType, mPageNo, PAGE_TOTAL, mCommenNode.updateTime);
    }

    /**
     * Comment-page results. Success advances mPageNo and, with the panel open, redraws the list
     * and counts. Failure shows retry if the panel is open, and every failure goes through
     * getCommentListErrTip.
     */
    public Handler mReqCommentListHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EventType.HTTP_ERR:
            case EventType.PARSER_ERR:
            case EventType.HTTP_RED:
                if (mNeedUpdateStatus) {
                    mGettingAnim.hide();
                    mGettingAnim.showRetry();
                }
                getCommentListErrTip();
                mReqGetCommentListRuing = false;
                break;
            case EventType.HTTP_SEC:
                mItfGetCommentList.loadComments((String) msg.obj, mCommenNode);
                break;
            case EventType.PARSER_SEC:
                mPageNo = mCommenNode.curPage + 1;
                mReqGetCommentListRuing = false;
                if (mNeedUpdateStatus) {
                    mGettingAnim.hide();
                    refreshList();
                    updatePraiseCnt();
                }
                break;
            }
        }
    };

    /**
     * With comments held, the list is shown and the pull indicator ended. With none, or a null
     * list, the empty text replaces the list and the indicator is left as is.
     */
    final void refreshList() {
        if (mCommenNode.comments != null && mCommenNode.comments.size() != 0) {
            mCommentEmptyText.setVisibility(View.INVISIBLE);
            mListViewLy.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            mCommentListView.onRefreshComplete();
        } else {
            mCommentEmptyText.setVisibility(View.VISIBLE);
            mListViewLy.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Praise or stamp submission result. The wait dialog is cancelled here only on failure or code
     * 103. On success it stays up through the like-count refresh, whose handler cancels it.
     */
    public Handler mReqSubmintPriaseInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EventType.HTTP_ERR:
            case EventType.PARSER_ERR:
            case EventType.HTTP_RED:
                CustomDialog.cancelWait();
                CustomToast.show(mContext, getString(R.string.msg_try_again_latter), Toast.LENGTH_SHORT);
                break;
            case EventType.HTTP_SEC:
                mItfSubmintPriaseInfo.requestInBackground((String) msg.obj);
                break;
            case EventType.PARSER_SEC:
                if (mItfSubmintPriaseInfo.parser != null) {
                    // 103: this item has already been praised or stamped
                    if (103 == mItfSubmintPriaseInfo.parser.statusCode) {
                        CustomDialog.cancelWait();
                        CustomToast.show(mContext, getString(R.string.msg_had_good_tip), Toast.LENGTH_SHORT);
                        return;
                    }
                }
                mActiReq = true;
                reqPraiseCnt();
                break;
            }
        }
    };

    /**
     * type 1 shows the praise wait text and any other value the stamp text. The value is sent to
     * addLike unchanged.
     */
    private void reqSubmitPraiseInfo(int type) {
        if (1 == type) {
            CustomDialog.waitShow(mContext, getString(R.string.msg_will_do_good));
        } else {
            CustomDialog.waitShow(mContext, getString(R.string.msg_will_stamp));
        }

        if (mItfSubmintPriaseInfo == null) {
            mItfSubmintPriaseInfo = new LikeInformationApi(mContext, mReqSubmintPriaseInfoHandler);
        }
        mItfSubmintPriaseInfo.addLike(mCommenNode.infoId, type, mCommenNode.infoType);
    }

    /**
     * Comment-count badge. Failure hides it. Success shows msg.arg1 with values above 10 as "10+":
     * 7 shows "7" and 12 shows "10+". A count of 0 or less leaves the badge as it was.
     */
    public Handler mReqGetCommentCntHandler = new Handler() {
        public void handleMessage(Message msg) {
            String cnt = "0";
            switch (msg.what) {
            case EventType.HTTP_ERR:
            case EventType.PARSER_ERR:
            case EventType.HTTP_RED:
                mCommentLy.setVisibility(View.INVISIBLE);
                break;
            case EventType.HTTP_SEC:
                mItfGetCommentCnt.loadCommentCount((String) msg.obj);
                break;
            case EventType.PARSER_SEC:
                cnt = String.valueOf(msg.arg1);
                if (Integer.valueOf(cnt) > 0) {
                    if (Integer.valueOf(cnt) > 10) {
                        cnt = "10+";
                    }
                    mCommentTextView.setText(cnt);
                    mCommentLy.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    };

    /**
     * Called on every onResume, so the badge follows returns from other screens.
     */
    private void reqCommentCnt() {
        if (mItfGetCommentCnt == null) {
            mItfGetCommentCnt = new InformationCommentCountRequest(mContext, mReqGetCommentCntHandler);
        }
        mItfGetCommentCnt.requestCommentCount(mCommenNode.infoId, mCommenNode.infoType);
    }

    /**
     * Set by onActivityResult after a posted comment and consumed by the next onResume.
     */
    private boolean mReqInitListFlag = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_FORM_WRITECOMMENT:
            // Only a submitted comment schedules the reload, which runs in onResume.
            if (resultCode == WriteCommentActivity.RESULT_CODE_OK) {
                mReqInitListFlag = true;
            }
            break;
        }
    }

    /**
     * Read-counter reply. Only HTTP_SEC is handled, passing the response on, and failures are
     * dropped without feedback.
     */
    public Handler mSubmitHasReadNewsHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EventType.HTTP_SEC:
                mItfSubmitHasReadNews.requestInBackground((String) msg.obj);
                break;
            }
        }
    };
	 /**
	  * Reports one reading of this item, sending the sub-type from EXTRA_NEWTYPE_SUB.
	  */
	 private void submitHasReadNewsReq(int type) {
        if (mItfSubmitHasReadNews == null) {
            mItfSubmitHasReadNews = new ReadingCounterApi(mContext, mSubmitHasReadNewsHandler);
        }
        mItfSubmitHasReadNews.updateReadingCounter(mCommenNode.infoId, mCommenNode.infoType, type);
    }
}

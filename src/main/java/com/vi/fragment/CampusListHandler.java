/*
 * Turns the campus-list request results into FragmentNews state on the handler's thread. Errors
 * clear the running flag and offer retry. A received body goes back to the requester for parsing.
 * A parse success sets the next page and redraws. Screen changes happen only while the campus tab
 * (selected 0) is shown.
 */
package com.vi.fragment;

import android.os.Handler;
import android.os.Message;

import com.vi.event.EventType;

class CampusListHandler extends Handler{
	final FragmentNews fragment;
	
	CampusListHandler(FragmentNews _fragment){
		fragment = _fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case EventType.HTTP_ERR:
		case EventType.HTTP_RED:
			if(0 == fragment.mNewsNode.selected){
				fragment.mGettingAnim.hide();
				fragment.mGettingAnim.showRetry();
			}
			fragment.mReqCompusRuning = false;
			break;

		case EventType.PARSER_SEC: //请求资讯数据(校园资讯&协会资讯)已经成功。
			// The page to ask for next is the one after the page just stored: for example, start 3
			// gives page 4.
			fragment.mCompusPageNo = fragment.mNewsNode.left.start+1;
			fragment.mReqCompusRuning = false;
			//当前请求数据保存实体，size为0表示没有内容。直接设置为1
			if( (fragment.mNewsNode.left.results.size() == 0)){
				// An empty result resets both the page counter and start to 1, so the next request
				// asks for the first page again.
				fragment.mCompusPageNo = 1;
				fragment.mNewsNode.left.start = 1;
			}
			//如果当前fragment用户选择的是校园资讯，更新fragment
			if(0 == fragment.mNewsNode.selected){
				//去掉请求界面 
				fragment.mGettingAnim.hide();
				fragment.refreshCompusList();
			}
			break;
		case EventType.HTTP_SEC:
			fragment.mItfGetCampusNewsList.fetchCampusNewsAsync((String)msg.obj, fragment.mNewsNode.left);
			break;
		case EventType.PARSER_ERR:
			if(0 == fragment.mNewsNode.selected){
				fragment.mGettingAnim.hide();
				fragment.mGettingAnim.showRetry();
			}
			fragment.mReqCompusRuning = false;
			break;
		default:
			break;
		}
	}

}

/*
 * Mirrors the campus handler for the college list (right half, selected 1). It clears
 * mReqCollegeRuning on any error or parse result and hands raw bodies to the college requester.
 * After a parse it sets the next page and redraws only while the college tab is shown.
 */
package com.vi.fragment;

import android.os.Handler;
import android.os.Message;

import com.vi.event.EventType;

class CollegeListHandler extends Handler{
	final FragmentNews fragment;
	
	CollegeListHandler(FragmentNews _fragment){
		fragment = _fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case EventType.HTTP_ERR:
		case EventType.HTTP_RED:
			if( 1 == fragment.mNewsNode.selected ){
				fragment.mGettingAnim.hide();
				//获取数据失败，显示重试按钮
				fragment.mGettingAnim.showRetry();
			}
			fragment.mReqCollegeRuning = false;
			break;

		case EventType.PARSER_SEC:
			// For example, stored start 2 makes the next request ask for page 3.
			fragment.mCollegePageNo = fragment.mNewsNode.right.start+1;
			//协会资讯初始值为1(默认第一页)
			if( (fragment.mNewsNode.right.results.size() == 0)){
				fragment.mCollegePageNo = 1;
				fragment.mNewsNode.right.start = 1;
			}
			fragment.mReqCollegeRuning = false;
			//如果当前fragment用户选择的是协会资讯
			if( 1 == fragment.mNewsNode.selected ){
				//请求数据结束，隐藏请求图标
				fragment.mGettingAnim.hide();
				//更新为协会资讯刷新页面
				fragment.refreshCollegeList();
			}
			break;
		case EventType.HTTP_SEC:
			// The raw response string is handed to the college requester, to be parsed into the
			// right list.
			fragment.mItfGetCollegeNewsList.loadCampusNews((String)msg.obj, fragment.mNewsNode.right);
			break;
		case EventType.PARSER_ERR:
			if( 1 == fragment.mNewsNode.selected ){
				fragment.mGettingAnim.hide();
				fragment.mGettingAnim.showRetry();
			}
			fragment.mReqCollegeRuning = false;
			break;
		default:
			break;
		}
	}

}

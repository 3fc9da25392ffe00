/*
 * Static helpers for common dialogs: a single tracked wait dialog that is opened and closed by
 * paired calls, an alert whose button finishes an activity, and a non-cancelable question that
 * runs the caller's listener from one of its buttons.
 */
package com.vi.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomDialog {
    /**
     * Holds at most one wait dialog, shared by all callers, so any call to cancelWait closes
     * whichever one is showing.
     */
    private  static CustomWaitDialog mCustomWaitDialog;

    public static void waitShow(Context context,String content){
        // Closes any earlier wait dialog first; otherwise it would stay on screen with no
        // reference left to close it.
        cancelWait();
        mCustomWaitDialog = new CustomWaitDialog(context,content);
        mCustomWaitDialog.show();
    }
    //数据加载后请执行关闭函数
    public static void cancelWait(){
        if(mCustomWaitDialog != null){
            mCustomWaitDialog.cancel();
            mCustomWaitDialog = null;
        }
    }

    public static void retDialogShow(Context context,String str,final Activity activity){
        new AlertDialog.Builder(context)
                .setTitle(str)
                .setPositiveButton(context.getString(2131230748),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                activity.finish();
                            }
                        }).show();
    }

    public static void askShow(Context context, String confromStr, String naviStr,DialogInterface.OnClickListener onClick){

        // The caller's listener goes on the negative button. The positive button only closes the
        // dialog, and setCancelable(false) stops the back key from dismissing it without a choice.
        new AlertDialog.Builder(context)
                .setTitle(naviStr).setCancelable(false)
                .setNegativeButton(context.getString(2131230748), onClick )
                .setPositiveButton(context.getString(2131230749),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }
}

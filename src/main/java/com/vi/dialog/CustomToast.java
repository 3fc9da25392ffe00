/*
 * Shows a centered toast built from an inflated layout whose tv_toast text view holds the message.
 * The time value goes straight to Toast.setDuration, which takes Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
package com.vi.dialog;

import com.garvolio.R;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {

    public static  void show(Context context,String content, int time){
        LayoutInflater infl = LayoutInflater.from(context);
        View view = infl.inflate(2130903094, null);
        TextView mTextView = (TextView) view.findViewById(R.id.tv_toast);
        mTextView.setText(content);
        Toast mToast = new Toast(context.getApplicationContext());
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(time);
        mToast.setView(view);
        mToast.show();
    }
}

/*
 * Shows a styled two-row dialog and forwards each row tap to a listener taken by position from the
 * caller's list: index 0 for the first row and 1 for the second. Layout is set in onCreate before
 * initViews finds the rows. Each handler runs its listener when present, passing null as the view,
 * and then cancels the dialog. The back key cancels it as well.
 */
package com.vi.dialog;

import com.garvolio.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class RegHasDialog extends Dialog{
    private Context mContext;
    /**
     * Null or short lists are allowed, but each element read must be a View.OnClickListener.
     */
    ArrayList mOnClickListenerArray;
    public RegHasDialog(Context context, ArrayList arrayList) {
        super(context, 2131427471);
        mContext = context;
        mOnClickListenerArray = arrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903101);
        setCancelable(true);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews(){
        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl_reg_reginit);
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnClickListenerArray != null && mOnClickListenerArray.size() > 0){
                    ((View.OnClickListener)mOnClickListenerArray.get(0)).onClick(null);
                }
                cancelDialog();
            }
        });

        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl_reg_goto_login);
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a single listener in the list, this row skips the call and just closes the
                // dialog.
                if(mOnClickListenerArray != null && mOnClickListenerArray.size() >= 2){
                    ((View.OnClickListener)mOnClickListenerArray.get(1)).onClick(null);
                }
                cancelDialog();
            }
        });

    }

    final void cancelDialog(){
        this.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed after cancelling; every other key goes to Dialog's handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                cancel();
                ret = true;
            }
            break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}

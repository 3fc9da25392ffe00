/*
 * Shows a styled dialog with four tappable rows and passes each tap to a caller's click listener,
 * chosen by its position in a list. The constructor stores the list, and onCreate sets the layout
 * before wiring the rows. Each row handler runs its listener if one exists at that index, then
 * cancels the dialog. The back key also cancels the dialog.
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

public class BagOverPressDialog extends Dialog{
    private Context mContext;
    /**
     * Positions 0 to 3 match the four rows in the order they are wired. A null or short list is
     * accepted, but every element that is read must be a View.OnClickListener or the cast throws
     * ClassCastException.
     */
    ArrayList mOnClickListenerArray;
    public BagOverPressDialog(Context context,ArrayList arrayList) {
        super(context, 2131427471);
        mContext = context;
        mOnClickListenerArray = arrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903098);
        setCancelable(true);
        // Must run after setContentView, because the row lookups return null before the layout is
        // set and the setOnClickListener calls that follow would throw.
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews(){
        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl_share_allread);
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size guard lets a shorter list work: with two listeners, the first two rows
                // run them and the other two rows only close the dialog. The listener always
                // receives null instead of the row view, so it must not use its argument.
                if(mOnClickListenerArray != null && mOnClickListenerArray.size() > 0){
                    ((View.OnClickListener)mOnClickListenerArray.get(0)).onClick(null);
                }
                cancelDialog();
            }
        });

        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl_share_friends);
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnClickListenerArray != null && mOnClickListenerArray.size() > 1){
                    ((View.OnClickListener)mOnClickListenerArray.get(1)).onClick(null);
                }
                cancelDialog();
            }
        });

        RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.rl_share_WeChat);
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnClickListenerArray != null && mOnClickListenerArray.size() >= 3){
                    ((View.OnClickListener)mOnClickListenerArray.get(2)).onClick(null);
                }
                cancelDialog();
            }
        });

        RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.rl_share_down);
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnClickListenerArray != null && mOnClickListenerArray.size() >= 4){
                    ((View.OnClickListener)mOnClickListenerArray.get(3)).onClick(null);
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
        // The back key is consumed after cancel(), so Dialog's own back handling never runs; every
        // other key falls through to the superclass.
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

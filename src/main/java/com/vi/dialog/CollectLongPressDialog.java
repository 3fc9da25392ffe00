/*
 * Shows a styled two-row option dialog whose rows pass taps to caller listeners taken from a list
 * by position, index 0 for the first row and 1 for the second. onCreate sets the layout before
 * initViews looks up the rows. Each handler runs its listener, with null as the view, when the
 * list is long enough, then cancels the dialog. The back key cancels it too.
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

public class CollectLongPressDialog extends Dialog{
    private Context mContext;
    /**
     * A null or one-element list is tolerated, but each element that is read must be a
     * View.OnClickListener.
     */
    ArrayList mOnClickListenerArray;
    public CollectLongPressDialog(Context context,ArrayList arrayList) {
        super(context, 2131427471);
        mContext = context;
        mOnClickListenerArray = arrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903099);
        setCancelable(true);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews(){
        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl_cancel_collect);
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnClickListenerArray != null && mOnClickListenerArray.size() > 0){
                    ((View.OnClickListener)mOnClickListenerArray.get(0)).onClick(null);
                }
                cancelDialog();
            }
        });

        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl_edit_classify);
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a one-element list this row runs no listener and only closes the dialog.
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
        // Returning true after cancel() consumes the back key; other keys go to Dialog.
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

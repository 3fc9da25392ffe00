/*
 * Keeps the message from construction until onCreate, which sets the layout and fills in the text.
 * The dialog cannot be cancelled by the user, so the code that shows it must also dismiss it.
 */
package com.vi.dialog;

import com.garvolio.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Modal wait dialog: a spinning image above the given message.
 */
public class CustomWaitDialog extends Dialog {
    private String mContent;

    public CustomWaitDialog(Context context, String content) {
        super(context, 2131427471);
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        setCancelable(false);
        ((TextView) findViewById(R.id.dialog_custom_msg)).setText(mContent);
        ImageView anim = (ImageView) findViewById(R.id.dialog_custom_anim);
        anim.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation));
    }
}

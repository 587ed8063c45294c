/*
 * Shows a borderless dialog with one OK button that only closes it, and whose text comes from
 * setMessage.
 */
package com.belneTra;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

class MessageDialog extends Dialog
{
    /**
     * Copied into the TextView only in onCreate, so setMessage has to run before the first show()
     * to take effect.
     */
    String message = "";
    TextView textView = null;
    Button okButton = null;

    private void onOkClicked(View v)
    {
        MessageDialog.this.dismiss();
    }
    private static void onDismissed(DialogInterface dialog)
    {

    }
    /**
     * Updates only the field: once the dialog has been created, a later call does not change the
     * displayed text.
     */
    public void setMessage(String s)
    {
        message = s;
    }

    public MessageDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.messagebox_layout);
        textView = (TextView)findViewById(R.id.id_msgbox_text);
        textView.setText(message);
        okButton = (Button)findViewById(R.id.id_msgbox_ok);
        okButton.setOnClickListener(v -> onOkClicked(v));
        this.setOnDismissListener(d -> onDismissed(d));
    }
}

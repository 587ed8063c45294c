/*
 * Shows a borderless dialog with the adult_certi layout and two buttons. OK posts message 20030 to
 * MainTabNew's handler and then closes the dialog. Cancel only closes it. The buttons are looked
 * up in onCreate, so both fields stay null until the dialog is first shown.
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

class AdultCertiDialog extends Dialog
{
    Button okButton = null;
    Button cancelButton = null;

    private void onOkClicked(View v)
    {
        MainTabNew.instance.handler.sendEmptyMessage(20030);
        AdultCertiDialog.this.dismiss();
    }

    private void onCancelClicked(View v)
    {
        AdultCertiDialog.this.dismiss();
    }
    private static void onDismissed(DialogInterface dialog)
    {

    }

    public AdultCertiDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.adult_certi_layout);
        okButton = (Button)findViewById(R.id.btnAdultOk);
        cancelButton = (Button)findViewById(R.id.btnAdultCancel);
        okButton.setOnClickListener(v -> onOkClicked(v));
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        this.setOnDismissListener(d -> onDismissed(d));
    }
}

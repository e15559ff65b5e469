/*
 * Shows an informational dialog built from the dialog_cvv_code layout in the PAYMENT_DIALOG style,
 * and closes it when the view with id dismiss is tapped; PaymentDialog opens it from its CVV hint
 * icon.
 */
package com.valneria.app.views.checklist;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valneria.app.R;

public class CvvHintDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PAYMENT_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dialog_cvv_code, container, false);
        // The layout must contain a view with id dismiss, or findViewById returns null and this
        // call throws.
        rootView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}

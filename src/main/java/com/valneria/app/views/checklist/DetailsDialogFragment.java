/*
 * Displays a details panel as a dialog in the PAYMENT_DIALOG style and closes itself when its
 * dismiss button is tapped. It takes no arguments and reports nothing back.
 */
package com.valneria.app.views.checklist;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.valneria.app.R;

public class DetailsDialogFragment extends DialogFragment {

    private ImageButton dismissButton;
    private ViewGroup root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here in onCreate, before the dialog is created, for it to take
        // effect.
        this.setStyle(android.app.DialogFragment.STYLE_NORMAL, R.style.PAYMENT_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = (ViewGroup)inflater.inflate(
                R.layout.fragment_details, container, false);
        dismissButton = (ImageButton) root.findViewById(R.id.checklist_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return root;
    }
}

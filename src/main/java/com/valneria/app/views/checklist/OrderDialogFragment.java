/*
 * Shows a non-cancelable order dialog with three actions. Continue and dismiss each notify the
 * OrderListener given to newInstance and then close the dialog, while the details link opens a
 * DetailsDialogFragment on top of it. The listener is held in a plain field, not in arguments, so
 * the dialog has to be created through newInstance.
 */
package com.valneria.app.views.checklist;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.app.R;

public class OrderDialogFragment extends DialogFragment {
    private ImageButton dismissButton;
    private TextView detailsButton;
    private RelativeLayout continueButton;
    private ViewGroup root;
    private Context context;

    /**
     * Only newInstance sets this field. A fragment built any other way throws a
     * NullPointerException when continue or dismiss is tapped.
     */
    OrderListener listener;

    public static OrderDialogFragment newInstance(Context context, OrderListener listener) {
        OrderDialogFragment dialogFragment = new OrderDialogFragment();
        dialogFragment.listener = listener;
        dialogFragment.context = context;
        // Retaining keeps this instance, and with it the listener and context fields, across
        // configuration changes. setCancelable(false) stops a back press or an outside tap from
        // closing the dialog.
        dialogFragment.setRetainInstance(true);
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(android.app.DialogFragment.STYLE_NORMAL, R.style.PAYMENT_DIALOG);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = (ViewGroup)inflater.inflate(
                R.layout.fragment_order, container, false);
        continueButton = (RelativeLayout) root.findViewById(R.id.continue_layout_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it fires while the dialog is still
                // attached.
                listener.onContinue();
                dismiss();
            }
        });
        dismissButton = (ImageButton) root.findViewById(R.id.checklist_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dismiss();
            }
        });
        detailsButton = (TextView) root.findViewById(R.id.details);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog stays open underneath, and the details dialog is shown through the
                // activity's fragment manager with the tag "detailsfragment".
                FragmentTransaction fragmentTransaction =
                        getActivity().getFragmentManager().beginTransaction();

                DetailsDialogFragment dialogFragment = new DetailsDialogFragment();
                dialogFragment.show(fragmentTransaction, "detailsfragment");
            }
        });
        return root;
    }
}

/*
 * Shows an error message in a custom dialog layout with a single close control. newInstance puts
 * the text into the fragment arguments, onCreate reads it back, and onCreateDialog inflates the
 * layout, fills in the text and routes clicks on the close view to onClick. A listener registered
 * through setOnClickListener takes over the close action; without one, the dialog dismisses
 * itself.
 */
package com.dalnolor.tdc.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnolor.tdc.R;

/**
 * Fragment Class For Displaying Dialog
 */

public class ErrorDialogFragment<T> extends DialogFragment implements View.OnClickListener {

    private TextView contentView;
    private TextView closeButton;

    private String content;
    /**
     * This is a plain field and is not part of the arguments, so a recreated fragment has no
     * listener and falls back to dismissing itself.
     */
    private DialogClickListener listener;

    /**
     * The text goes through the arguments bundle rather than a field, so it is still available
     * when the system recreates the fragment.
     */
    public static ErrorDialogFragment newInstance(String content) {
        ErrorDialogFragment dialog = new ErrorDialogFragment();

        Bundle args = new Bundle();
        args.putString("content", content);
        dialog.setArguments(args);

        return dialog;
    }

    public void onClick(View view) {
        // With no listener, any click dismisses. With a listener, only the close view forwards a
        // BUTTON_POSITIVE click, and this method does not dismiss, so closing is up to the
        // listener.
        if (listener == null) {
            dismiss();
        } else {
            if (view == closeButton) {
                listener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, content stays null and the message view is left empty.
            this.content = getArguments().getString("content");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_error_card, null);

        contentView = view.findViewById(R.id.content);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        contentView.setText(content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);

        builder.setView(view);

        return builder.create();
    }

    public void setOnClickListener(DialogClickListener listener) {
        this.listener = listener;
    }

    /**
     *  Callback Interface for Dialog onClick
     */
    public interface DialogClickListener {
        public boolean onClick(Dialog dialog, int buttonType);
    }

}

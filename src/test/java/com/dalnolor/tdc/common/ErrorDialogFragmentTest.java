/*
 * Shows ErrorDialogFragment over a DisconnectedActivity and checks its content text and its close
 * button, first without a click listener and then with one. show commits the fragment, runs the
 * pending transaction and idles the main looper, so getDialog returns a dialog that has been
 * created and shown.
 */
package com.dalnolor.tdc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.dalnolor.tdc.DisconnectedActivity;
import com.dalnolor.tdc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogFragmentTest {

    private static Dialog show(Activity host, ErrorDialogFragment fragment) {
        fragment.show(host.getFragmentManager(), "error");
        // Until the pending transaction runs, the fragment has not created its dialog and
        // getDialog gives null.
        host.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getDialog();
    }

    /** The dialog shows its content; close dismisses it, or with a listener reports BUTTON_POSITIVE. */
    @Test
    public void errorDialogShowsContentAndCloses() {
        Activity host = Robolectric.buildActivity(DisconnectedActivity.class).setup().get();
        Dialog dialog = show(host, ErrorDialogFragment.newInstance("Server error"));
        assertEquals("Server error", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.close).performClick();
        // Idles the looper so that any posted dismissal has run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        ErrorDialogFragment withListener = ErrorDialogFragment.newInstance("Again");
        // A one-element array lets the lambda record which button it received.
        int[] button = {0};
        // Returning true reports the click as handled. In that case the dialog is expected to stay
        // open, as the last assertion checks.
        withListener.setOnClickListener((d, which) -> {
            button[0] = which;
            return true;
        });
        dialog = show(host, withListener);
        dialog.findViewById(R.id.close).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, button[0]);
        assertTrue(dialog.isShowing());
    }
}

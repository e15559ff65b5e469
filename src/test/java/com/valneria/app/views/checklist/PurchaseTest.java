/*
 * Walks the checklist's purchase flow on ConversationListActivity: captcha, order, details, card
 * form and payment, ending in a saved pass and a connection. Each test starts on board with
 * RestStandIn refusing purchases, and waits until the checklist's buy button is enabled. Dialogs
 * are found by fragment tag after idling the main looper, so pending fragment transactions have
 * committed, and a closed dialog reads as null. The activity controller is kept so that a test can
 * recreate the activity, as on rotation.
 */
package com.valneria.app.views.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valneria.app.AppController;
import com.valneria.app.R;
import com.valneria.stubs.FlightStandIns;
import com.valneria.stubs.RestStandIn;
import com.valneria.sip.HostPhone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Buying a text pass from the conversation list's checklist, against the flight and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PurchaseTest {

    /**
     * Kept from setup so recreate() can destroy and rebuild the activity; activity is then
     * replaced with the new instance.
     */
    private ActivityController<ConversationListActivity> controller;
    private ConversationListActivity activity;

    @BeforeClass
    public static void servers() throws Exception {
        FlightStandIns.start();
        RestStandIn.start();
    }

    @Before
    public void onBoard() {
        Application app = RuntimeEnvironment.getApplication();
        // Reset for every test because acceptPurchases is static and one test turns it on.
        RestStandIn.acceptPurchases(false);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        HostPhone.groundRegistered(app);
        HostPhone.bindSipService(app);
        controller = Robolectric.buildActivity(ConversationListActivity.class).setup();
        activity = controller.get();
        // The checklist dialog must already exist when this first runs, since view() dereferences
        // the fragment found by tag.
        waitFor(() -> view("checklistdialog", R.id.buy_layout_button).isEnabled());
    }

    private void waitFor(BooleanSupplier done) {
        // Polls for up to 10 s, idling before the first check, so no sleep happens when the
        // condition already holds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            SystemClock.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private DialogFragment dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null once the dialog is dismissed and its removal committed; tests use that to
        // assert that a dialog closed.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private View view(String tag, int id) {
        return dialog(tag).getView().findViewById(id);
    }

    private void click(String tag, int id) {
        view(tag, id).performClick();
        // Idles after the click so that any dialog opened or closed by it is in place before the
        // next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String buyText() {
        return ((TextView) view("checklistdialog", R.id.checklist_button)).getText().toString();
    }

    /**
     * Down time and event time are the same instant, and the coordinates are in planeView's own
     * pixels.
     */
    private void touch(View plane, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        plane.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private EditText field(String name) {
        // The id is looked up by resource name at runtime, so "city" resolves R.id.city; an
        // unknown name gives 0, and findViewById then returns null.
        return (EditText) view("paymentdialog", activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * Takes name and text pairs; an odd count makes the last name's text index run past the array
     * and throw.
     */
    private void fill(String... namesAndTexts) {
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            field(namesAndTexts[i]).setText(namesAndTexts[i + 1]);
        }
    }

    private void openPaymentForm() {
        // With the captcha preference off, the buy button goes straight to the order dialog, and
        // continue closes it and opens the payment form.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("captcha", false).commit();
        click("checklistdialog", R.id.buy_layout_button);
        click("orderdialog", R.id.continue_layout_button);
        assertNull(dialog("orderdialog"));
    }

    @Test
    public void checklistTicksChecksAndFollowsAirplaneMode() {
        assertEquals(View.VISIBLE, view("checklistdialog", R.id.wifi_check).getVisibility());
        assertEquals(View.VISIBLE, view("checklistdialog", R.id.gr_check).getVisibility());
        assertEquals(View.VISIBLE, view("checklistdialog", R.id.airplane_mode_check).getVisibility());
        assertEquals(activity.getString(R.string.checklist_buy_text_pass), buyText());

        // state false means airplane mode was turned off; only the broadcast is sent, so the
        // checklist must follow the extra, not the setting.
        activity.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, view("checklistdialog", R.id.airplane_mode_check).getVisibility());
        assertFalse(view("checklistdialog", R.id.buy_layout_button).isEnabled());
    }

    @Test
    public void captchaPassesAlongTheTaxiwayAndRetriesOffIt() {
        click("checklistdialog", R.id.buy_layout_button);
        CaptchaDialogFragment captcha = (CaptchaDialogFragment) dialog("captchadialog");
        // The drag starts on the centre of the first hotspot.
        Rect start = captcha.hotspots.get(0).getBounds();
        touch(captcha.planeView, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        // Moving to (1, 1), off the path, brings up the retry alert.
        touch(captcha.planeView, MotionEvent.ACTION_MOVE, 1, 1);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        // Keeps the old list so the check below can tell that retry built a new list object.
        Object oldPath = captcha.hotspots;
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(oldPath, captcha.hotspots);

        // Dragging through every hotspot centre in list order completes the path, which closes the
        // captcha and opens the order dialog.
        for (Hotspot hotspot : captcha.hotspots) {
            Rect cell = hotspot.getBounds();
            touch(captcha.planeView, MotionEvent.ACTION_MOVE, cell.centerX(), cell.centerY());
        }
        assertNull(dialog("captchadialog"));
        assertNotNull(dialog("orderdialog"));
    }

    @Test
    public void orderShowsDetailsAndItsCloseRestoresBuy() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("captcha", false).commit();
        click("checklistdialog", R.id.buy_layout_button);
        // While the order dialog is open the checklist button reads purchasing; closing the order
        // restores the buy text and enables the button.
        assertEquals(activity.getString(R.string.checklist_purchasing), buyText());
        click("orderdialog", R.id.details);
        click("detailsfragment", R.id.checklist_dismiss);
        assertNull(dialog("detailsfragment"));
        click("orderdialog", R.id.checklist_dismiss);
        assertNull(dialog("orderdialog"));
        assertEquals(activity.getString(R.string.checklist_buy_text_pass), buyText());
        assertTrue(view("checklistdialog", R.id.buy_layout_button).isEnabled());
    }

    @Test
    public void cardFormMarksEmptyFieldAndRefusedCardType() {
        openPaymentForm();
        // The CVV hint opens its own dialog, which is dismissed before the form is filled.
        click("paymentdialog", R.id.cvv_hint);
        click("hintdialog", R.id.dismiss);
        fill("name_on_card", "A Flyer", "email", "flyer@example.com", "card_no", "4111111111111111", "cvv", "123",
                "address_1", "1 Main St", "zip", "12345");
        // City is left empty, so the required-field error lands on city while the card number gets
        // none.
        click("paymentdialog", R.id.buy_layout_button);
        assertEquals(activity.getString(R.string.validation_required_field), field("city").getError().toString());
        assertNull(field("card_no").getError());

        // Every field is now filled, but the second card number is of a type the form refuses, so
        // the error moves to card_no and the button stays usable for another try.
        fill("city", "Springfield", "card_no", "6011000990139424");
        click("paymentdialog", R.id.buy_layout_button);
        assertEquals(activity.getString(R.string.validation_card), field("card_no").getError().toString());
        assertTrue(view("paymentdialog", R.id.buy_layout_button).isEnabled());
    }

    @Test
    public void paymentDeclinedThenAcceptedSavesThePassAndConnects() {
        openPaymentForm();
        fill("name_on_card", "A Flyer", "email", "flyer@example.com", "card_no", "4111111111111111", "cvv", "123",
                "address_1", "1 Main St", "city", "Springfield", "zip", "12345");
        click("paymentdialog", R.id.buy_layout_button);
        // The button is re-enabled when the reply arrives, which is the cue to check the decline
        // alert, the visible dismiss control and the still-invalid receipt.
        waitFor(() -> view("paymentdialog", R.id.buy_layout_button).isEnabled());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.VISIBLE, view("paymentdialog", R.id.checklist_dismiss).getVisibility());
        assertFalse(AppController.getInstance().isReceiptValid());

        // The second attempt is accepted: the form closes, the checklist shows connecting and then
        // closes, and the icon switches to the add-contact text.
        RestStandIn.acceptPurchases(true);
        click("paymentdialog", R.id.buy_layout_button);
        waitFor(() -> dialog("paymentdialog") == null);
        assertEquals(activity.getString(R.string.checklist_connecting), buyText());
        assertTrue(AppController.getInstance().isReceiptValid());
        waitFor(() -> dialog("checklistdialog") == null);
        assertEquals(activity.getString(R.string.messaging_add_contact),
                ((TextView) activity.findViewById(R.id.new_message_icon)).getText().toString());
    }

    @Test
    public void declineAnsweredAfterARotationShowsOnTheNewScreen() throws Exception {
        openPaymentForm();
        fill("name_on_card", "A Flyer", "email", "flyer@example.com", "card_no", "4111111111111111", "cvv", "123",
                "address_1", "1 Main St", "city", "Springfield", "zip", "12345");
        // Clicked without idling, so the reply cannot be delivered before the activity is
        // recreated.
        view("paymentdialog", R.id.buy_layout_button).performClick();
        // the stand-in's answer waits on the main looper while the screen turns
        Thread.sleep(500);
        // recreate destroys the activity and builds a new one from saved state; the field is
        // updated so that later lookups use the new screen.
        activity = controller.recreate().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Context shownOn = ShadowAlertDialog.getLatestAlertDialog().getContext();
        // An AlertDialog's context is a theme wrapper around the activity, so the chain of base
        // contexts is unwrapped until the Activity is reached.
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        // The decline alert must be attached to the recreated activity, not to the destroyed one.
        assertSame(activity, shownOn);
    }
}

package com.valneria.app.views.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valneria.app.AppController;
import com.valneria.app.R;
import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.contentproviders.TextContentProvider;
import com.valneria.app.model2.PurchaseRecord;
import com.valneria.app.views.menu.faq.FaqActivity;
import com.valneria.app.views.menu.faq.FaqAnswersActivity;
import com.valneria.app.views.menu.legal.LegalViewActivity;
import com.valneria.sip.ConnectionListener;
import com.valneria.sip.SipManager;
import com.valneria.sip.prefs.PrefsStore;
import com.valneria.stubs.FlightStandIns;
import com.valneria.stubs.RestStandIn;
import com.valneria.stubs.StandInServer;
import com.valneria.sip.HostPhone;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each menu screen, opened from the menu as the conversation list's settings icon opens it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MenuScreensTest {

    /**
     * Shared Robolectric application used for resources, preferences, assets and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void servers() throws Exception {
        RestStandIn.start();
        FlightStandIns.start();
    }

    /**
     * Clicks the given menu row, checks that the started intent targets the expected screen, then
     * builds that screen from the same intent so any extras reach it.
     */
    private <T extends Activity> T open(int row, Class<T> screen) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(row).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Unlike the welcome test's helper this returns nothing. It idles the looper every 10 ms for
     * up to 10 s and asserts the condition once more at the end, so a timeout fails with the
     * condition false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads a TextView's current text as a String, for example "3h" from the hours field.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The button inside a layout, bound by its android:onClick. */
    private static void click(Activity screen, int layout) {
        ((ViewGroup) screen.findViewById(layout)).getChildAt(0).performClick();
    }

    /**
     * Confirms the newest dialog with its positive button and then idles, so work posted by the
     * confirmation runs before the test asserts.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsSaveTheSwitchesAndDeleteTheGroundRegistration() {
        // Marked registered first, so the delete button has a registration to remove.
        new PrefsStore(app).putBoolean("reg", true);
        SettingsActivity settings = open(R.id.settings_layout, SettingsActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        ToggleButton vibrate = settings.findViewById(R.id.toggle_button);
        // Vibrate is expected to start checked; one click must write false under "vibrate".
        assertTrue(vibrate.isChecked());
        vibrate.performClick();
        assertFalse(prefs.getBoolean("vibrate", true));
        ((Spinner) settings.findViewById(R.id.setting_number_messages_display_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50", prefs.getString("messagecount", null));
        // The environment toggle is expected to stay hidden in this build.
        assertEquals(View.GONE, settings.findViewById(R.id.env_toggle_button).getVisibility());

        settings.findViewById(R.id.delete_gr_button).performClick();
        ok();
        // After confirming, the controller reports no registration and a toast announces it.
        assertFalse(AppController.getInstance().isRegistered());
        assertEquals(app.getString(R.string.setting_message_device_unregistered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFaqQuestionOpensItsAnswer() {
        FaqActivity faq = open(R.id.faq_layout, FaqActivity.class);
        ListView list = faq.findViewById(R.id.faq_list_view);
        // Position 2 with id 2 and no view; the answer screen must show the third question in
        // English upper case and the third answer.
        list.performItemClick(null, 2, 2);
        FaqAnswersActivity answer = Robolectric.buildActivity(FaqAnswersActivity.class,
                shadowOf(faq).getNextStartedActivity()).setup().get();
        assertEquals(app.getResources().getStringArray(R.array.faq_questions)[2].toUpperCase(Locale.ENGLISH),
                text(answer, R.id.faq_question));
        assertEquals(app.getResources().getStringArray(R.array.faq_answers)[2], text(answer, R.id.faq_answer));
    }

    @Test
    public void legalPageLinksOpenThePagesInAssets() throws Exception {
        LegalViewActivity legal = open(R.id.legal_layout, LegalViewActivity.class);
        // The WebView's first URL must be the legal_url resource, which asset() then reads from
        // the APK's assets.
        String url = shadowOf((WebView) legal.findViewById(R.id.legal_webview)).getLastLoadedUrl();
        assertEquals(app.getString(R.string.legal_url), url);
        // Collects every href value in the legal page; each one is resolved and opened like a real
        // link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(asset(url));
        int links = 0;
        for (; link.find(); links++) {
            // Without a WebViewClient a link goes out as a VIEW intent, which the manifest gives this screen.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1))).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(LegalViewActivity.class.getName(),
                    app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            LegalViewActivity page = Robolectric.buildActivity(LegalViewActivity.class, view).setup().get();
            String pageUrl = shadowOf((WebView) page.findViewById(R.id.legal_webview)).getLastLoadedUrl();
            // Each linked page must exist in assets and contain an h3 heading, and the page shows
            // the back label in its menu text.
            assertTrue(pageUrl, asset(pageUrl).contains("<h3>"));
            assertEquals(app.getString(R.string.nav_back), text(page, R.id.menu_text));
        }
        // The legal page is expected to hold exactly three links.
        assertEquals(3, links);
    }

    private String asset(String url) throws Exception {
        try (InputStream in = app.getAssets().open(url.replace("file:///android_asset/", ""))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void signedIn() throws Exception {
        // Setting a SIM operator name, then waiting until the "priv" default preference is
        // written, gives the later REST calls the state they need.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("Carrier");
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("priv", null) != null);
    }

    @Test
    public void supportPinIsShownOrRefusedOnAServerError() throws Exception {
        signedIn();
        CustomerSupportActivity support = open(R.id.support_layout, CustomerSupportActivity.class);
        // With no gdid stored the request fails, so an error dialog appears and the generate
        // button stays visible for another try.
        click(support, R.id.generate_pin_button_layout);  // not registered: no gdid, and the server answers 400
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Could not generate PIN.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, support.findViewById(R.id.generate_pin_button_layout).getVisibility());

        new PrefsStore(app).putString("gdid", "CA0123456789");
        click(support, R.id.generate_pin_button_layout);
        waitFor(() -> !text(support, R.id.support_pin).isEmpty());
        assertEquals(RestStandIn.pin("CA0123456789"), text(support, R.id.support_pin));
    }

    @Test
    public void feedbackIsRefusedBlankThenSent() throws Exception {
        signedIn();
        FeedbackActivity feedback = open(R.id.feedback_layout, FeedbackActivity.class);
        EditText message = feedback.findViewById(R.id.feedback_message);
        int logged = RestStandIn.logged.size();
        message.setText("   ");
        click(feedback, R.id.feedback_send_layout);
        // A message of only spaces counts as blank and sets an error on the field.
        assertEquals("Field cannot be blank", message.getError().toString());
        assertEquals(logged, RestStandIn.logged.size());

        ((EditText) feedback.findViewById(R.id.feedback_email)).setText("ann@example.org");
        message.setText("Texts arrive late");
        click(feedback, R.id.feedback_send_layout);
        waitFor(() -> "Feedback Sent!".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send clears the message field; the last logged request must carry both the
        // message and the email.
        assertEquals("", message.getText().toString());
        String sent = RestStandIn.logged.get(RestStandIn.logged.size() - 1);
        assertTrue(sent, sent.contains("Texts arrive late") && sent.contains("ann@example.org"));
    }

    @Test
    public void flightInfoRefreshShowsTheCurrentFlight() throws Exception {
        FlightInfoActivity info = open(R.id.flight_info_layout, FlightInfoActivity.class);
        info.findViewById(R.id.refresh_icon).performClick();
        waitFor(() -> !text(info, R.id.airline).isEmpty());
        assertEquals("3h", text(info, R.id.hours));
        assertEquals("35m", text(info, R.id.minutes));
        assertEquals("Valneria Air", text(info, R.id.airline));
        assertEquals("VLN1203", text(info, R.id.flight_number));
        assertEquals("N301VL", text(info, R.id.tail_number));
        assertEquals("KORD", text(info, R.id.departure));
        assertEquals("KSFO", text(info, R.id.destinationAirportCodeICAO));
        assertEquals("452 kts", text(info, R.id.speed));
        assertEquals("35000 ft", text(info, R.id.altitude));

        // A portal answer without altitude leaves the field blank instead of crashing the screen.
        File stock = new File(StandInServer.stubsDir(), "flight.json");
        JSONObject flight = new JSONObject(new String(Files.readAllBytes(stock.toPath()), StandardCharsets.UTF_8));
        flight.getJSONObject("flightInfo").remove("altitude");
        File noAltitude = folder.newFile("flight.json");
        Files.write(noAltitude.toPath(), flight.toString().getBytes(StandardCharsets.UTF_8));
        FlightStandIns.useFlightData(noAltitude);
        try {
            info.findViewById(R.id.refresh_icon).performClick();
            waitFor(() -> !text(info, R.id.airline).isEmpty());
            assertEquals("", text(info, R.id.altitude));
        } finally {
            FlightStandIns.useFlightData(stock);
        }
    }

    /** Registered on the ground (the account and its certificate files), then connected. */
    private void connectSip() throws Exception {
        // Binds the SIP service and writes the ground-registration account before connecting,
        // since connect needs both.
        HostPhone.bindSipService(app);
        HostPhone.groundRegistered(app);
        ConnectionListener connection = new ConnectionListener() {
            public void onStatusChanged(String event) { }
            public void onError(String event) { }
        };
        // The no-op listener is installed and then passed to connect, as the messaging screen
        // does.
        AppController.getInstance().setConnectionListener(connection);  // as the messaging screen connects
        AppController.getInstance().connect(connection);
        // Waits up to 10 s for SipManager to report the session connected.
        waitFor(() -> SipManager.getInstance().isConnected());
    }

    @Test
    public void deletingAPurchaseRemovesItOnceAndHangsUpWithoutAValidPass() throws Exception {
        SmsRepository.getInstance().init(app);  // as the conversation list under the menu does
        // Two receipts with times 1000 and 2000; the list shows the later one (KSFO, service id
        // 22) first.
        SmsRepository.getInstance().saveReceipt(new PurchaseRecord("KORD", "KSFO", 1000L, 11L, "N301VL", "VLN1203"));
        SmsRepository.getInstance().saveReceipt(new PurchaseRecord("KSFO", "KJFK", 2000L, 22L, "N302VL", "VLN88"));
        PurchaseHistoryActivity history = open(R.id.purchase_history_layout, PurchaseHistoryActivity.class);
        ListView list = history.findViewById(R.id.purchase_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("KSFO", ((TextView) newest.findViewById(R.id.purchase_origin)).getText().toString());
        // The service id is formatted through the same string resource the row uses, so the check
        // follows the resource's format.
        assertEquals(String.format(app.getString(R.string.purchase_history_service_id), 22L),
                ((TextView) newest.findViewById(R.id.purchase_service_id)).getText().toString());

        // Connecting first lets the test see that deleting a receipt, when no valid pass is left,
        // drops the SIP session.
        connectSip();  // on passes that are no longer valid
        newest.findViewById(R.id.delete_icon).performClick();
        ok();
        // Both the adapter and the receipt rows in the content provider must show exactly one
        // receipt left, and that must be the older KORD one.
        waitFor(() -> list.getAdapter().getCount() == 1);
        waitFor(() -> !SipManager.getInstance().isConnected());
        try (Cursor rows = app.getContentResolver().query(TextContentProvider.RECEIPT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        assertEquals("KORD", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.purchase_origin)).getText().toString());
    }
}

/*
 * Shows a modal payment form, submits the purchase through AppController and reports the outcome
 * to a PaymentListener. A tap on the buy layout, or the keyboard done action on the zip or birth
 * date field, calls startPurchase. startPurchase dims and disables the button through setLoading,
 * then runs one of three submit paths chosen by fixed build strings: a card purchase, a customer
 * order with passport and date fields, or a simulated purchase. Each form path validates its
 * fields, marks errors on the views and restores the button if a check fails; otherwise it builds
 * a model object, hides the dismiss button and sends it. The callback either tracks success, calls
 * onSuccess and dismisses, or restores the button and dismiss control and shows an alert;
 * onCreateView must run first because it sets rootView, buyButtonLayout, dismissButton and
 * resources, which the submit paths read.
 */
package com.valneria.app.views.checklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valneria.app.AppController;
import com.valneria.app.Callback;
import com.valneria.app.R;
import com.valneria.app.TimedResult;
import com.valneria.app.model.Customer;
import com.valneria.app.model.PaymentInfo;
import com.valneria.app.utils.AnalyticsTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PaymentDialog extends DialogFragment {

    /**
     * Set by newInstance and replaced by each onAttach; most resource strings, alerts, adapters
     * and system service lookups in this class go through it.
     */
    Context context;
    /**
     * Receives onSuccess after a successful submit and onCancel from the dismiss button; only
     * newInstance assigns it.
     */
    PaymentListener listener;
    /**
     * The buy button container; setLoading drives its alpha and enabled state.
     */
    RelativeLayout buyButtonLayout;
    /**
     * Hidden while a request is pending; with setCancelable(false) this leaves no way to close the
     * dialog until the callback shows it again or dismisses the dialog.
     */
    ImageButton dismissButton;
    /**
     * The inflated form, kept so the submit paths can look up their input views by id name after
     * onCreateView returns.
     */
    ViewGroup rootView;
    /**
     * Assigned only in the non-Demo branch of onCreateView; the two form submit paths call
     * getIdentifier on it.
     */
    private Resources resources;
    /**
     * Static, so one value is shared by all instances; it is written only in the vna setup branch
     * of onCreateView.
     */
    private static String userAgent;

    /**
     * The listener and context are plain fields, not arguments. setRetainInstance(true) keeps this
     * instance, and so these fields, across configuration changes; onAttach points context at each
     * new activity. setCancelable(false) means back and outside taps do nothing, so the only way
     * to cancel is the dismiss button, which calls onCancel.
     */
    public static PaymentDialog newInstance(Context context, PaymentListener listener) {
        PaymentDialog paymentDialog = new PaymentDialog();
        paymentDialog.listener = listener;
        paymentDialog.context = context;
        paymentDialog.setRetainInstance(true);
        paymentDialog.setCancelable(false);
        return paymentDialog;
    }

    /**
     * Returns the brand label of the first pattern that matches, or null. Every pattern is
     * anchored at both ends and allows digits only, so spaces or dashes give null. Accepted
     * shapes: VISA 13 or 16 digits starting with 4, MASTER 16 digits starting 51 to 55, AMEX 15
     * starting 34 or 37, DINERS 14 starting 300 to 305, 36 or 38, DISCOV 16 starting 6011 or 65,
     * JCB 15 starting 2131 or 1800, or 16 starting 35. For example, a 4 followed by 15 digits
     * gives VISA.
     */
    private String detectCardType(String cardNumber) {
        String cardType = null;

        if (cardNumber.matches("^4[0-9]{12}(?:[0-9]{3})?$")) {
            cardType = "VISA";
        } else if (cardNumber.matches("^5[1-5][0-9]{14}$")) {
            cardType = "MASTER";
        } else if (cardNumber.matches("^3[47][0-9]{13}$")) {
            cardType = "AMEX";
        } else if (cardNumber.matches("^3(?:0[0-5]|[68][0-9])[0-9]{11}$")) {
            cardType = "DINERS";
        } else if (cardNumber.matches("^6(?:011|5[0-9]{2})[0-9]{12}$")) {
            cardType = "DISCOV";
        } else if (cardNumber.matches("^(?:2131|1800|35\\d{3})\\d{11}$")) {
            cardType = "JCB";
        }

        return cardType;
    }

    /**
     * Length zero is the only failure; it sets the required-field error on that view and returns
     * false, leaving other views untouched.
     */
    private boolean isFilled(EditText view) {
        if (view.getText().length() == 0) {
            view.setError(context.getResources().getString(R.string.validation_required_field));
            return false;
        }
        return true;
    }

    /**
     * Compares the two texts ignoring case; on a mismatch both views get the same error so it
     * shows on each field.
     */
    private boolean emailsMatch(EditText emailView, EditText confirmEmailView) {
        if (!(emailView.getText().toString().equalsIgnoreCase(confirmEmailView.getText().toString()))) {
            emailView.setError(context.getResources().getString(R.string.validation_email_match));
            confirmEmailView.setError(context.getResources().getString(R.string.validation_email_match));
            return false;
        }
        return true;
    }

    /**
     * Builds expiry year strings from the current year Y through Y + 25, which is 26 entries in
     * ascending order, for the year spinner; the submit paths read the selected entry back as a
     * four-digit string.
     */
    private List<String> buildYearList() {

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);

        List<String> yearlist = new ArrayList<String>();
        for (Integer i = year; i <= year + 25; i++) {
            yearlist.add(i.toString());
        }

        return yearlist;
    }

    /**
     * Shows a single OK alert that reuses the confirm layout with its second text view hidden. The
     * builder uses context, not the fragment, so context must be the activity that is currently
     * attached, which onAttach keeps current; getString also needs the fragment to be attached.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_confirm, null);
        TextView text = (TextView) layout.findViewById(R.id.textView);
        text.setText(message);
        View text2 = layout.findViewById(R.id.textView2);
        text2.setVisibility(View.GONE);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The whole text must match the platform email pattern; an empty text fails and sets the email
     * error on the view.
     */
    private boolean isValidEmail(EditText emailView) {
        String email = emailView.getText().toString();
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(email).matches();

        if (!valid) {
            emailView.setError(context.getResources().getString(R.string.validation_email));
        }

        return valid;
    }

    /**
     * Card purchase path: validates the card, billing address and email fields, builds a
     * PaymentInfo and sends it with submitPaymentInfo. A failed check returns early after
     * restoring the buy button from the dimmed state that startPurchase set.
     */
    private void submitCardPurchase() {

        // Views are found by resource name through resources, which onCreateView assigns, so the
        // layout must define views with these id names.
        EditText cardNoView = (EditText) rootView.findViewById(resources.getIdentifier("card_no", "id", context.getPackageName()));
        EditText cvvView = (EditText) rootView.findViewById(resources.getIdentifier("cvv", "id", context.getPackageName()));
        EditText nameOnCardView = (EditText) rootView.findViewById(resources.getIdentifier("name_on_card", "id", context.getPackageName()));
        EditText addressLine1View = (EditText) rootView.findViewById(resources.getIdentifier("address_1", "id", context.getPackageName()));
        EditText addressLine2View = (EditText) rootView.findViewById(resources.getIdentifier("address_2", "id", context.getPackageName()));
        EditText cityView = (EditText) rootView.findViewById(resources.getIdentifier("city", "id", context.getPackageName()));
        EditText zipView = (EditText) rootView.findViewById(resources.getIdentifier("zip", "id", context.getPackageName()));
        EditText emailView = (EditText) rootView.findViewById(resources.getIdentifier("email", "id", context.getPackageName()));

        // The chain stops at the first empty field, so only that field is marked; address_2 is
        // optional and is never checked.
        boolean requiredValid = isFilled(nameOnCardView) && isFilled(emailView) && isFilled(cardNoView) && isFilled(cvvView) && isFilled(addressLine1View) && isFilled(cityView) && isFilled(zipView);
        // Runs even when a required field is empty because it is a separate statement;
        // isAllowedCard accepts only VISA, MASTER and AMEX numbers.
        boolean isValid = isValidEmail(emailView) && isAllowedCard(cardNoView);

        // Puts back the buy label, hides the progress bar and re-enables the button so the user
        // can correct the form.
        if (!(requiredValid && isValid)) {
            setLoading(R.string.payment_form_buy_now, View.GONE, 1f);
            return;
        }

        // Set up form variables
        final String cardNo = cardNoView.getText().toString();
        final String nameOnCard = nameOnCardView.getText().toString();
        // Not null past this point, because isAllowedCard already rejected numbers with no
        // detected type.
        final String cardType = detectCardType(cardNo);
        final String cvv = cvvView.getText().toString();
        // The spinners are filled in onCreateView; the year spinner always holds 26 entries.
        final String expDateMonth = ((Spinner) rootView.findViewById(resources.getIdentifier("exp_date_month", "id", context.getPackageName()))).getSelectedItem().toString();
        final String expDateYear = ((Spinner) rootView.findViewById(resources.getIdentifier("exp_date_year", "id", context.getPackageName()))).getSelectedItem().toString();
        // Month and year are joined with no separator, so a month item M and a year item YYYY give
        // MYYYY.
        final String expDate = expDateMonth + expDateYear;
        final String addressLine1 = addressLine1View.getText().toString();
        final String addressLine2 = addressLine2View.getText().toString();
        final String zip = zipView.getText().toString();
        final String city = cityView.getText().toString();
        final String email = emailView.getText().toString();

        // Build PaymentInfo object to send to the API
        final PaymentInfo info = new PaymentInfo();
        info.setNameOnCard(nameOnCard);
        info.setEmailAddress(email);
        info.setCardNumber(cardNo);
        info.setCvvNumber(cvv);
        info.setExpiryDate(expDate);
        info.setExpiryMonth(expDateMonth);
        // Drops the first two characters of the four-digit year string and keeps the last two
        // digits.
        info.setExpiryYear(expDateYear.substring(2));
        info.setAddressLine1(addressLine1);
        info.setAddressLine2(addressLine2);
        info.setCity(city);
        info.setZipCode(zip);
        info.setCardType(cardType);
        // Country is fixed; this path has no country input.
        info.setCountry("US");

        // Hides the dismiss button so the user cannot cancel while the request is pending; the
        // failure branch below shows it again.
        dismissButton.setVisibility(View.INVISIBLE);

        AppController.getInstance().submitPaymentInfo(info, new Callback<TimedResult>() {

            @Override
            public void onResult(TimedResult response) {

                // A null response, a code of -1 or any code of 400 and above counts as failure;
                // every other code counts as success.
                if (response == null || response.getCode() == -1 || response.getCode() >= 400) {
                    setLoading(R.string.payment_form_buy_now, View.GONE, 1f);
                    dismissButton.setVisibility(View.VISIBLE);
                    // Shows the server description when there is one, otherwise the generic retry
                    // text.
                    showAlert(response == null || response.getDescription() == null ? context.getResources().getString(R.string.payment_try_again) : response.getDescription());
                    Log.d("PURCHASE_TEXT_PASS", "Error occurred");
                    // Analytics receives an empty string when there is no response at all.
                    AnalyticsTracker.trackPurchaseFailed(response != null ? response.getDescription() : "");
                } else {
                    AnalyticsTracker.trackFullPassPurchase(info.getEmailAddress());
                    // Tells the caller before dismissing; dismissAllowingStateLoss lets the dialog
                    // close even if the callback arrives after the activity has saved its state.
                    listener.onSuccess();
                    PaymentDialog.this.dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Card check used by the customer path: no detected type, AMEX, DISCOV or DINERS all fail with
     * the card error, which leaves VISA, MASTER and JCB.
     */
    private boolean isValidCard(EditText cardNo) {

        String cardType = detectCardType(cardNo.getText().toString());

        if (cardType == null) {
            cardNo.setError(context.getResources().getString(R.string.validation_card));
            return false;
        }

        if (cardType.equalsIgnoreCase("AMEX") || cardType.equalsIgnoreCase("DISCOV") || cardType.equalsIgnoreCase("DINERS")) {
            cardNo.setError(context.getResources().getString(R.string.validation_card));
            return false;
        }

        return true;
    }

    /**
     * Customer order path: validates the name, passport, issuance, birth date, both email fields
     * and the card, then builds a Customer and sends it with submitOrder.
     */
    private void submitCustomerPurchase() {

        EditText cardNoView = (EditText) rootView.findViewById(resources.getIdentifier("card_no", "id", context.getPackageName()));
        EditText cvvView = (EditText) rootView.findViewById(resources.getIdentifier("cvv", "id", context.getPackageName()));
        EditText familyNameView = (EditText) rootView.findViewById(resources.getIdentifier("family_name", "id", context.getPackageName()));
        EditText givenNameView = (EditText) rootView.findViewById(resources.getIdentifier("given_name", "id", context.getPackageName()));
        EditText middleNameView = (EditText) rootView.findViewById(resources.getIdentifier("middle_name", "id", context.getPackageName()));
        EditText countryResidenceView = (EditText) rootView.findViewById(resources.getIdentifier("country_residence", "id", context.getPackageName()));
        EditText passportIdView = (EditText) rootView.findViewById(resources.getIdentifier("passport_id", "id", context.getPackageName()));
        EditText placeIssuanceView = (EditText) rootView.findViewById(resources.getIdentifier("place_issuance", "id", context.getPackageName()));
        EditText dateIssuanceView = (EditText) rootView.findViewById(resources.getIdentifier("date_issuance", "id", context.getPackageName()));
        EditText dateOfBirthView = (EditText) rootView.findViewById(resources.getIdentifier("date_of_birth", "id", context.getPackageName()));
        EditText emailView = (EditText) rootView.findViewById(resources.getIdentifier("email", "id", context.getPackageName()));
        EditText confirmEmailView = (EditText) rootView.findViewById(resources.getIdentifier("confirm_email", "id", context.getPackageName()));

        // Stops at the first empty field; middle_name is optional and is not checked.
        boolean requiredValid = isFilled(familyNameView) && isFilled(givenNameView) && isFilled(emailView) && isFilled(confirmEmailView) &&
                isFilled(cardNoView) && isFilled(cvvView) &&
                isFilled(countryResidenceView) &&
                isFilled(passportIdView) &&
                isFilled(placeIssuanceView) &&
                isFilled(dateIssuanceView) && isFilled(dateOfBirthView);
        // Stops at the first failing check, in this order; both dates must parse as month/day/year
        // and lie before the current moment.
        boolean isValid = isValidEmail(emailView) &&
                emailsMatch(emailView, confirmEmailView) &&
                isValidCard(cardNoView) &&
                isPastDate(dateIssuanceView) &&
                isPastDate(dateOfBirthView);

        if (!(requiredValid && isValid)) {
            setLoading(R.string.payment_form_buy_now, View.GONE, 1f);
            return;
        }

        // Set up form variables
        final String cardNo = cardNoView.getText().toString();
        final String familyName = familyNameView.getText().toString();
        final String givenName = givenNameView.getText().toString();
        final String middleName = middleNameView.getText().toString();
        final String cvv = cvvView.getText().toString();
        final String expDateMonth = ((Spinner) rootView.findViewById(resources.getIdentifier("exp_date_month", "id", context.getPackageName()))).getSelectedItem().toString();
        final String expDateYear = ((Spinner) rootView.findViewById(resources.getIdentifier("exp_date_year", "id", context.getPackageName()))).getSelectedItem().toString();
        // Unlike the card path, month and year are joined with a slash, so a month item M and a
        // year item YYYY give M/YYYY.
        final String expDate = expDateMonth + "/" + expDateYear;
        final String cardType = detectCardType(cardNo);
        final String email = emailView.getText().toString();

        final String passportId = passportIdView.getText().toString();
        final String dateIssuance = dateIssuanceView.getText().toString();
        final String placeIssuance = placeIssuanceView.getText().toString();
        final String countryResidence = countryResidenceView.getText().toString();
        final String dateOfBirth = dateOfBirthView.getText().toString();

        // Build Customer object to send to the API
        final Customer customer = new Customer();

        customer.setEmail(email);
        // The confirm email comes from the email field itself, which emailsMatch has already
        // compared with the confirm field ignoring case.
        customer.setConfirmEmail(email);
        customer.setFamilyName(familyName);
        customer.setGivenName(givenName);
        customer.setMiddleName(middleName);
        customer.setCardType(cardType);
        customer.setCreditCardNumber(cardNo);
        customer.setCvvNumber(cvv);
        customer.setStrExpiration(expDate);

        customer.setCountryOfResidence(countryResidence);
        customer.setStrDateOfBirth(dateOfBirth);
        customer.setStrIdDateOfIssuance(dateIssuance);
        customer.setIdPlaceOfIssuance(placeIssuance);
        customer.setPassportID(passportId);

        dismissButton.setVisibility(View.INVISIBLE);

        AppController.getInstance().submitOrder(customer, new Callback<TimedResult>() {
            @Override
            public void onResult(TimedResult response) {
                // With no response at all, the form is restored, the generic retry text is shown
                // and an unknown error is recorded.
                if (response == null) {
                    setLoading(R.string.payment_form_buy_now, View.GONE, 1f);
                    dismissButton.setVisibility(View.VISIBLE);
                    showAlert(context.getResources().getString(R.string.payment_try_again));
                    AnalyticsTracker.trackPurchaseFailed("Unknown error");

                    return;
                }

                String alertMessage = null;

                // Only 200 is success. The listed codes map to specific messages, 400 maps to a
                // validation message, and any other code, including other 2xx codes, maps to the
                // generic retry text.
                switch (response.getCode()) {
                    case 200:
                        AnalyticsTracker.trackFullPassPurchase(email);
                        listener.onSuccess();
                        PaymentDialog.this.dismissAllowingStateLoss();

                        break;
                    case 203:
                    case 204:
                    case 233:
                        alertMessage = context.getResources().getString(R.string.vna_payment_error_203_204_233);
                        break;
                    case 205:
                    case 231:
                        alertMessage = context.getResources().getString(R.string.vna_payment_error_205_231);
                        break;
                    case 208:
                        alertMessage = context.getResources().getString(R.string.vna_payment_error_208);
                        break;
                    case 400:
                        alertMessage = context.getResources().getString(R.string.vna_payment_error_validation);
                        break;
                    default:
                        alertMessage = context.getResources().getString(R.string.payment_try_again);

                        break;
                }

                // alertMessage stays null only for 200, so every other code restores the button
                // and dismiss control and shows the chosen message.
                if (alertMessage != null) {
                    setLoading(R.string.payment_form_buy_now, View.GONE, 1f);
                    dismissButton.setVisibility(View.VISIBLE);
                    showAlert(alertMessage);
                    Log.d("PURCHASE_TEXT_PASS", "Error occurred");
                    AnalyticsTracker.trackPurchaseFailed(alertMessage);
                }
            }
        });
    }

    /**
     * Card check used by the card path: no detected type, DINERS, DISCOV or JCB fail with the card
     * error, which leaves VISA, MASTER and AMEX.
     */
    private boolean isAllowedCard(EditText cardNo) {

        String cardType = detectCardType(cardNo.getText().toString());

        if (cardType == null) {
            cardNo.setError(context.getResources().getString(R.string.validation_card));
            return false;
        }

        if (cardType.equalsIgnoreCase("DINERS") || cardType.equalsIgnoreCase("DISCOV") || cardType.equalsIgnoreCase("JCB")) {
            cardNo.setError(context.getResources().getString(R.string.validation_card));
            return false;
        }

        return true;
    }

    /**
     * Simulated purchase path: no form field is read or validated, and fakeSuccessPurchase
     * supplies the result.
     */
    private void submitDemoPurchase() {
        dismissButton.setVisibility(View.INVISIBLE);

        AppController.getInstance().fakeSuccessPurchase(new Callback<TimedResult>() {

            @Override
            public void onResult(TimedResult response) {

                // Failure means a null response or a code of 400 or more; any other code is
                // treated as success and tracked as a free pass.
                if (response == null || response.getCode() >= 400) {
                    setLoading(R.string.payment_form_buy_now, View.GONE, 1f);
                    dismissButton.setVisibility(View.VISIBLE);
                    showAlert(response == null ? context.getResources().getString(R.string.payment_try_again) : response.getDescription());
                    Log.d("PURCHASE_TEXT_PASS", "Error occurred");
                    AnalyticsTracker.trackPurchaseFailed(response != null ? response.getDescription() : "");
                } else {
                    AnalyticsTracker.trackFreePassPurchase();
                    listener.onSuccess();
                    PaymentDialog.this.dismissAllowingStateLoss();
                }
            }

        });

    }

    /**
     * Parses the text with a month/day/year pattern and returns true only for a date strictly
     * before the current moment. Text that cannot be parsed gets the date error and returns false.
     * When parsing, the two-letter month field also accepts the one-digit months that the date
     * pickers write.
     */
    private boolean isPastDate(EditText dateView) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/d/yyyy");
        try {
            Date date = dateFormat.parse(dateView.getText().toString());
            if (date.before(new Date())) {
                return true;
            }
        } catch (ParseException e) {
            dateView.setError(context.getResources().getString(R.string.validation_date));
        }

        return false;
    }

    /**
     * Entry point for the buy button and the keyboard done actions. It dims and disables the
     * button first, so every submit path and callback must restore the button when it fails.
     */
    public void startPurchase() {

        // Update dialog UI to show purchase progress
        setLoading(R.string.checklist_purchasing, View.VISIBLE, 0.3f);

        // Build type and provider are fixed at build time
        if ("release".contains("Demo")) {
            // Taken when the build type string contains Demo.
            submitDemoPurchase();

        } else if ("gogo".equalsIgnoreCase("vna")) {
            // Taken when the provider string equals vna, ignoring case; this is the passport and
            // customer form.
            submitCustomerPurchase();

        } else if ("gogo".equalsIgnoreCase("gogo")) {
            // Taken when the provider string equals gogo, ignoring case; this is the card and
            // billing form.
            submitCardPurchase();
        }
    }

    /**
     * buttonText is a string resource id. An alpha of 1 or more re-enables the buy layout, and
     * anything lower, such as the 0.3 that startPurchase passes, disables it. It calls getView, so
     * it may run only while the fragment's view exists.
     */
    public void setLoading(int buttonText, int visibility, float alpha) {
        TextView textView = (TextView) getView().findViewById(R.id.payment_button);
        textView.setText(buttonText);
        View progressBar = getView().findViewById(R.id.payment_progress_bar);
        progressBar.setVisibility(visibility);
        buyButtonLayout.setAlpha(alpha);
        buyButtonLayout.setEnabled(alpha >= 1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained instance attaches again after a rotation; alerts must use the live activity.
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PAYMENT_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the field so the submit paths can find the input views after this method
        // returns.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_payment, container, false);
        ((TextView) rootView.findViewById(R.id.legal_notice)).setMovementMethod(LinkMovementMethod.getInstance());

        buyButtonLayout = (RelativeLayout) rootView.findViewById(R.id.buy_layout_button);
        // A tap starts the purchase; setLoading then disables the layout until a result restores
        // it or the dialog closes.
        buyButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPurchase();
            }
        });

        dismissButton = (ImageButton) rootView.findViewById(R.id.checklist_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel is called before dismiss, so the listener hears of the cancel while the
                // dialog is still attached.
                listener.onCancel();
                dismiss();
            }
        });

        // All form setup is skipped when the build type contains Demo, and resources is assigned
        // only inside this block.
        if (!"release".contains("Demo")) {

            resources = getResources();

            // Set up the year spinner
            Spinner yearSpinner = (Spinner) rootView.findViewById(resources.getIdentifier("exp_date_year", "id", context.getPackageName()));
            // Years come from buildYearList: the current year and the next 25.
            ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, buildYearList());
            yearSpinner.setAdapter(yearAdapter);

            // Set up the month spinner
            Spinner monthSpinner = (Spinner) rootView.findViewById(resources.getIdentifier("exp_date_month", "id", context.getPackageName()));
            // Month labels come from the purchase_months array, and the submit paths send the
            // chosen label unchanged.
            ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, getResources().getStringArray(R.array.purchase_months));
            monthSpinner.setAdapter(monthAdapter);

            // Show the CVV hint dialog
            ImageView cvvHint = (ImageView) rootView.findViewById(R.id.cvv_hint);
            cvvHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shown through the activity's fragment manager under the tag hintdialog, not
                    // through a child fragment manager.
                    android.app.FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    new CvvHintDialog().show(ft, "hintdialog");
                }
            });

            // Customer form only: date pickers for the two date fields and the done action on
            // date_of_birth.
            if ("gogo".equalsIgnoreCase("vna")) {

                // Show a date picker when the field gains focus
                final EditText dateIssuanceView = (EditText) rootView.findViewById(resources.getIdentifier("date_issuance", "id", context.getPackageName()));
                dateIssuanceView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {

                            // Defaults used when the field is empty; the month is 0-based, as
                            // DatePickerDialog expects.
                            int year = 2015;
                            int month = 0;
                            int day = 1;

                            String dateIssuance = ((EditText) v).getText().toString();
                            // A filled field reopens the picker on the date already entered, read
                            // from the month/day/year text the picker wrote.
                            if (dateIssuance != null && !dateIssuance.isEmpty()) {
                                // Field holds month/day/year, month 1-based
                                String[] dateParts = dateIssuance.split("/");
                                // The text 12/5/Y gives month index 11, day 5 and year Y.
                                month = Integer.parseInt(dateParts[0]) - 1;
                                day = Integer.parseInt(dateParts[1]);
                                year = Integer.parseInt(dateParts[2]);
                            }

                            // The listener's year, month and day parameters hide the outer locals;
                            // they carry the date the user picked.
                            DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                    // Turns the 0-based month back into a 1-based one: monthOfYear
                                    // 11 and day 5 give 12/5/ followed by the year, the form
                                    // isPastDate parses.
                                    dateIssuanceView.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                                    // Moves the cursor to the end of the new text.
                                    dateIssuanceView.setSelection(dateIssuanceView.getText().length());

                                }
                            }, year, month, day);
                            dialog.show();
                        }
                    }
                });

                // Show a date picker when the field gains focus
                final EditText dateOfBirthView = (EditText) rootView.findViewById(resources.getIdentifier("date_of_birth", "id", context.getPackageName()));
                dateOfBirthView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Same picker behaviour as the issuance date, applied to the birth date
                        // field.
                        if (hasFocus) {

                            int year = 2015;
                            int month = 0;
                            int day = 1;

                            String dateOfBirth = ((EditText) v).getText().toString();
                            if (dateOfBirth != null && !dateOfBirth.isEmpty()) {
                                // Field holds month/day/year, month 1-based
                                String[] dateParts = dateOfBirth.split("/");
                                month = Integer.parseInt(dateParts[0]) - 1;
                                day = Integer.parseInt(dateParts[1]);
                                year = Integer.parseInt(dateParts[2]);
                            }

                            DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                    dateOfBirthView.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                                    dateOfBirthView.setSelection(dateOfBirthView.getText().length());

                                }
                            }, year, month, day);
                            dialog.show();
                        }
                    }
                });

                // Set up the done button in the keyboard to close keyboard and send form
                EditText dateOfBirth = (EditText) rootView.findViewById(resources.getIdentifier("date_of_birth", "id", context.getPackageName()));
                // The done action on the birth date field hides the keyboard and clicks the buy
                // button, which runs startPurchase.
                dateOfBirth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                            // performClick runs the same click listener as a tap, which starts the
                            // purchase.
                            buyButtonLayout.performClick();
                            // Returning true consumes the done action; any other action returns
                            // false and is left to the default handling.
                            return true;
                        }

                        return false;
                    }
                });

                // Cache the WebView user agent
                userAgent = new WebView(context).getSettings().getUserAgentString();

            } else {

                // Set up the done button in the keyboard to close keyboard and send form
                EditText zip = (EditText) rootView.findViewById(resources.getIdentifier("zip", "id", context.getPackageName()));
                // Card form: the done action on zip hides the keyboard and submits in the same
                // way.
                zip.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                            buyButtonLayout.performClick();
                            return true;
                        }

                        return false;
                    }
                });
            }
        }

        return rootView;
    }

}

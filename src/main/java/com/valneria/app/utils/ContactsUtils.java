/*
 * Looks up device contacts by phone number and formats contact names and numbers for display. The
 * singleton from getInstance needs init(context) before its instance methods: init stores the
 * context and fills the static map from phone type codes to localized labels. A lookup runs from
 * findContactByNumber or findContactBySuffix, which cut the input to its last ten characters, to
 * findBestMatch. findBestMatch queries the contacts provider through queryByNumber and
 * queryContacts and picks one ItemList from the rows. The static helpers need no init.
 */
package com.valneria.app.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.valneria.app.R;
import com.valneria.app.model2.ItemList;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsUtils {
    /**
     * Set by init; every provider query and resource lookup uses it, so these fail before init has
     * run.
     */
    private Context context;

    private String[] phoneTypeLabels;
    private ArrayList<String> phoneTypeList;

    private static ContactsUtils instance;

    /**
     * Static, but created and filled only by init; before that, getPhoneTypeLabel throws
     * NullPointerException.
     */
    private static HashMap<Integer, String> phoneTypes;

    private ContactsUtils() {
    }


    public static ContactsUtils getInstance() {

        if(instance == null) {
            instance = new ContactsUtils();
        }
        return instance;
    }

    /**
     * Returns a bitmap the size of the input that is transparent except for a circle filled from
     * the image; a null input gives null.
     */
    public static Bitmap createCircleBitmap(Bitmap image) {

        Bitmap output = null;

        if(image != null) {
            output = Bitmap.createBitmap(image.getWidth(),
                    image.getHeight(), Bitmap.Config.ARGB_8888);

            BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            Paint paint = new Paint();
            paint.setShader(shader);

            Canvas canvas = new Canvas(output);
            // The centre is the image centre and the radius is half the width, using integer
            // division. A 100x60 image gives centre (50,30) and radius 50, so the circle is cut
            // off at top and bottom; a square image gives an inscribed circle.
            canvas.drawCircle(image.getWidth() / 2, image.getHeight() / 2, image.getWidth() / 2, paint);
        }

        return output;
    }

    /**
     * Builds a display title. An entry whose name equals its first address shows the formatted
     * number; otherwise a list of several entries shows only the first word of each name, and a
     * single entry shows the full name. For "Ann Lee" and "Bob Ray" this gives "Ann, Bob", and an
     * empty list gives "".
     */
    public static String joinContactNames(ArrayList<ItemList> itemList) {
        String groupName = "";

        int itemListSize = itemList.size();

        if (itemList.size() != 0) {

            for (int i = 0; i < itemListSize; i++) {

                ItemList item = itemList.get(i);

                if (item != null) {
                    String name = item.getName();
                    String number = item.getItems().get(0).getAddress();

                    // An equal name and number marks an entry with no saved name. Each non-null
                    // entry needs a non-null name and at least one item in getItems(), or this
                    // line throws.
                    if (name.equals(number)) {
                        String numberFormatted = formatPhoneNumber(number);
                        groupName += numberFormatted;
                    } else {
                        groupName += itemListSize > 1 ? name.split("\\s")[0] : name;
                    }


                    if (i < itemListSize - 1) {
                        groupName = groupName + ", ";
                    }
                }
            }

        }

        return groupName;
    }

    /**
     * Runs one provider query and turns each row into an ItemList, so a contact with two numbers
     * yields two entries.
     */
    private ArrayList<ItemList> queryContacts(String selection, String[] selectionArgs, Uri uri) {

        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE
        };

        // data1 is the column behind Phone.NUMBER, so rows are sorted by the lowercased number
        // text.
        String sortOrder = "lower(data1) ASC";

        Cursor cursor = context.getContentResolver()
                .query(uri, projection, selection, selectionArgs, sortOrder);

        ArrayList<ItemList> contactList = new ArrayList<>();

        while(cursor.moveToNext()) {

            long contactId = cursor.getLong(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

            String number = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            int type = cursor.getInt(cursor
                   .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));


            contactList.add(new ItemList(name, contactId, number, type));
        }
        cursor.close();
        return contactList;
    }

    /**
     * Maps the eight Phone.TYPE codes to string resources. The label list and array then follow
     * HashMap iteration order, not the order of these put calls.
     */
    private void loadPhoneTypes() {

        Resources res = context.getResources();
        phoneTypes.put(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, res.getString(R.string.phone_type_mobile));
        phoneTypes.put(ContactsContract.CommonDataKinds.Phone.TYPE_WORK, res.getString(R.string.phone_type_work));
        phoneTypes.put(ContactsContract.CommonDataKinds.Phone.TYPE_HOME, res.getString(R.string.phone_type_home));
        phoneTypes.put(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN, res.getString(R.string.phone_type_main));
        phoneTypes.put(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, res.getString(R.string.phone_type_work_fax));
        phoneTypes.put(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME, res.getString(R.string.phone_type_home_fax));
        phoneTypes.put(ContactsContract.CommonDataKinds.Phone.TYPE_PAGER, res.getString(R.string.phone_type_pager));
        phoneTypes.put(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, res.getString(R.string.phone_type_other));

        phoneTypeList = new ArrayList<String>(phoneTypes.values());
        phoneTypeLabels = phoneTypeList.toArray(new String[0]);
    }

    /**
     * Formats a phone number, using US formatting on Lollipop and later.
     */
    @SuppressLint("NewApi")
    public static String formatPhoneNumber(String number) {

        String formattedNumber;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String currentCountry = "US";
            formattedNumber = PhoneNumberUtils.formatNumber(number, currentCountry);

        } else {
            formattedNumber = PhoneNumberUtils.formatNumber(number);

        }

        return formattedNumber;
    }

    /**
     * Any string that Double.parseDouble accepts counts, such as "-3.5", "1e5", "NaN" or " 12 "
     * with spaces around it. A null input throws NullPointerException, which is not caught here.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            double d = Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    /**
     * Only ASCII letters count, so "+1 (555)" and "é12" both return true; a null input throws.
     */
    public static boolean containsNoLetters(String str) {
        return !str.matches(".*[a-zA-Z].*");
    }

    /**
     * Keeps only the digits 0-9: "+1 (555) 010-0199" becomes "15550100199", and null stays null.
     */
    public static String stripNonDigits(String input) {
        return input != null ? input.replaceAll("[^0-9]", "") : null;
    }


    /**
     * With no rows it returns null, and with one row it returns that row. With several rows, the
     * first whose stored number has exactly the same digits wins; failing that, the first with a
     * non-null name, and then the first row. For "5550100" with rows "1-555-0100" (Ann) and
     * "555-0100" (Bob), Bob wins.
     */
    private ItemList findBestMatch(String phoneNumber) {

        String digitsOnly = stripNonDigits(phoneNumber);

        ArrayList<ItemList> matches = queryByNumber(phoneNumber);

        ItemList closest = null;

        if (matches.size() == 0) {
            Log.d("ContactsUtils", "NO matches for phoneNumber: " + phoneNumber);
        } else if (matches.size() == 1) {
            Log.d("ContactsUtils", "One Match for phoneNumber: " + phoneNumber);
            closest = matches.get(0);
        } else { //more

            Log.d("ContactsUtils", "" + matches.size() + " matches for phoneNumber: " + phoneNumber);

            //first look for exact
            for (int i = 0; i < matches.size(); i++) {
                ItemList item = matches.get(i);
                if (digitsOnly.equals(stripNonDigits(item.getItems().get(0).getAddress()))) {
                    closest = item;
                    break;
                } else if(item.getName()==null) {
                    continue;
                }
                else if(closest== null){
                    closest = item;  //keep first named item
                }
            }
            if (closest == null) {
                closest = matches.get(0);
            }
        }

        return closest;

    }

    /**
     * Matches stored numbers that contain phoneNumber anywhere, so "0100" matches every number
     * holding that run of digits. Spaces or brackets in a stored number are kept and can stop a
     * match.
     */
    private ArrayList<ItemList> queryByNumber(String phoneNumber) {

        // dashes are removed from the stored number before matching
        String selection = "replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",'-','') LIKE ?";
        String[] selectionArgs = {"%" + phoneNumber + "%"};

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // Without READ_CONTACTS this returns an empty list, so lookups return null instead of
        // querying.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return new ArrayList<>();
        }

        return queryContacts(selection, selectionArgs, uri);
    }

    /**
     * phoneNumber must not be null. "+1 555 010 0199" has 11 digits and is cut to its last ten,
     * "5550100199", while input with no digits returns null without a query.
     */
    public ItemList findContactByNumber(String phoneNumber) {
        String digitsOnly = stripNonDigits(phoneNumber);
        if(digitsOnly.length()>0) {
            if (digitsOnly.length() > 10) {
                return findBestMatch(digitsOnly.substring(digitsOnly.length() - 10, digitsOnly.length()));
            } else {
                return findBestMatch(digitsOnly);

            }
        }else
        {
            return null;
        }
    }

    /**
     * Returns null for codes outside the eight loaded ones, such as custom types.
     */
    public String getPhoneTypeLabel(int type) {
        Log.d("ContactsUtils", "type int:" + type + " string:" + phoneTypes.get(type));
        return phoneTypes.get(type);
    }

    /**
     * Must run before the instance lookups and getPhoneTypeLabel; calling it again rebuilds the
     * map from the new context's resources.
     */
    public void init(Context context) {
        this.context = context;
        phoneTypes = new HashMap<>();
        loadPhoneTypes();
    }

    /**
     * Unlike findContactByNumber, digits is neither stripped nor checked. The last ten characters
     * are kept as given, null throws, and an empty string becomes a pattern that matches every
     * stored number.
     */
    public ItemList findContactBySuffix(String digits) {

        if(digits.length() > 10) {
            return findBestMatch(digits.substring(digits.length()-10, digits.length()));
        } else {
            return findBestMatch(digits);

        }
    }
}

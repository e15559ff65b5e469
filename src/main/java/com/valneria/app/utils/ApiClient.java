/*
 * Sends the app's REST calls through one shared Volley queue and turns each reply into a model
 * object, or into an ApiResult for the caller's callback. init must run first: it creates the
 * queue, reads the base, shortcode, payment and order URLs from CarrierUtils, and loads the saved
 * privacy token and user id from default shared preferences. logAnalytics, submitOrder,
 * submitPayment and fetchShortcode build an ApiRequest whose body is the model's toString bytes,
 * sent as application/json; login builds a StringRequest with a hand-built JSON body. Every
 * success handler parses the reply with Jackson, and a failure there yields a ParsingError result.
 * A transport or HTTP failure yields an ApiResult wrapping the VolleyError.
 */
package com.valneria.app.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valneria.app.model.AnalyticsData;
import com.valneria.app.model.AppOrder;
import com.valneria.app.model.PaymentInfo;
import com.valneria.app.model.PaymentResponse;
import com.valneria.app.model.PaymentResponseVna;
import com.valneria.app.model.Shortcode;
import com.valneria.app.model.User;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class ApiClient {
    /**
     * Filled by init. label goes into the login body; these four fields are package-private, while
     * the URL fields below are private.
     */
    static String label;
    static String userAgent;
    static String privacyToken;
    static String clientId;

    /**
     * Set once in init from CarrierUtils. logAnalytics and login append a path to baseUrl, while
     * the other three methods post to their URL as given.
     */
    private static String baseUrl;
    private static String shortcodeUrl;
    private static String paymentUrl;
    private static String orderUrl;
    /**
     * Starts from the "user" preference and can be replaced by setUserId. logAnalytics reads it on
     * each call, so its path uses the latest value.
     */
    private static String userId;

    public final static String TAG = ApiClient.class.getSimpleName();

    /**
     * The queue shared by every request. It stays null until init runs, so a request method called
     * earlier throws NullPointerException at requestQueue.add.
     */
    private static RequestQueue requestQueue;

    public static void init(Context context, String label) {
        requestQueue = Volley.newRequestQueue(context);
        ApiClient.label = label;
        ApiClient.clientId = CarrierUtils.getInstance(context).getClientId();
        baseUrl = CarrierUtils.getInstance(context).getBaseUrl();
        shortcodeUrl = CarrierUtils.getInstance(context).getShortcodeUrl();
        paymentUrl = CarrierUtils.getInstance(context).getPaymentUrl();
        orderUrl = CarrierUtils.getInstance(context).getOrderUrl();

        // The WebView is built only to read its default user agent string. WebView must be created
        // on the main thread, so init has to run there.
        userAgent = new WebView(context).getSettings().getUserAgentString();

        // getString returns null for a key that was never saved, so the token or user id stays
        // null until setPrivacyToken or setUserId is called.
        privacyToken = PreferenceManager.getDefaultSharedPreferences(context).getString("priv", null);
        userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user", null);
    }

    /**
     * Changes only the in-memory value; the "priv" preference is not written, so a later init
     * reloads the stored token.
     */
    public static void setPrivacyToken(String token) {
        privacyToken = token;
    }

    public static void logAnalytics(String tag, int method, final AnalyticsData data, final AnalyticsCallback callback) {
        // If userId is still null, string concatenation puts the text null into the path.
        String path = "/rest/v1/ggtt/log/user/" + userId;
        String fullPath = baseUrl+path;
        ApiRequest request = new ApiRequest(
                method,
                fullPath,
                new Response.Listener<String>() {
                    // Volley calls this on the main thread with the reply body. The try also
                    // covers onAnalyticsLogged, so an exception thrown by the callback itself is
                    // reported to onError as a ParsingError.
                    @Override
                    public void onResponse(String response) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            final AnalyticsData result = objectMapper.readValue(response, AnalyticsData.class);
                            callback.onAnalyticsLogged(result);
                        } catch (Exception e) {
                            callback.onError(new ApiResult(null, ErrorType.ParsingError, e.toString()));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error.networkResponse can be null. When present, its bytes are decoded as UTF-8 only
                        // for logging.
                        if (error.networkResponse != null) {
                            try {
                                String response = new String(error.networkResponse.data, "utf-8");
                                Log.d(TAG, response);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // The wrapped VolleyError carries the status and body. errorType and
                        // message are null here, which tells this result apart from a ParsingError
                        // result, whose VolleyError is null.
                        callback.onError(new ApiResult(error, null, null));
                    }
                }
        ) {
            // The content type makes the server read the body as JSON.
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                Log.d("ANALYTICS", data.toString());
                // The body is data.toString() encoded in the platform default charset (UTF-8 on
                // Android), so what is sent is whatever AnalyticsData.toString produces.
                return data.toString().getBytes();
            }
        };

        // Volley's RequestQueue.cancelAll(tag) can drop this request together with any others that
        // share the tag.
        request.setTag(tag);
        // No retry policy is set here, so the request keeps the one it was built with, unlike
        // submitOrder, submitPayment and login.
        requestQueue.add(request);
    }

    /**
     * Posts the order to orderUrl and hands the parsed PaymentResponseVna to onOrderPlaced; errors
     * are handled as in logAnalytics.
     */
    public static void submitOrder(String tag, int method, final AppOrder order, final OrderCallback callback) {
        ApiRequest request = new ApiRequest(
                method,
                orderUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw reply is logged before parsing, so it appears in the log even
                        // when parsing fails.
                        Log.d("ANALYTICS", response);
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            final PaymentResponseVna orderResponse = objectMapper.readValue(response, PaymentResponseVna.class);
                            callback.onOrderPlaced(orderResponse);
                        } catch (Exception e) {
                            callback.onError(new ApiResult(null, ErrorType.ParsingError, e.toString()));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            try {
                                String response = new String(error.networkResponse.data, "utf-8");
                                Log.d(TAG, response);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onError(new ApiResult(error, null, null));
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                Log.d("ANALYTICS", order.toString());
                return order.toString().getBytes();
            }
        };

        // A 60*1000 = 60000 ms timeout with 0 retries means Volley makes one attempt, and a slow
        // server produces a timeout error after a minute rather than a second submission.
        request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * Follows the same flow as submitOrder, but the reply maps to PaymentResponse and goes to
     * onPaymentProcessed.
     */
    public static void submitPayment(String tag, int method, final PaymentInfo paymentInfo, final PaymentCallback callback) {
        ApiRequest request = new ApiRequest(
                method,
                paymentUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("ANALYTICS", response);
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            final PaymentResponse paymentResponse = objectMapper.readValue(response, PaymentResponse.class);
                            callback.onPaymentProcessed(paymentResponse);
                        } catch (Exception e) {
                            callback.onError(new ApiResult(null, ErrorType.ParsingError, e.toString()));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            try {
                                String response = new String(error.networkResponse.data, "utf-8");
                                Log.d(TAG, response);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onError(new ApiResult(error, null, null));
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                // payment details are not logged
                return paymentInfo.toString().getBytes();
            }
        };

        // Like submitOrder, this makes a single 60-second attempt, so Volley never sends the
        // payment a second time after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * Sends the given Shortcode as the body and delivers a newly parsed Shortcode; the object
     * passed in is not updated.
     */
    public static void fetchShortcode(String tag, int method, final Shortcode shortcode, final ShortcodeCallback callback) {
        ApiRequest request = new ApiRequest(
                method,
                shortcodeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            final Shortcode newShortcode = objectMapper.readValue(response, Shortcode.class);
                            callback.onShortcodeLoaded(newShortcode);
                        } catch (Exception e) {
                            callback.onError(new ApiResult(null, ErrorType.ParsingError, e.toString()));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            try {
                                String response = new String(error.networkResponse.data, "utf-8");
                                Log.d(TAG, response);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onError(new ApiResult(error, null, null));
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                Log.d("ANALYTICS", shortcode.toString());
                return shortcode.toString().getBytes();
            }
        };

        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * Posts label, username and password to baseUrl plus /rest/v1/authentication and passes the
     * parsed User to onUserLoaded.
     */
    public static void login(final String tag, String username, String password, final UserCallback callback) {
        // JSONObject.quote wraps each value in quotes and escapes quotes, backslashes and control
        // characters, so a password a"b becomes "a\"b" and the body stays valid JSON. A null value
        // becomes an empty quoted string.
        final String body = "{" +
                "\"label\":" + JSONObject.quote(label) + "," +
                "\"username\": " + JSONObject.quote(username) + "," +
                "\"password\": " + JSONObject.quote(password) +
                "}";

        // Uses a plain StringRequest rather than ApiRequest; the body is built once above, so
        // getBody returns the same bytes on every call.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                baseUrl + "/rest/v1/authentication",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            final User user = objectMapper.readValue(response, User.class);
                            callback.onUserLoaded(user);
                        } catch (Exception e) {
                            callback.onError(new ApiResult(null, ErrorType.ParsingError, e.toString()));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the other methods, this one does not log the error body of a
                        // failed login.
                        callback.onError(new ApiResult(error, null, null));
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                return body.getBytes();
            }
        };

        // Login gets a single attempt with a 10-second timeout.
        request.setRetryPolicy(defaultRetryPolicy());
        request.setTag(tag);
        requestQueue.add(request);
    }

    public static void setUserId(String user) {
        userId = user;
    }

    /**
     * An initial timeout of 10000 ms with 0 retries; the backoff multiplier has no effect because
     * there is never a retry.
     */
    static RetryPolicy defaultRetryPolicy() {
        return new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

}

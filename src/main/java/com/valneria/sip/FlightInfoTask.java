/*
 * Fetches flight details for the receipt's tail number on a background thread and copies them onto
 * that same receipt. The lookup URL comes from formatting the environment's aircraft lookup
 * template with the tail number. The JSON reply is read whole and each field is set through the
 * receipt's setters. The filled receipt is also stored in the NetworkManager singleton. A 404
 * yields null; other failures yield the receipt as it stands.
 */
package com.valneria.sip;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.valneria.gogosiplibrary.EnvironmentPrefs;
import org.json.JSONException;
import org.json.JSONObject;

class FlightInfoTask extends AsyncTask<Receipt,Void,Receipt> {

    private Context context;

    public FlightInfoTask(Context context) {
        this.context = context;
    }

    protected Receipt fetchFlightInfo(Receipt receipt) {

        // The environment template is used as a format string, so it needs one specifier for the
        // tail number; an empty tail from the tail lookup is substituted as it is.
        String strUrl = String.format(
                EnvironmentPrefs
                        .getEnvironment(context)
                        .getAircraftLookupUrl(),
                receipt.getTailNumber());
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            // getResponseCode sends the request; a 404 returns null, which the listener receives
            // as no flight info.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            in = urlConnection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // Lines are joined without their line breaks, which JSON parsing does not need.
            String line = reader.readLine();
            StringBuilder contents = new StringBuilder();
            while (line != null) {
                contents.append(line);
                line = reader.readLine();
            }
            JSONObject responseObject = new JSONObject(contents.toString());
            // getString throws JSONException when a key is absent, so the setters that ran before
            // the missing key have already written to the receipt.
            receipt.setTailNumber(responseObject.getString("TailNum"));
            receipt.setAirlineName(responseObject.getString("AirlineName"));
            receipt.setAirlineIcao(responseObject.getString("AirlineICAO"));
            receipt.setAirlineIata(responseObject.getString("AirlineIATA"));
            receipt.setFlightNumber(responseObject.getString("FlightNum"));
            receipt.setFlightNumberNumeric(responseObject.getString("FlightNumNumeric"));
            receipt.setDepartureIcao(responseObject.getString("DepartureICAO"));
            receipt.setDepartureIata(responseObject.getString("DepartureIATA"));
            receipt.setDestinationIcao(responseObject.getString("DestinationICAO"));
            receipt.setDestinationIata(responseObject.getString("DestinationIATA"));
            receipt.setDepartureTime(responseObject.getString("DepartureTime"));
            receipt.setDestinationTime(responseObject.getString("DestinationTime"));
            receipt.setTxRouting(responseObject.getString("TxRouting"));
            NetworkManager.getInstance().setReceipt(receipt);
            return receipt;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closing the stream and disconnecting run on every path, including the early 404
            // return.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // On failure the given receipt is returned unchanged
        Log.d("FLIGHTINFO", "Unable to retrieve from FIG - reporting Status Tray only");
        return receipt;

    }

    @Override
    protected Receipt doInBackground(Receipt... params) {
        return fetchFlightInfo(params[0]);
    }
}

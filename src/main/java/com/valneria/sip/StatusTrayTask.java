/*
 * Reads the in-flight status tray on a background thread and turns it into a new Receipt. It
 * fetches the environment's status tray URL, reads the whole reply and takes the
 * Response.flightInfo object. It copies sixteen fields through getStringOrEmpty, then stores the
 * receipt in the NetworkManager singleton and returns it. Any I/O or JSON failure returns null
 * instead.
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
import java.net.URL;

import com.valneria.gogosiplibrary.EnvironmentPrefs;
import org.json.JSONException;
import org.json.JSONObject;

class StatusTrayTask extends AsyncTask<Void,Void,Receipt> {

    private Context context;

    public StatusTrayTask(Context context) {
        this.context = context;
    }

    /**
     * Returns the named value, or an empty string when obj lacks the key, so one absent field
     * never discards the rest of the receipt; the stack trace is still printed.
     */
    private String getStringOrEmpty(JSONObject obj, String name ) {

        String optStr = "";
        try {
            optStr = obj.getString(name);
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return optStr;
    }

    protected Receipt fetchStatusTray() {

        final String STATUS_TRAY_ENDPOINT =
                EnvironmentPrefs
                        .getEnvironment(context)
                        .getStatusTrayUrl();

        HttpURLConnection urlConnection = null;
        InputStream in = null;

        try {
            URL url = new URL(STATUS_TRAY_ENDPOINT);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only connecting is capped, at 10,000 ms; reading the stream next throws IOException
            // on an HTTP error status, which ends in the null return.
            urlConnection.setConnectTimeout(10000);
            in = urlConnection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = reader.readLine();
            StringBuilder contents = new StringBuilder();
            while (line != null) {
                contents.append(line);
                line = reader.readLine();
            }
            Log.d("STATUS TRAY", "RESPONSE" + contents.toString());
            JSONObject responseObject = new JSONObject(contents.toString());

            // getJSONObject throws JSONException if Response or flightInfo is missing, so unlike a
            // single absent field, a missing container makes the whole fetch return null.
            JSONObject flightInfoObj = responseObject
                    .getJSONObject("Response")
                    .getJSONObject("flightInfo");

            Receipt receipt = new Receipt();

            receipt.setTailNumber(getStringOrEmpty(flightInfoObj, "tailNumber"));
            receipt.setAirlineName(getStringOrEmpty(flightInfoObj, "airlineName"));
            // The reply's airlineCode goes to the ICAO field and airlineCodeIata to the IATA
            // field; the airport codes follow the same split.
            receipt.setAirlineIcao(getStringOrEmpty(flightInfoObj, "airlineCode"));
            receipt.setAirlineIata(getStringOrEmpty(flightInfoObj, "airlineCodeIata"));
            receipt.setFlightNumber(getStringOrEmpty(flightInfoObj, "flightNumberInfo"));
            receipt.setFlightNumberNumeric(getStringOrEmpty(flightInfoObj, "flightNumberNumeric"));
            receipt.setDepartureIcao(getStringOrEmpty(flightInfoObj, "departureAirportCode"));
            receipt.setDepartureIata(getStringOrEmpty(flightInfoObj, "departureAirportCodeIata"));
            receipt.setDestinationIcao(getStringOrEmpty(flightInfoObj, "destinationAirportCode"));
            receipt.setDestinationIata(getStringOrEmpty(flightInfoObj, "destinationAirportCodeIata"));
            // An absent key gives an empty string here, which fails to parse, so expectedArrival
            // and utcTime end up null rather than the fetch failing.
            receipt.setExpectedArrival(getStringOrEmpty(flightInfoObj, "expectedArrival"));
            receipt.setUtcTime(getStringOrEmpty(flightInfoObj, "utcTime"));
            receipt.setAltitude(getStringOrEmpty(flightInfoObj, "altitude"));
            receipt.setHSpeed(getStringOrEmpty(flightInfoObj, "HSpeed"));
            receipt.setLatitude(getStringOrEmpty(flightInfoObj, "latitude"));
            receipt.setLongitude(getStringOrEmpty(flightInfoObj, "longitude"));
            // Stored before returning, so getReceipt gives the latest successful fetch even before
            // the result reaches the main thread.
            NetworkManager.getInstance().setReceipt(receipt);

            return receipt;

        } catch (IOException e) {
            // MalformedURLException is a subclass of IOException, so a bad endpoint is handled
            // here too.
            Log.d("STATUS TRAY", "StatusTray error 2");
            e.printStackTrace();
        } catch (JSONException e) {
            Log.d("STATUS TRAY", "StatusTray error 3");
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected Receipt doInBackground(Void... params) {
        return fetchStatusTray();
    }
}

/*
 * Asks the environment's tail service for the aircraft's tail number on a background thread. It
 * returns a new Receipt holding only that value, which is also stored in the NetworkManager
 * singleton. Network or JSON parse failures return null.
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

class TailLookupTask extends AsyncTask<Void,Void,Receipt> {

    private Context context;

    public TailLookupTask(Context context) {
        this.context = context;
    }

    /**
     * Works as in the status tray task: an absent key yields an empty string instead of failing
     * the lookup.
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

    protected Receipt lookupTail() {

        final String TAIL_SERVICE_ENDPOINT =
                EnvironmentPrefs
                        .getEnvironment(context)
                        .getTailServiceUrl();

        HttpURLConnection urlConnection = null;
        InputStream in = null;

        try {
            URL url = new URL(TAIL_SERVICE_ENDPOINT);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only connecting is capped, at 10,000 ms; an HTTP error status makes getInputStream
            // throw IOException, and the method returns null.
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
            Log.d("TAIL LOOKUP", "RESPONSE" + contents.toString());
            JSONObject responseObject = new JSONObject(contents.toString());

            Receipt receipt = new Receipt();

            // If the reply has no tail key, the receipt still comes back non-null with an empty
            // tail, so the callback goes on to the flight info fetch with that empty value.
            receipt.setTailNumber(getStringOrEmpty(responseObject, "tail"));
            NetworkManager.getInstance().setReceipt(receipt);

            return receipt;

        } catch (IOException e) {
            // MalformedURLException from a bad endpoint is an IOException and is caught here as
            // well.
            e.printStackTrace();
        } catch (JSONException e) {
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
        return lookupTail();
    }
}

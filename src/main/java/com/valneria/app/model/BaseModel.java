/*
 * Gives subclasses a toString that serializes them to JSON with Jackson, and a logJson that
 * pretty-prints that JSON to the debug log.
 */
package com.valneria.app.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
    public void logJson (String tag) {
        try {
            // Reparses the text to indent it by two spaces; text that does not parse is logged raw
            // after a Bad JSON prefix instead.
            Log.d(tag, new JSONObject(this.toString()).toString(2));
        } catch (JSONException e) {
            Log.d(tag, "Bad JSON: " + this.toString());
            e.printStackTrace();
        }
    }

    @Override
    public String toString(){
		// A new mapper is built on each call. On a write error the stack trace is printed, and
		// whatever text was written, possibly none, is returned.
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
		StringWriter stringWriter = new StringWriter();
		try {
			mapper.writeValue(stringWriter, this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringWriter.toString();
	}
}

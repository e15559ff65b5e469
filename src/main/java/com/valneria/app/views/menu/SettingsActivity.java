/*
 * Shows and edits shared preferences: vibrate, sound, message count and, in debug builds, captcha
 * and server environment. onCreate sets up the session and preferences, then updateSettingsUi
 * fills every control from saved values. Each toggle handler writes its own key and may give
 * feedback such as a vibration or a notification sound. Deleting the ground registration goes
 * through showEnvironmentChangeDialog, which confirms before unregistering and also rewrites the
 * "env" preference from the current Wi-Fi SSID. The airplane-mode and Wi-Fi handlers only open the
 * system settings screens.
 */
package com.valneria.app.views.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.valneria.app.AppController;
import com.valneria.app.BuildConfig;
import com.valneria.app.R;
import com.valneria.app.utils.AnalyticsTracker;
import com.valneria.app.utils.CarrierUtils;
import com.valneria.sip.RegistrationListener;

import java.io.IOException;

/**
 * Registration callbacks are received here but leave this screen unchanged; the dialog's OK path
 * unregisters the device with this activity as the listener.
 */
public class SettingsActivity extends Activity implements RegistrationListener {

    /**
     * Holds this same activity, set in onCreate; it is used for system services, the environment
     * lookup and as the MediaPlayer data source context.
     */
    private Context context;
    private Vibrator vibrator;
    /**
     * Default shared preferences, assigned in onCreate before updateSettingsUi runs; every setting
     * on this screen is read and written through it.
     */
    SharedPreferences preferences;

    /**
     * Shared AppController instance; its isRegistered result decides both the dimming of the
     * delete control and whether the confirmation dialog appears.
     */
    AppController session;

    @Override
    public void onSuccess(String sessionId) {}


    @Override
	public void onSendSms(String executionDate, String messageBody) {
	}

    @Override
    public void onRegistrationFailed(String value) {}

    /**
     * Updates the Settings UI
     */
    final void updateSettingsUi() {

        //Toggle the delete_gr_button and delete_gr_text
        TextView deleteGrButton = (TextView) findViewById(R.id.delete_gr_button);
        TextView deleteGrText = (TextView) findViewById(R.id.delete_gr_text);
        // Unregistered, the delete control is only dimmed, not disabled. Clicks still arrive, and
        // showEnvironmentChangeDialog skips the dialog.
        if(session.isRegistered()) {
            deleteGrButton.setAlpha(1f);
            deleteGrText.setAlpha(1f);
        } else {
            deleteGrButton.setAlpha(0.5f);
            deleteGrText.setAlpha(0.5f);
        }

        //Set Vibrate
        ToggleButton vibrateToggle = (ToggleButton) findViewById(R.id.toggle_button);
        vibrateToggle.setChecked(preferences.getBoolean("vibrate", true));

        //Set Sounds
        ToggleButton soundsToggle = (ToggleButton) findViewById(R.id.sound_toggle_button);
        soundsToggle.setChecked(preferences.getBoolean("sound", true));

        //Set Message Count
        Spinner messageCountSpinner = (Spinner) findViewById(R.id.setting_number_messages_display_spinner);
        ArrayAdapter<String> adapter = (ArrayAdapter) messageCountSpinner.getAdapter();
        // The saved count, default "100", is matched against the spinner adapter's item strings to
        // find the row to select.
        int position = adapter.getPosition(preferences.getString("messagecount", "100"));
        messageCountSpinner.setSelection(position);
        // The chosen row's text is saved as the new count, but nothing is written when no row view
        // is passed. Each call to updateSettingsUi, including the one after unregistering,
        // replaces this listener.
        messageCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    preferences.edit().putString("messagecount", ((TextView) view).getText().toString()).apply();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Show CAPTCHA, Environment checkbox if release build is debug
        if (BuildConfig.BUILD_TYPE.contains("debug")){
            // This runs only for build types whose name contains "debug"; in other builds the env
            // and captcha toggles are not touched here.
            ToggleButton envToggle = (ToggleButton) findViewById(R.id.env_toggle_button);
            // The toggle is checked exactly when CarrierUtils reports an environment named PROD,
            // compared ignoring case.
            if (CarrierUtils.getEnvironment(context).name().equalsIgnoreCase("PROD")) {
                envToggle.setChecked(true);
            } else {
                envToggle.setChecked(false);
            }

            ToggleButton captchaToggle = (ToggleButton) findViewById(R.id.captcha_toggle_button);
            captchaToggle.setChecked(preferences.getBoolean("captcha", true));
        }
    }

    /**
     * Sets the Environment to either "LAB" or "PROD".
     */
    private void setEnvironmentFromToggle(View v) {
        // Checked maps to "PROD" and unchecked to "LAB".
        boolean on = ((ToggleButton) v).isChecked();
        CarrierUtils.setEnvironment(this, on ? "PROD" : "LAB");
    }

    /**
     * Shows a confirmation dialog, then sets the "env" preference
     * from the current Wi-Fi network.
     */
    private void showEnvironmentChangeDialog(String title, String message) {

        //Show the dialog only if the phone is ground-registered
        if(session.isRegistered()) {
            //Show the Modal
            AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
            confirmDialogBuilder.setTitle(title);
            confirmDialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            confirmDialogBuilder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // This activity is passed as the listener, but its callbacks are empty, so the
                    // toast and UI refresh below run right after the call rather than on a
                    // reported success.
                    session.deleteGroundRegistration(SettingsActivity.this);

                    Toast.makeText(getBaseContext(), getString(R.string.setting_message_device_unregistered), Toast.LENGTH_SHORT).show();

                    //Update the UI for the new settings
                    updateSettingsUi();

                }
            });
            // show returns at once, so the "env" code below runs before the user picks a button.
            // It also runs when the device is unregistered and no dialog appeared.
            AlertDialog dialog = confirmDialogBuilder.create();
            dialog.show();
        }

        //Now we want to set the preferences "env" key to PROD or LAB based on this
        WifiManager mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // SSID and connection details are logged at debug level before the match.
        WifiInfo currentWifi = mainWifi.getConnectionInfo();
        Log.d("wifiInfo", currentWifi.toString());
        Log.d("SSID", currentWifi.getSSID());

        // For example, an SSID containing SIT while the session is enabled stores LAB. With the
        // session disabled, or on any other network, PROD is stored.
        if(currentWifi.getSSID().contains("SIT")) {

            //Connected to SIT network.
            if(session.isEnabled()) {
                preferences.edit().putString("env", "LAB").apply();
            } else {
                //Hmm it's PROD then
                preferences.edit().putString("env", "PROD").apply();
            }
        } else {
            //Not on the SIT network, so environment is PROD.
            preferences.edit().putString("env", "PROD").apply();
        }
    }


    /**
     * called when a button is clicked
     *
     * @param v
     */
    public void deleteGrButtonClicked(View v) {
        // This shares the dialog with the env toggle, so pressing delete also rewrites the "env"
        // preference from the current Wi-Fi network.
        showEnvironmentChangeDialog(getString(R.string.setting_dialog_delete_gr_title), getString(R.string.setting_dialog_delete_gr_message));
    }

    /**
     * Change Airplane mode
     */
    public void onChangeAirplaneMode(View v) {
        startActivity(new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    /**
     * Change Wifi mode
     */
    public void onChangeWifiMode(View v) {
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

        // Assigned first because later code in this class reads context, starting with the
        // vibrator lookup below.
        context = this;

        // session and preferences must both be set before updateSettingsUi at the end of this
        // method, which dereferences them.
        session = AppController.getInstance();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    RelativeLayout backButton=(RelativeLayout)findViewById(R.id.back_button_layout);
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        
        backButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			    public void onClick(View v) {
			        finish();
			 }
		});		
        
        //Fill in all controls from the saved preferences
        updateSettingsUi();
      }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with collectLifecycleData in onResume, so lifecycle data is gathered between
        // resume and pause of this screen.
        AnalyticsTracker.pauseLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.collectLifecycleData(this);
    }

    public void onToggleCaptchaClicked(View v) {
        boolean on = ((ToggleButton) v).isChecked();
        // This only saves the new state; updateSettingsUi reads it back in debug builds, with true
        // as the default.
        preferences.edit().putBoolean("captcha", on).apply();
    }

    public void onToggleEnvClicked(View v) {
        // Because the dialog does not block, setEnvironmentFromToggle applies the toggle's
        // environment immediately after the Wi-Fi-based "env" write, before the user confirms or
        // cancels.
        showEnvironmentChangeDialog("Server Environment", "Ground Registration will be deleted.  You will need to re-register your phone on the ground.");
        setEnvironmentFromToggle(v);
    }

    public void onToggleSoundClicked(View v) {
        boolean on = ((ToggleButton) v).isChecked();
        SharedPreferences.Editor sharedPrefEditor = preferences.edit();
        sharedPrefEditor.putBoolean("sound", on);
        sharedPrefEditor.apply();

        // Turning sound on previews it by playing the default notification sound once on the
        // notification stream; turning it off plays nothing.
        if (on) {
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(this.context, notificationUri);
                mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                // prepare is synchronous, so start can follow directly without waiting for a
                // prepared callback.
                mp.prepare();

                // The player releases itself once playback completes; a failure below releases it
                // at once.
                mp.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mp.release();
            } catch (SecurityException e) {
                e.printStackTrace();
                mp.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mp.release();
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
            }
        }
    }

    public void onToggleVibrateClicked(View v) {
        boolean on = ((ToggleButton) v).isChecked();
        SharedPreferences.Editor sharedPrefEditor = preferences.edit();
        sharedPrefEditor.putBoolean("vibrate", on);
        sharedPrefEditor.apply();

        if (on) {
            // Turning vibrate on gives a 500 ms buzz as feedback; turning it off cancels any
            // vibration in progress.
            vibrator.vibrate(500);
        } else {
            vibrator.cancel();
        }
    }


}

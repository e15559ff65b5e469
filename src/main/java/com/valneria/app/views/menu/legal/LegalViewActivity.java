/*
 * Shows a legal page in a WebView with JavaScript enabled. Without intent data it loads the URL
 * from a string resource. With data it picks a bundled, locale-specific HTML asset by name and
 * relabels the back control.
 */
package com.valneria.app.views.menu.legal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.app.R;
import com.valneria.app.utils.AnalyticsTracker;

public class LegalViewActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal_view);

        RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);

        Intent intent = getIntent();
        Uri data = intent.getData();
        String url = null;

        if(data == null)
        	url = getString(R.string.legal_url);
        else {
        	String dataStr = data.toString();
        	String host = dataStr.split("//")[1];
        	if(host.equalsIgnoreCase("privacy_url"))
        		url = "file:///android_asset/legal-" + getString(R.string.locale) + "/Privacy Policy.html";
            else if(host.equalsIgnoreCase("terms_url"))
            	url = "file:///android_asset/legal-" + getString(R.string.locale) + "/Terms Of Use.html";
            else if(host.equalsIgnoreCase("eula_url"))
            	url = "file:///android_asset/legal-" + getString(R.string.locale) + "/End User License Agreement.html";

        	// Only deep-linked pages relabel the back control with nav_back. The default page
        	// keeps the layout's own text.
        	TextView textView = (TextView) backButtonLayout.findViewById(R.id.menu_text);
        	textView.setText(R.string.nav_back);
        }

		webView = (WebView) findViewById(R.id.legal_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(url);

		backButtonLayout.setOnClickListener(new LegalBackClickListener(this));

        TextView headerView = (TextView) findViewById(R.id.text_header);
        headerView.setText(R.string.legal_title);
	}

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker.pauseLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.collectLifecycleData(this);
    }
}

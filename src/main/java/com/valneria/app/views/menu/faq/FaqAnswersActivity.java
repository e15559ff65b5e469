/*
 * Shows one FAQ question and its answer, both passed in as string extras by the FAQ list's item
 * click, and closes itself when the back area is tapped. Nothing changes on screen after onCreate;
 * only analytics lifecycle tracking runs on pause and resume.
 */
package com.valneria.app.views.menu.faq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.app.R;
import com.valneria.app.utils.AnalyticsTracker;

import java.util.Locale;

/**
 * Displays a FAQ Question and Answer.
 */
public class FaqAnswersActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq_answer);

        RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);

        TextView questionView = (TextView) findViewById(R.id.faq_question);
        TextView answerView = (TextView) findViewById(R.id.faq_answer);

        Intent intent = getIntent();
        // Reads the extras under the exact keys FaqItemClickListener writes. The question must be
        // present because it is uppercased with Locale.ENGLISH, which gives the same result
        // whatever the device locale is.
        String question = intent.getExtras().getString("Question");
        String answer = intent.getExtras().getString("Answer");

        // Questions are shown in uppercase.
        questionView.setText(question.toUpperCase(Locale.ENGLISH));
        answerView.setText(answer);
        backButtonLayout.setOnClickListener(new FaqAnswersBackClickListener(this));

        TextView headerView = (TextView) findViewById(R.id.text_header);
        headerView.setText(R.string.faq_answer);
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

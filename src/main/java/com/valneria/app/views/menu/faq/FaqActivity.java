package com.valneria.app.views.menu.faq;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.app.R;
import com.valneria.app.utils.AnalyticsTracker;

/**
 * Displays a list of FAQs. When an FAQ list entry is clicked, its associated answer is read from
 * an internal resource and displayed in another activity.
 */
public class FaqActivity extends Activity {
    /**
     * Package-visible so FaqItemClickListener can read the clicked question from this list.
     */
    ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);

        listView = (ListView) findViewById(R.id.faq_list_view);

        RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);

        //Read in question array and answer array
        String[] questionArray = getResources().getStringArray(R.array.faq_questions);
        // Answers are matched to questions by list position, so both arrays must keep the same
        // order. The answer array needs at least as many entries as the question array.
        final String[] answerArray = getResources().getStringArray(R.array.faq_answers);

        //Create an array adapter with a custom layout to display questions.
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
                R.layout.list_item_faq,
                R.id.faq_question,
                questionArray);

        //Set the array adapter on the list view
        listView.setAdapter(listAdapter);

        //Create a click listener based on answer values
        listView.setOnItemClickListener(new FaqItemClickListener(this, answerArray));

        backButtonLayout.setOnClickListener(new FaqBackClickListener(this));

        TextView headerView = (TextView) findViewById(R.id.text_header);
        headerView.setText(getString(R.string.faq_title));
	}

    @Override
    public void onPause() {
        super.onPause();
        // Paired with collectLifecycleData in onResume, so analytics covers only the time this
        // screen is in the foreground.
        AnalyticsTracker.pauseLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.collectLifecycleData(this);
    }
}

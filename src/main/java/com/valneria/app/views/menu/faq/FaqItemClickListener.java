/*
 * Opens the answer screen for a tapped FAQ question, passing the question text and its answer as
 * extras.
 */
package com.valneria.app.views.menu.faq;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * When a FAQ question is clicked, the FAQ answer should be shown in another activity
 */
class FaqItemClickListener implements AdapterView.OnItemClickListener {
    final FaqActivity activity;
    final String[] answers;

    FaqItemClickListener(FaqActivity faqActivity, String[] answers) {
        activity = faqActivity;
        this.answers = answers;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String question = (String) activity.listView.getItemAtPosition(position);
        // The position indexes both the list's questions and this answers array, so the two
        // resource arrays must keep the same length and order. A position past the end of answers
        // throws.
        String answer = answers[position];
        Intent intent = new Intent(activity, FaqAnswersActivity.class);
        intent.putExtra("Question", question);
        intent.putExtra("Answer", answer);
        activity.startActivity(intent);
    }
}

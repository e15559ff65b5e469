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

    FaqItemClickListener(FaqActivity faqActivity, String[] values) {
        activity = faqActivity;
        answers = values;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String optionText = (String) activity.listView.getItemAtPosition(position);
        // The position indexes the answer array directly; a shorter answer array throws
        // ArrayIndexOutOfBoundsException here.
        String answer = answers[position].toString();
        Intent intent = new Intent(activity, FaqAnswersActivity.class);
        // The "Question" and "Answer" keys must match those read in FaqAnswersActivity.
        intent.putExtra("Question", optionText);
        intent.putExtra("Answer", answer);
        activity.startActivity(intent);
    }
}

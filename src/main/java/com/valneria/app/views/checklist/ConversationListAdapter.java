/*
 * Turns each Conversation into a row. The name and time are bold when SmsRepository counts unread
 * messages in the thread. The name line is built by matching each recipient to a contact, the
 * snippet is shortened to one line, and the time is shown relative to now. Every row is inflated
 * fresh. A contact photo loads asynchronously through ContactPhotoLoader only for a
 * single-recipient thread. The list given to the constructor is held by reference, not copied.
 */
package com.valneria.app.views.checklist;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneria.app.R;
import com.valneria.app.model2.Conversation;
import com.valneria.app.model2.ItemList;
import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.utils.ContactsUtils;
import com.valneria.app.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one list_item_conversation row for each Conversation in the list given to the constructor.
 */
public class ConversationListAdapter extends ArrayAdapter<Conversation> {

    private final static String TAG = ConversationListAdapter.class.getSimpleName();

    private Context context;
    private List<Conversation> items;

    public ConversationListAdapter(Context context, int textViewResourceId, List<Conversation> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for any position.
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a new row and ignores convertView, so bold text set for an earlier
        // unread row never carries over to this one.
        convertView = inflater.inflate(R.layout.list_item_conversation, null);

        // These ids must exist in list_item_conversation; otherwise findViewById returns null and
        // the setText and setTypeface calls below throw.
        TextView from = (TextView) convertView.findViewById(R.id.messages_contact_name);
        TextView body = (TextView) convertView.findViewById(R.id.messages_snippet);
        TextView date = (TextView) convertView.findViewById(R.id.messages_time);
        ImageView contactImage = (ImageView) convertView.findViewById(R.id.messages_contact_image);

        // Read straight from items; position stays below getCount, which measures the same list.
        Conversation conversation = items.get(position);

        boolean unread = false;
        if (conversation != null) {
            // SmsRepository is asked again each time a row is bound, and only whether the count is
            // above zero is used.
            int unreadNumber = SmsRepository.getInstance().countUnreadMessages(conversation);
            unread = unreadNumber > 0;
        } else {
            // A null conversation is shown as unread.
            unread = true;
        }

        // If the thread is unread then we bold the fields
        if (unread) {
            from.setTypeface(null, Typeface.BOLD);
            date.setTypeface(null, Typeface.BOLD);
        }

        // With no recipients label, the name field keeps its inflated text.
        String label = conversation != null ? conversation.getRecipients() : null;
        if (label != null) {
            // The label holds comma-separated entries. Each entry is looked up as a contact suffix
            // and the names are joined for display.
            String[] labels = label.split(",");
            if (labels != null) {
                // Shared across the loop, so each unmatched entry takes the next lower number.
                int id = -1;
                ArrayList<ItemList> itemList = new ArrayList<ItemList>();
                // The entry count decides the photo: "a" gives 1 and loads a photo, while "a,b"
                // gives 2 and loads none.
                int size = labels.length;
                for (int i = 0; i < labels.length; ++i) {
                    ItemList item = ContactsUtils.getInstance().findContactBySuffix(labels[i]);
                    if (item == null && labels[i] != null) {
                        // An entry with no matching contact gets a placeholder with a decreasing
                        // negative number, so two unmatched entries get -1 and -2.
                        item = new ItemList(labels[i], id--, labels[i], 2);
                    }
                    // A photo is loaded only when the label has exactly one entry.
                    if (item != null && size == 1) {
                        // Loading image if we have only one item in the recipients label
                        new ContactPhotoLoader(contactImage, context, false).execute(new ItemList[]{item});
                    }

                    // Every entry adds an item, matched or placeholder, so joinContactNames gets
                    // them in label order.
                    itemList.add(item);
                }
                from.setText(ContactsUtils.joinContactNames(itemList));
            }
        }

        if (conversation != null && conversation.getSnippet() != null && conversation.getSnippet().length() > 0) {
            // Snippets longer than 20 characters are cut to 20 plus "...". A 25-character value
            // shows as 23 characters. Line separators become spaces so the snippet stays on one
            // line.
            String displaySnippet = conversation.getSnippet().length() > 20 ? conversation.getSnippet().substring(0, 20) + "..." : conversation.getSnippet();
            // Truncation runs before separators are replaced, so the 20-character limit counts
            // line separators as characters.
            String bodyText = displaySnippet.replace(System.getProperty("line.separator"), " ");
            body.setText(bodyText);
            // The relative time is set only when a snippet is present, so rows without one leave the
            // date field as inflated.
            String dateText = TimeFormatter.formatRelativeTime(conversation.getDate());
            date.setText(dateText);
        } else {
            // Reached for a null conversation or an empty snippet. The body is cleared and the
            // time is left as inflated.
            body.setText("");
        }

        return convertView;
    }
}

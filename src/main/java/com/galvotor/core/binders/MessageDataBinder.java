/*
 * Binds private messages, both as list rows and as a full message fragment. A list row shows the
 * subject with a greyed plain-text preview of the body, and a time for today's messages or a date
 * otherwise. It adds a From or To line chosen by figureBox, which compares the sender and state
 * with the current user id read at construction. The fragment shows the to, from, subject and a
 * formatted timestamp as plain text and renders the body as HTML in a web view.
 */
package com.galvotor.core.binders;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvotor.api.util.DateUtils;
import com.galvotor.core.R;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.Message;

public class MessageDataBinder extends ItemDataBinder {
    private static final String TAG = "MessageDataBinder";

    private long mUserId;

    public MessageDataBinder(Context context) {
        super(context);

        AndroidConfiguration config = new AndroidConfiguration(context);
        mUserId = config.getUserId();
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void bindListItem(View view, Context context, Cursor cursor) {
        // from or to
        Long fromUserId = cursor.getLong(cursor.getColumnIndex("from_user_id"));
        int stateId = cursor.getInt(cursor.getColumnIndex("state_id"));

        String subject = cursor.getString(cursor.getColumnIndex("subject"));
        String body = cursor.getString(cursor.getColumnIndex("body"));
        String timestamp = cursor.getString(cursor.getColumnIndex("updated_on"));

        TextView displayValueTextView = (TextView) view.findViewById(R.id.message_display_value);
        // The body is first reduced to plain text by parsing it as HTML. Subject and body are then
        // escaped before being wrapped in markup, so only the grey font tag renders, and any tags
        // in the subject show as literal text.
        body = Html.fromHtml(body).toString();
        String displayValue = TextUtils.htmlEncode(subject) + " - <font color='#AAAAAA'>" + TextUtils.htmlEncode(body) + "</font>";
        displayValueTextView.setText(Html.fromHtml(displayValue));

        TextView dateTextView = (TextView) view.findViewById(R.id.message_date);
        String date;
        if(DateUtils.isToday(timestamp)) {
            date = DateUtils.getTimeFromTimestamp(timestamp);
        }
        else {
            date = DateUtils.getDateFromTimestamp(timestamp);
        }
        dateTextView.setText(date);

        TextView usersTextView = (TextView) view.findViewById(R.id.message_users);

        String users = "";
        // Inbox and archived rows both show the sender; only sent messages show the recipients.
        Message.BOXES box = figureBox(fromUserId, stateId);
        switch(box) {
            case INBOX:
                users = "<b>From: </b>";
                users += cursor.getString(cursor.getColumnIndex("from_text"));
                break;
            case SENT:
                users = "<b>To: </b>";
                users += cursor.getString(cursor.getColumnIndex("to_text"));
                break;
            case ARCHIVED:
                users = "<b>From: </b>";
                users += cursor.getString(cursor.getColumnIndex("from_text"));
                break;
        }

        usersTextView.setText(Html.fromHtml(users));
    }

    /**
     * The sender check comes first: a message from the current user is SENT even when archived.
     * Example: with user id 7, sender 7 in archived state gives SENT, sender 9 in archived state
     * gives ARCHIVED, and sender 9 in any other state gives INBOX. State ids are compared with
     * Message.STATES ordinals.
     */
    public Message.BOXES figureBox(long fromUserId, int stateId) {
        return fromUserId == mUserId ? Message.BOXES.SENT : stateId == Message.STATES.ARCHIVED.ordinal() ? Message.BOXES.ARCHIVED : Message.BOXES.INBOX;
    }

    public void bindMessageFragment(View view, Context context, Cursor cursor) {
        String subject = cursor.getString(cursor.getColumnIndex("subject"));
        String body = cursor.getString(cursor.getColumnIndex("body"));
        // Unlike the list row, the body is wrapped unescaped, so its markup renders in the web
        // view.
        body = "<html><body style='font-size: 0.9em'>" + body + "</body></html>";
        String to = cursor.getString(cursor.getColumnIndex("to_text"));
        String timestamp = cursor.getString(cursor.getColumnIndex("updated_on"));
        String from = cursor.getString(cursor.getColumnIndex("from_text"));

        // The pattern gives weekday, month, two-digit day, four-digit year and 12-hour time with
        // an AM or PM marker.
        String date = DateUtils.getFormattedTimestamp(timestamp, "EEE, MMM dd, yyyy hh:mm a");

        TextView toTextView = (TextView) view.findViewById(R.id.message_to);
        TextView fromTextView = (TextView) view.findViewById(R.id.message_from);
        TextView dateTextView = (TextView) view.findViewById(R.id.message_date);
        TextView subjectTextView = (TextView) view.findViewById(R.id.message_subject);
        WebView bodyWebView = (WebView) view.findViewById(R.id.message_body);

        toTextView.setText(to);
        fromTextView.setText(from);
        subjectTextView.setText(subject);
        dateTextView.setText(date);

        bodyWebView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
    }
}

package de.allator.ticketreader;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for one result page: each row shows a label and its value. Values are Strings,
 * other CharSequences (such as LinkText), TextRows or ClickActions.
 */
public class ActionItem extends BaseAdapter {

    /** A row of plain text. */
    public static class TextRow {
        private final String text;

        public TextRow(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** Text that opens its URL when its row is clicked. */
    public static class LinkText extends SpannableString {
        private final String url;

        public LinkText(String text, String url, String host) {
            super(text);
            this.url = url;
        }

        /** Shows the text as a link. */
        public void applyStyle() {
            setSpan(new UnderlineSpan(), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setSpan(new ForegroundColorSpan(Color.BLUE), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public String url() {
            return url;
        }
    }

    /** A row that runs an action when it is clicked; the row shows its label. */
    public abstract static class ClickAction {
        private final String label;

        protected ClickAction(String label) {
            this.label = label;
        }

        public abstract void onClick();

        public void execute() {
            onClick();
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private final Context context;
    private final List labels;
    private final List values;

    public ActionItem(Context context, List labels, List values) {
        this.context = context;
        this.labels = labels;
        this.values = values;
    }

    /** A value without its label gets an empty one. */
    private String labelAt(int position) {
        return position < labels.size() ? String.valueOf(labels.get(position)) : "";
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(labelAt(position));
        Object value = values.get(position);
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                value instanceof CharSequence ? (CharSequence) value : String.valueOf(value));
        return row;
    }

    /** The page as plain text, one "label: value" line per row. */
    public String toText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            String label = labelAt(i);
            if (!label.isEmpty()) text.append(label).append(": ");
            text.append(values.get(i)).append('\n');
        }
        return text.toString();
    }
}

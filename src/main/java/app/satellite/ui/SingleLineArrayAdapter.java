package app.satellite.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// ArrayAdapter for dialog lists whose rows grow with their text instead of being cut off
public final class SingleLineArrayAdapter extends ArrayAdapter<String> {

    public SingleLineArrayAdapter(final Context c, final ArrayList<String> l) {
        // Uses the platform dialog row layout; text1 is the TextView that receives each string.
        super(c, android.R.layout.select_dialog_item, android.R.id.text1, l);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            // Let the row take the height of its text and do not ellipsize it
            final TextView textView = (TextView) view;
            // Setting the height on the existing params changes the recycled row too, so every row
            // is reset, not only new ones.
            textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textView.setEllipsize(null);
        }
        return view;
    }

}

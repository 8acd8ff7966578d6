/*
 * Binds Items to rows of a single layout resource, inflating a new row only when the list offers
 * no recycled view to reuse.
 */
package co.rentetix.e_portal_mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each Item as a row of the given layout: its name, then its amount.
 */
public class ListAdapter extends ArrayAdapter<Item> {

    private final int resource;

    public ListAdapter(Context context, int resource, List<Item> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout must contain item_name and item_amount TextViews; if either is missing,
        // findViewById returns null and setText throws.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Item item = getItem(position);
        ((TextView) row.findViewById(R.id.item_name)).setText(item.getName());
        ((TextView) row.findViewById(R.id.item_amount)).setText(item.getAmount());
        return row;
    }
}

/*
 * Binds the category list to list_item rows, setting only each row's title; it sets no click
 * listener on the rows.
 */
package helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnelix.geometry.R;

import java.util.List;

/** Shows the title of each category of main section mainId, one row each. */
public class ItemAdapter extends BaseAdapter {

    private final Context context;
    private final List<ListItem> items;

    public ItemAdapter(Context context, List<ListItem> items, int mainId) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the database category ids, so getItemId(0) returns the first category's id,
        // not 0.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers none to recycle. A recycled row just has
        // its title replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_title)).setText(items.get(position).getTitle());
        return convertView;
    }
}

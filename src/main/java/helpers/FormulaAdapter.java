/*
 * Shows formulas as rows with their text and a practice button. A click builds an intent for the
 * practice viewer from that row's formula plus the main and sub ids carried by the hosting
 * screen's own intent. The list recycles rows, so every getView call rebinds the text and replaces
 * the button listener.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnelix.geometry.Activity_Practice_Viewer;
import com.velnelix.geometry.R;

import java.util.List;

/**
 * Shows the formulas of one category, each with a practice button that opens
 * Activity_Practice_Viewer for it. The main and sub ids come from the intent of the screen that
 * shows the list.
 */
public class FormulaAdapter extends BaseAdapter {

    private final Context context;
    private final List<ListItem> formulas;

    public FormulaAdapter(Context context, List<ListItem> formulas, String title) {
        this.context = context;
        this.formulas = formulas;
    }

    @Override
    public int getCount() {
        return formulas.size();
    }

    @Override
    public Object getItem(int position) {
        return formulas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the database id, not the list position.
        return formulas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.formula_item, parent, false);
        }
        // Declared final so the click listener captures this row's formula. A recycled row gets a
        // new listener bound to its new formula.
        final ListItem formula = formulas.get(position);
        ((TextView) convertView.findViewById(R.id.formula_text)).setText(formula.getTitle());
        convertView.findViewById(R.id.practice_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be the Activity hosting the list, or this cast throws. A
                // missing main_id or sub_id is sent on as 0.
                Intent screen = ((Activity) context).getIntent();
                Intent intent = new Intent(context, Activity_Practice_Viewer.class);
                // The keys change from main_id and sub_id to main_cat_id and sub_cat_id, the names
                // PracticeFragment reads from its arguments.
                intent.putExtra("main_cat_id", screen.getIntExtra("main_id", 0));
                intent.putExtra("sub_cat_id", screen.getIntExtra("sub_id", 0));
                intent.putExtra("formula", formula.getTitle());
                intent.putExtra("formula_id", formula.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}

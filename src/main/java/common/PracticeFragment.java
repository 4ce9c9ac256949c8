/*
 * Builds one practice page. It reads the formula's ids and the page number from the fragment
 * arguments, fetches that problem and its answer from the database, and fills the formula,
 * counter, problem and answer text views.
 */
package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnelix.geometry.R;

import helpers.DatabaseHelper;

/** One practice problem of a formula, with its answer, as "count of t_pr_count". */
public class PracticeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practice, container, false);
        Bundle args = requireArguments();
        // count is the 1-based page number, and getPractice reads OFFSET count - 1. So count 2
        // shows the second practice by id, and the counter reads "2 of" the total.
        int count = args.getInt("count");
        String[] practice;
        // The helper is closed as soon as the row is read, because the page keeps only the two
        // returned strings.
        try (DatabaseHelper dbHelper = new DatabaseHelper(requireContext())) {
            practice = dbHelper.getPractice(args.getInt("main_cat_id"), args.getInt("sub_cat_id"),
                    args.getInt("formula_id"), count);
        }

        ((TextView) view.findViewById(R.id.practice_formula)).setText(args.getString("formula"));
        ((TextView) view.findViewById(R.id.practice_count)).setText(count + " of " + args.getInt("t_pr_count"));
        ((TextView) view.findViewById(R.id.practice_problem)).setText(practice[0]);
        ((TextView) view.findViewById(R.id.practice_answer)).setText("Answer: " + practice[1]);
        return view;
    }
}

/*
 * Builds a vertical list of option rows from OptionItem resource ids passed in the fragment
 * arguments, and reports a tap by the row's index. Create it through newInstance so that the
 * arguments exist when onCreateView reads them.
 */
package app.ui.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.OptionItem;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;

/**
 * Shows a list of options (icon, title, subtitle) and tells the host activity, which implements
 * OptionSelectionListener, the position of the tapped one.
 */
public class OptionsFragment extends Fragment {

    public interface OptionSelectionListener {
        void onOptionSelected(int position);
    }

    private static final String ARG_ITEMS = "items";

    public static OptionsFragment newInstance(List<OptionItem> items) {
        OptionsFragment fragment = new OptionsFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because putSerializable takes a Serializable and a List in
        // general is not one; the arguments are kept when the fragment is recreated.
        args.putSerializable(ARG_ITEMS, new ArrayList<>(items));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options, container, false);
        LinearLayout list = view.findViewById(R.id.options_list);
        // Unchecked cast back to the list that newInstance stored; a fragment made without
        // newInstance has null arguments and fails here.
        List<OptionItem> items = (List<OptionItem>) getArguments().getSerializable(ARG_ITEMS);

        for (int i = 0; i < items.size(); i++) {
            OptionItem item = items.get(i);
            // Inflated against list for its layout params but not attached; addView below adds it
            // once its texts and listener are set.
            View row = inflater.inflate(R.layout.fragment_options_row, list, false);

            ImageView icon = row.findViewById(R.id.option_icon);
            // Items built without an icon (the two-argument OptionItem) leave iconRes at 0.
            if (item.iconRes != 0)
                icon.setImageResource(item.iconRes);
            else
                icon.setVisibility(View.GONE);
            ((TextView) row.findViewById(R.id.option_title)).setText(item.titleRes);
            ((TextView) row.findViewById(R.id.option_subtitle)).setText(item.subtitleRes);

            // The anonymous listener can only capture an effectively final local, so each row
            // keeps its own copy of i.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OptionSelectionListener) getActivity()).onOptionSelected(position);
                }
            });
            list.addView(row);
        }
        return view;
    }
}

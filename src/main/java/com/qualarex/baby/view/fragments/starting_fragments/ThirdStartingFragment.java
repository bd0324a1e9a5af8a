/*
 * One page of the starting screens, filling the shared starting layout with this page's picture,
 * title, description and button text. onCreateView inflates the layout and calls initView before
 * the fields iconIV, titleTV, descriptionTV and nextBTN are used. It then sets the content and
 * calls setButtonListener with 3, the same number as the picture and the button text.
 */
package com.qualarex.baby.view.fragments.starting_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualarex.baby.R;

public class ThirdStartingFragment extends AbstractStartingFragment {

    /**
     * Returns a new page with an empty argument Bundle.
     */
    public static ThirdStartingFragment getInstance() {
        Bundle args = new Bundle();
        ThirdStartingFragment fragment = new ThirdStartingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_starting_abstract_fragment, container, false);

        initView(view);

        iconIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.start_screen_3));
        titleTV.setText(R.string.get_coins);
        descriptionTV.setText(R.string.get_coins_for_free);
        nextBTN.setText(R.string.next_btn_3);

        setButtonListener(3);
        return view;
    }
}

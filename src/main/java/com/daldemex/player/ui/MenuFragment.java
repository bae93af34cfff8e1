/*
 * Inflates the submenu layout and, when the host is HomeActivity, lets Helper.setSubmenu fill it
 * for the position given to newInstance.
 */
package com.daldemex.player.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.preferences.ObvizoPreferences;

public class MenuFragment extends Fragment {

    private int position;
    private ObvizoPreferences pref;
    private View activityView;

    public static MenuFragment newInstance(int position) {

        MenuFragment f = new MenuFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);

        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        activityView = inflater.inflate(R.layout.fragment_submenu, container, false);
        pref = ObvizoPreferences.getInstance(getActivity());

        // Falls back to 1 when there is no "position" argument.
        position = getArguments().getInt("position", 1);

        // Any other host activity gets the inflated layout with no submenu set up.
        if (getActivity() instanceof HomeActivity) {


            Helper.setSubmenu((HomeActivity) getActivity(), activityView, position);


        }

        return activityView;
    }

}

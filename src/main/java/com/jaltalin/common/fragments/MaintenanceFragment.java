/*
 * Shows a maintenance screen with a title and message handed over as fragment arguments.
 * newInstance stores both strings, onCreate restores them into fields, and onCreateView writes
 * them into the layout's title and text views.
 */
package com.jaltalin.common.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalin.common.AppResources;

/**
 * Maintenance Fragment
 */
public class MaintenanceFragment extends Fragment {

    private String title;
    private String message;

    public MaintenanceFragment() {
        // Required empty public constructor
    }

    public static MaintenanceFragment newInstance(String title, String message) {
        MaintenanceFragment fragment = new MaintenanceFragment();
        Bundle args = new Bundle();
        // These keys differ from the ones CountryBanFragment uses and must match what onCreate
        // reads here.
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the public constructor is called directly, both fields stay
        // null.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(AppResources.layout.fragment_maintenance, container, false);

        TextView tvTitle = v.findViewById(AppResources.id.tv_maintenance_title);
        TextView tvMessage = v.findViewById(AppResources.id.tv_maintenance_text);

        // There is no null check here, so the layout must contain both ids; otherwise findViewById
        // returns null and setText throws a NullPointerException.
        tvTitle.setText(title);
        tvMessage.setText(message);

        return v;
    }
}

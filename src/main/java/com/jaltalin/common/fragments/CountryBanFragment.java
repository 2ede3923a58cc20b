/*
 * Shows a country-ban screen whose title and message come in through the fragment arguments.
 * newInstance stores the two strings in a Bundle, onCreate reads them back into fields, and
 * onCreateView copies the fields into the inflated layout's two TextViews. The order matters:
 * onCreate must run before onCreateView, or the views get null text.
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
 * A simple {@link Fragment} subclass.
 * Use the {@link CountryBanFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CountryBanFragment extends Fragment
{

    /**
     * Stays null when the fragment was built with the bare constructor, because then there are no
     * arguments to read.
     */
    private String title;
    private String message;


    public CountryBanFragment()
    {
        // Required empty public constructor
    }

    public static CountryBanFragment newInstance(String title, String message)
    {
        CountryBanFragment fragment = new CountryBanFragment();
        Bundle args = new Bundle();

        // These keys must match the ones read in onCreate. The arguments Bundle is kept by the
        // framework when the fragment is recreated, so the text survives; the plain fields do not.
        args.putString("param1", title);
        args.putString("param2", message);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            title = getArguments().getString("param1");
            message = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(AppResources.layout.fragment_country_ban, container, false);
        TextView tvTitle = v.findViewById(AppResources.id.tv_country_ban_title);
        // The null checks let the layout leave out either view without a crash; a missing view is
        // simply skipped.
        if(tvTitle!=null)
        {
            tvTitle.setText(title);
        }

        TextView tvMessage = v.findViewById(AppResources.id.tv_country_ban_text);
        if(tvMessage!=null)
        {
            tvMessage.setText(message);
        }

        return v;
    }

}

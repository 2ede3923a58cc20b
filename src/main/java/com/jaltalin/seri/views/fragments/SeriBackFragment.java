/*
 * Shows the back face of a seri card, which SeriContainerFragment uses while the seri is paused.
 * It only inflates row_seri_back and holds no data.
 */
package com.jaltalin.seri.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.betano.strike.R;

public class SeriBackFragment
        extends Fragment {

    // COMPANION FACTORY
    public static SeriBackFragment newInstance() {
        SeriBackFragment fragment = new SeriBackFragment();
        Bundle args = new Bundle();
        // An empty argument bundle is attached, so getArguments returns a bundle, but the fragment
        // takes no parameters.
        fragment.setArguments(args);
        return fragment;
    }


    // LIFECYCLE METHODS
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.row_seri_back, container, false);
    }
}

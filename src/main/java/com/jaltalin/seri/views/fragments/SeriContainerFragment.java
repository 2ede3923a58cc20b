package com.jaltalin.seri.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.betano.strike.R;
import com.jaltalin.seri.models.seri.SeriState;
import com.jaltalin.seri.presenters.PagerListener;
import com.jaltalin.seri.views.activities.HomeActivity;

/**
 * Holds one seri card and picks front or back content depending on whether the seri is paused.
 */
public class SeriContainerFragment
        extends Fragment {

    private PagerListener seriRepository;

    private SeriState seri;

    private int seriId;

    public static SeriContainerFragment newInstance(int seriId) {
        SeriContainerFragment fragment = new SeriContainerFragment();
        Bundle args = new Bundle();
        args.putInt("seriId", seriId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity whose presenter implements PagerListener, or the casts
        // throw.
        seriRepository = (PagerListener) ((HomeActivity) context).getPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            seriId = getArguments().getInt("seriId");
            // Only a NullPointerException is caught. It closes the host and starts HomeActivity
            // again instead of showing the card, once for all the cards restored with the host.
            try {
                seri = seriRepository.getSeriById().get(seriId);
            } catch (NullPointerException x) {
                // Leave the activity
                if (!getActivity().isFinishing()) {
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), HomeActivity.class));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View returnView = inflater.inflate(R.layout.row_seri_container, container, false);
        FrameLayout root = (FrameLayout) returnView.findViewById(R.id.fl_container);
        // Consumes taps on the container so they do not reach views underneath.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Just intercept the click
            }
        });
        // Without a seri (restored before Home has its pages, see onCreate) the host is closing
        // and the card stays empty.
        if (seri == null) return returnView;
        Fragment content;
        if(seri.isPaused()){
            content = SeriBackFragment.newInstance();
        } else {
            content = SeriFrontFragment.newInstance(seriId);
        }
        // The "content" tag must match the lookup in updateSeri.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, content, "content")
                .commit();
        return returnView;
    }

    // Passes the updated seri to the front content
    public void updateSeri(SeriState seri){
        if(!isAdded()){
            // if the fragment is not attached yet, do nothing
            return;
        }

        Fragment content = getChildFragmentManager().findFragmentByTag("content");
        // Only front content is rebound. A back fragment keeps its view, and seriId stays
        // unchanged.
        if (content != null && content instanceof SeriFrontFragment) {
            ((SeriFrontFragment) content).bindSeri(seri);
            seriId = seri.getSeri().getId();
        }
    }
}

/*
 * Shows a list of rules. initViews wires the back button and gives the RecyclerView a vertical
 * linear layout; loadRules then builds a RuleListener and asks it to load. The listener delivers
 * results through showRules, so views are bound before loading starts so that this callback finds
 * the RecyclerView ready.
 */
package com.jaltalin.seri.views.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.betano.strike.R;
import com.jaltalin.seri.models.dtos.RuleDto;
import com.jaltalin.seri.presenters.RuleListener;
import com.jaltalin.seri.views.adapters.RuleListAdapter;
import com.jaltalin.seri.views.contracts.SeriRulesScreen;

import java.util.ArrayList;

public class RulesActivity extends BaseSeriActivity implements SeriRulesScreen {

    private RuleListener presenter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        initViews();
        loadRules();
    }

    private void loadRules() {
        presenter = new RuleListener(this);
        presenter.loadRules();
    }

    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                close();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pb_rules);
        recyclerView = (RecyclerView) findViewById(R.id.rv_rules);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void showRules(ArrayList<RuleDto> list) {
        // Each call replaces the adapter with a new one over the given list; the adapter also gets
        // the same RuleListener, so item actions go back to it.
        recyclerView.setAdapter(new RuleListAdapter(list, presenter));
    }

}

/*
 * Builds the fixed list of rules shown on the rules screen and hands it to the view in a single
 * call. loadRules asks buildRule for indices 0 to 5 in order, and each index maps to one title,
 * image and message. Only the last rule is marked enabled.
 */
package com.jaltalin.seri.presenters;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.seri.models.dtos.RuleDto;
import com.jaltalin.seri.views.contracts.SeriRulesScreen;

import java.util.ArrayList;

public class RuleListener extends BasePresenter {

    private SeriRulesScreen view;

    public RuleListener(SeriRulesScreen view) {
        super(view);
        this.view = view;
    }

    public void loadRules() {
        ArrayList<RuleDto> models = new ArrayList<>();
        // The upper bound must match the cases in buildRule; an index with no case would produce
        // an empty RuleDto.
        for (int i = 0; i < 6; i++) {
            models.add(buildRule(i));
        }
        view.showRules(models);
    }

    private RuleDto buildRule(int i) {
        RuleDto ruleDto = new RuleDto();

        switch (i) {
            case 0:
                ruleDto.setTitleResource(R.string.seri___rule_title_one);
                ruleDto.setImageResource(R.drawable.ic_rule_one);
                // The title and image are stored as resource ids, but the message is resolved to
                // text here using the current language.
                ruleDto.setMsgResource(AppHelper.getString(R.string.seri___rule_msg_one));
                ruleDto.setEnabled(false);
                break;

            case 1:
                ruleDto.setTitleResource(R.string.seri___rule_title_two);
                ruleDto.setImageResource(R.drawable.ic_rule_two);
                ruleDto.setMsgResource(AppHelper.getString(R.string.seri___rule_msg_two));
                ruleDto.setEnabled(false);
                break;

            case 2:
                ruleDto.setTitleResource(R.string.seri___rule_title_three);
                ruleDto.setImageResource(R.drawable.ic_rule_three);
                ruleDto.setMsgResource(AppHelper.getString(R.string.seri___rule_msg_three));
                ruleDto.setEnabled(false);
                break;

            case 3:
                ruleDto.setTitleResource(R.string.seri___rule_title_four);
                ruleDto.setImageResource(R.drawable.ic_rule_four);
                ruleDto.setMsgResource(AppHelper.getString(R.string.seri___rule_msg_four));
                ruleDto.setEnabled(false);
                break;

            case 4:
                ruleDto.setTitleResource(R.string.seri___rule_title_five);
                ruleDto.setImageResource(R.drawable.ic_rule_five);
                ruleDto.setMsgResource(AppHelper.getString(R.string.seri___rule_msg_five));
                ruleDto.setEnabled(false);
                break;

            case 5:
                // The sixth entry uses the resources named seven.
                ruleDto.setTitleResource(R.string.seri___rule_title_seven);
                ruleDto.setImageResource(R.drawable.ic_rule_seven);
                // The message is a format string whose placeholder is filled with the support
                // email text.
                ruleDto.setMsgResource(String.format(AppHelper.getString(R.string.seri___rule_msg_seven),AppHelper.getString(R.string.email_support)));
                // This is the only rule that is set enabled.
                ruleDto.setEnabled(true);
                break;

        }

        return ruleDto;
    }

}

/*
 * Extends the base screen with one call that shows a list of rules.
 */
package com.jaltalin.seri.views.contracts;

import com.jaltalin.seri.models.dtos.RuleDto;

import java.util.ArrayList;

public interface SeriRulesScreen extends SeriScreen {

    void showRules(ArrayList<RuleDto> rules);

}

package com.jaltalin.seri.views.contracts;

/**
 * Adds the loader and the choice between the phone and the e-mail code step.
 */
public interface SeriScreenWithToggles extends SeriScreen {

    void setLoading(boolean loading);

    void setEmailStep(boolean emailStep);

}

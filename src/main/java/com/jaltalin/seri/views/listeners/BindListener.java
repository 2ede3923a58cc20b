/*
 * Lets a row holder be filled from any StateBase item through bind.
 */
package com.jaltalin.seri.views.listeners;

import com.jaltalin.seri.models.session.state.StateBase;

public interface BindListener {

    void bind(StateBase item);

}

/*
 * Counterpart of BindListener for rows filled from a StageBase item.
 */
package com.jaltalin.seri.views.listeners;

import com.jaltalin.seri.models.items.StageBase;

public interface BindListenerCompact {

    void bind(StageBase item);

}

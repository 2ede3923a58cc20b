/*
 * Marks a screen that needs only the base SeriScreen calls, adding none.
 */
package com.jaltalin.seri.views.contracts;

public interface SeriEmptyScreen extends SeriScreen {
}

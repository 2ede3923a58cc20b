package com.jaltalin.seri.views.contracts;

/**
 * Adds a flag, a count and an index indicator to the base screen.
 */
public interface SeriScreenWithCounters extends SeriScreen {

    void setVisibleFlag(boolean flag);

    void setCount(int count);

    void setIndex(int flagIndex);

}

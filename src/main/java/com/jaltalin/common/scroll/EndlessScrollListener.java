package com.jaltalin.common.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the last visible item nears the end of the list. The loading flag blocks
 * further calls until the item count grows again.
 */
public abstract  class EndlessScrollListener extends RecyclerView.OnScrollListener {
	private int visibleThreshold = 2;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	/**
	 * Starts true, so the first rise in item count (the initial data) is taken as a finished load
	 * rather than triggering one.
	 */
	private boolean loading = true;
	private int startingPageIndex = 0;
	private int itemCountDelta = 0;
	private int maxItemIndex = -1;
	private int scrollThreshold = 5;

	RecyclerView.LayoutManager layoutManager;

	public EndlessScrollListener(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		int lastVisibleItemPosition = 0;

		int totalItemCount = layoutManager.getItemCount();

		if (layoutManager instanceof LinearLayoutManager) {
			// Only LinearLayoutManager is read. For any other manager the position stays 0, and
			// the position > 0 check then blocks loading.
			lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		}

		// The list has shrunk: go back to the starting page.
		if (totalItemCount < previousTotalItemCount) {
			this.currentPage = this.startingPageIndex;
			this.previousTotalItemCount = totalItemCount;
			if (totalItemCount == 0) {
				this.loading = true;
			}
		}
		// If the dataset count has grown, we record by how much; if it was
		// still loading, we conclude it has finished loading and update the
		// total item count.
		if (totalItemCount > previousTotalItemCount) {
			itemCountDelta = totalItemCount - previousTotalItemCount;
			if (loading) {
				loading = false;
				previousTotalItemCount = totalItemCount;

			}
		}
		// If it isn't currently loading, we check to see if we have breached
		// the visibleThreshold and need to reload more data.
		// If we do need to reload some more data, we execute onLoadMore to
		// fetch the data.

		if (!loading
				&& (lastVisibleItemPosition > 0)
				&& ((lastVisibleItemPosition + visibleThreshold) > totalItemCount)
				&& (maxItemIndex == -1 || totalItemCount < maxItemIndex)
				&& (itemCountDelta + 1) >= scrollThreshold) {


			// Example: with 20 items and visibleThreshold 2, this fires once the last visible
			// position reaches 19. The last growth must also be at least scrollThreshold - 1 = 4
			// items, so a short page stops further loads. A maxItemIndex of -1 means no cap.
			currentPage++;

			onLoadMore(currentPage, totalItemCount);

			loading = true;

		}

	}

}

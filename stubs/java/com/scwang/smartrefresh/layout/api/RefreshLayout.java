// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for this app: the layout as listeners see it.
package com.scwang.smartrefresh.layout.api;

/**
 * Declares only two of the library interface's many methods.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}

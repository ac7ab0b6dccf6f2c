// Small working replacement of the pull-to-refresh list library the app imports (no registry
// serves it): the label set of one end of a PullToRefreshBase. Written from this app's callers.
package com.handmark.pulltorefresh.library;

/**
 * This holds only the three label setters, while the library's interface also sets the
 * last-updated label, the loading drawable and the typeface.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);
}

/*
 * Stand-in for the page-view statistics service (not available here): it only counts the
 * page views it is told about and sends nothing.
 */
package stat;

public class PageViewStat {

    private int mOpenPages;

    public void pageviewStart(Object page, String name) {
        mOpenPages++;
    }

    public void pageviewEnd(Object page, String name) {
        mOpenPages--;
    }
}

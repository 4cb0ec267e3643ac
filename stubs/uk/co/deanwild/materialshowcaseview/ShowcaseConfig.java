// Stands in for the showcase library's ShowcaseConfig: a small working replacement holding the
// settings a MaterialShowcaseSequence applies to its items.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    private long delay = 0L;

    public ShowcaseConfig() {
    }

    /**
     * Milliseconds to wait before each item of a sequence is shown.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * Nothing to set: items always cover the whole decor view in this replacement.
     */
    public void setRenderOverNavigationBar(boolean renderOverNavigationBar) {
    }
}

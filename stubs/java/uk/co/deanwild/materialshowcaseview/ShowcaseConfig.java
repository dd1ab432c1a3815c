/* A working replacement of MaterialShowcaseView's ShowcaseConfig (uk.co.deanwild.materialshowcaseview; not served by any registry): the sequence's
   settings; its delay is the pause before each item of the sequence. */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    /**
     * Keeps only the delay, unlike the library's fuller config.
     */
    private long delay = 0;

    public long getDelay() { return delay; }

    public void setDelay(long delay) { this.delay = delay; }
}

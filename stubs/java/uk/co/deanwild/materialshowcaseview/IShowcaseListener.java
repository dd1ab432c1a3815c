/* A working replacement of MaterialShowcaseView's IShowcaseListener (uk.co.deanwild.materialshowcaseview; not served by any registry). */
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}

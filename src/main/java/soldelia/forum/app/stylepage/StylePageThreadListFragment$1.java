package soldelia.forum.app.stylepage;

import android.app.Dialog;

/**
 * Dismisses the first-loading dialog. It does nothing while the dialog field is null.
 */
public class StylePageThreadListFragment$1 implements Runnable {
  public final StylePageThreadListFragment outer;

  public StylePageThreadListFragment$1(StylePageThreadListFragment outer) {
    this.outer = outer;
  }

  @Override
  public void run() {
    Dialog dlgFirstLoading = outer.dlgFirstLoading;
    if (dlgFirstLoading != null)
      dlgFirstLoading.dismiss();
  }
}

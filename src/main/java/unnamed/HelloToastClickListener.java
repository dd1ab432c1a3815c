/*
 * A click shows a short toast reading "Hello, world!".
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import soldelia.forum.app.stylepage.adapter.StylePostListAdapter;

public final class HelloToastClickListener implements View.OnClickListener {
    public final StylePostListAdapter adapter;

    public HelloToastClickListener(StylePostListAdapter stylePostListAdapter) {
        this.adapter = stylePostListAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The toast uses the adapter's stored mContext, not the clicked view's context.
        Toast.makeText(this.adapter.mContext, "Hello, world!", Toast.LENGTH_SHORT).show();
    }
}

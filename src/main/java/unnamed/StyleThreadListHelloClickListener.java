/*
 * Click handler that shows a short "Hello, world!" toast using the adapter's context and touches
 * no other state.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import soldelia.forum.app.stylepage.adapter.StyleThreadListAdapter;

/**
 * Listener for style "Hello world!" click in ThreadList.
 */
public final class StyleThreadListHelloClickListener implements View.OnClickListener {

    public final StyleThreadListAdapter adapter;

    public StyleThreadListHelloClickListener(StyleThreadListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(adapter.mContext, "Hello, world!", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Keeps a Bundle in a ViewModel so it outlives configuration changes; the public field starts
 * null.
 */
package soldelia.forum.dto;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

public class BundleViewModel extends ViewModel
{
    public Bundle bundle;
}

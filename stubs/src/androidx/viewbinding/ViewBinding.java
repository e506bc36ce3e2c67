/*
 * Stand-in written for this project: replaces androidx.viewbinding:viewbinding (not served by any
 * registry). PowerSpinner 1.1.9's generated binding classes implement this interface and need it
 * at run time.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}

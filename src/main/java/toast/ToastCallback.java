/*
 * Receives a Toast object through its single onToast method.
 */
package toast;

import android.widget.Toast;

public interface ToastCallback
{
    void onToast(Toast toast);
}

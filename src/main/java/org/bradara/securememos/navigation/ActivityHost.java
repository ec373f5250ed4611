/*
 * Lists what navigation code asks of its hosting activity: dialogs with click callbacks, toasts,
 * fragment switching, finishing, change notification, resources, the window manager, and whether a
 * secure device is available.
 */
package org.bradara.securememos.navigation;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

public interface ActivityHost {
    boolean isSecureDeviceAvailable();
    void finishActivity();
    void showDialog(String title, String message, DialogInterface.OnClickListener listener);
    void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener);
    void notifyDataChanged();
    void showFragment(Class<? extends Fragment> fragmentClass);
    void showToast(String message);
    Resources getResources();
    WindowManager getWindowManager();
}

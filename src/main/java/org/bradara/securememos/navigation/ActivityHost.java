package org.bradara.securememos.navigation;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

public interface ActivityHost {
    boolean isActive();
    void finishActivity();
    void showDialog(String title, String message, DialogInterface.OnClickListener listener);
    void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener);
    void refresh();
    void showFragment(Class<? extends Fragment> fragmentClass);
    void showToast(String message);
    Resources getResources2();
    WindowManager getWindowManager2();
}

/*
 * Android helpers for a Cocos game activity: quit confirmation dialogs in Chinese and English that
 * end the app, launching other apps, copying text, toasts and showing a URL in a popup window.
 * callQuitGame creates a shared instance on first use, while the other methods run on any Tools
 * that a caller makes. Work that touches views is posted with runOnUiThread. The dialog builders
 * and the popup are stored in fields on first use and reused after that. exitGameProcess finishes
 * the activity, kills the app's main-named processes and then exits the VM.
 */
package com.cocos.tjutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Tools {
    /**
     * Log tag used by getLanguage.
     */
    private String TAG = "Cocos_TJTools";
    private Cocos2dxActivity mActivity;
    /**
     * Built by the first quitGame call and kept, so later calls only show it again.
     */
    private AlertDialog.Builder quitBuilder;
    private AlertDialog.Builder quitEnglishBuilder;
    /**
     * This popup and popParentView are created together by the first openUrl call and reused after
     * that.
     */
    private BasePopupWindow basePopupWindow = null;
    private View popParentView = null;

    public Tools() {
        mActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
    }


    /**
     * Locale.toString joins language and country with an underscore, giving values such as "zh_CN"
     * or "en_US", or just "en" when no country is set.
     */
    public String getLanguage() {
        String language = Locale.getDefault().toString();
        Log.i(TAG, "获取语言" + language);
        return language;
    }

    /**
     * Used only by callQuitGame; the other entry points need a Tools made by the caller.
     */
    static Tools instance;

    public static void callQuitGame() {
        if (instance == null) {
            instance = new Tools();
        }
        instance.quitGame();
    }

    public void quitGame() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The builder's title, message and buttons are set only once, on the first call.
                if (quitBuilder == null) {
                    quitBuilder = new AlertDialog.Builder(mActivity);
                    quitBuilder.setMessage("确定要退出吗?");
                    quitBuilder.setTitle("提示");
                    quitBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed before the process ends.
                            exitGameProcess(mActivity);

                        }
                    });
                    quitBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    quitBuilder.create();
                }
                // Builder.show() creates and shows a new dialog from the stored settings on each
                // call.
                quitBuilder.show();
            }
        });
    }

    /**
     * Same flow as quitGame with English text, using its own cached builder so the two languages
     * never share settings.
     */
    public void quitGameEnglish() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (quitEnglishBuilder == null) {
                    quitEnglishBuilder = new AlertDialog.Builder(mActivity);
                    quitEnglishBuilder.setMessage("Are you sure to quit the game?");
                    quitEnglishBuilder.setTitle("Hint");
                    quitEnglishBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exitGameProcess(mActivity);

                        }
                    });
                    quitEnglishBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    quitEnglishBuilder.create();
                }
                quitEnglishBuilder.show();
            }
        });
    }

    // Finishes the activity, kills every process of this app and exits the VM.
    public static void exitGameProcess(Activity act) {
        try {
            ArrayList<Integer> pids = new ArrayList<Integer>();
            // Null when the system reports no running processes; pids then stays empty, and only
            // finish and System.exit run.
            Iterator<ActivityManager.RunningAppProcessInfo> processes = getRunningProcessIterator(act);
            if (processes != null) {
                String packageName = act.getPackageName();
                for (; processes.hasNext(); ) {
                    ActivityManager.RunningAppProcessInfo processInfo = processes.next();
                    // Only processes named exactly after the package are collected, so a secondary
                    // process named like "pkg:remote" is left running.
                    if (processInfo.processName.equals(packageName)) {
                        pids.add(processInfo.pid);
                    }
                }

            }
            // Skips finish when the activity is already finishing, so it is not called twice.
            if (!act.isFinishing()) {
                act.finish();
            }
            for (Iterator<Integer> iterator = pids.iterator(); iterator.hasNext(); ) {
                int pid = iterator.next();
                // A pid of 0 is never passed to killProcess.
                if (pid != 0) {
                    android.os.Process.killProcess(pid);
                }
            }

            // If the current process was in pids, killProcess on its own pid ends it and this line
            // is never reached; otherwise this exits the VM. Any exception in the whole sequence
            // is swallowed without a log.
            System.exit(0);
        } catch (Exception e) {
        }

    }

    /**
     * Returns null rather than an empty iterator for a null or empty list, so callers must check
     * for null.
     */
    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningProcessIterator(Context context) {
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if ((processes != null) && (!(processes.isEmpty()))) {
            iterator = processes.iterator();
        }

        return iterator;

    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void openApp(String packageName) {

        PackageManager packageManager = mActivity.getPackageManager();
        // Null when the package is not installed or has no launcher activity; nothing is started
        // in that case.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            mActivity.startActivity(intent);
        }
    }

    /**
     * Starts an explicit component with no check, so a missing package or activity makes
     * startActivity throw to the caller.
     */
    public void openApp(String packageName, String activityName) {
        ComponentName comp = new ComponentName(packageName, activityName);
        Intent it = new Intent();
        it.setComponent(comp);
        mActivity.startActivity(it);
    }


    public void copyString(String copy) {
        ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Below API 11 nothing is copied and no error is raised; "Simple" is only the clip's
        // label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipData clipData = ClipData.newPlainText("Simple", copy);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * Posted to the UI thread, so it can be called from the game thread; msg is final so the
     * Runnable can capture it.
     */
    public void showToast(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @SuppressLint("NewApi")
    public void openUrl(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the first call, an empty FrameLayout is added to the activity's content as
                // the anchor, since showAtLocation needs a view attached to the window.
                if (basePopupWindow == null) {
                    basePopupWindow = new BasePopupWindow(mActivity);
                    popParentView = new FrameLayout(mActivity);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mActivity.addContentView(popParentView, params);
                }
                basePopupWindow.OpenUrl(url);
                // NO_GRAVITY with offset 0,0 places the popup at the top-left of the window.
                basePopupWindow.showAtLocation(popParentView, Gravity.NO_GRAVITY, 0, 0);
            }
        });
    }


}

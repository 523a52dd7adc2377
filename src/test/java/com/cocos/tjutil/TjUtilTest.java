/*
 * Drives the script-facing helpers Tools, JumpRate, InviteCode and Awake against a running
 * TJMainActivity, reading their effects through Robolectric shadows: the latest dialog, started
 * intents, the clipboard, toasts, window roots and the evalString log. The helpers are never
 * handed the activity; each test launches one first.
 */
package com.cocos.tjutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cocos.bridge.TJMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

import host.Host;

/** The tools script calls. */
@RunWith(RobolectricTestRunner.class)
public class TjUtilTest {
    /**
     * Relaunched before each test so dialogs and popups have a fresh activity to attach to.
     */
    private TJMainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(TJMainActivity.class).setup().get();
    }

    /**
     * Each call takes the next started intent off the application's queue, so consecutive calls
     * see consecutive starts, and null means nothing was started.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void toolsAnswerScript() {
        Tools tools = new Tools();
        assertEquals(Locale.getDefault().toString(), tools.getLanguage());
        tools.quitGame();
        // quitGame shows a Chinese confirmation and quitGameEnglish an English one; both are
        // answered with the negative button.
        AlertDialog chinese = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗?", shadowOf(chinese).getMessage());
        chinese.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tools.quitGameEnglish();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to quit the game?", shadowOf(quit).getMessage());
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal is posted, so the looper must idle before the dialog reports it is no
        // longer showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quit.isShowing());
        assertFalse("cancel keeps the game", activity.isFinishing());

        // A package the package manager does not list starts nothing.
        tools.openApp("com.example.absent");
        assertEquals(null, started());
        // Opening this app's own package starts JumpActivity.
        tools.openApp("com.m4399.ads");
        assertEquals(JumpActivity.class.getName(), started().getComponent().getClassName());
        // The two-argument form names the class, so it starts even though this package is not
        // installed.
        tools.openApp("com.example.other", "com.example.other.Main");
        assertEquals("com.example.other.Main", started().getComponent().getClassName());
        tools.copyString("AB12CD");
        assertEquals("AB12CD", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        tools.showToast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // The page opens in a popup window of its own, so every window root is scanned for the
        // progress bar, keeping the last root that has one.
        tools.openUrl("https://example.com/page");
        shadowOf(Looper.getMainLooper()).idle();
        View popup = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            popup = root.findViewById(R.id.ProgressBar) != null ? root : popup;
        }
        ProgressBar progress = popup.findViewById(R.id.ProgressBar);
        // The WebView is the first child of the progress bar's parent.
        WebView web = (WebView) ((ViewGroup) progress.getParent()).getChildAt(0);
        assertEquals("https://example.com/page", shadowOf(web).getLastLoadedUrl());
        // Progress below 100 is copied to the bar; 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its text 关闭, and clicking it takes the popup off screen.
        popup.findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertFalse(popup.isShown());
    }

    @Test
    public void rateOpensTheMarketOrOffersItsInstall() {
        // With no OPPO store installed, rating offers to install it, and the positive button opens
        // a download link.
        JumpRate.rateChannel("oppo");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您没有安装OPPO软件商店,是否安装OPPO软件商店?", shadowOf(install).getMessage());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started().getDataString().startsWith("http://storedl1.nearme.com.cn/apk/"));

        PackageInfo market = new PackageInfo();
        market.packageName = "com.oppo.market";
        // Once the store package is installed, the rating link goes straight to it; an unknown
        // channel sends the same link with no target package.
        shadowOf(activity.getPackageManager()).installPackage(market);
        JumpRate.rateChannel("oppo");
        Intent detail = started();
        assertEquals("market://details?id=com.m4399.ads", detail.getDataString());
        assertEquals("com.oppo.market", detail.getPackage());
        JumpRate.rateChannel("nowhere");
        Intent plain = started();
        assertEquals("market://details?id=com.m4399.ads", plain.getDataString());
        assertEquals(null, plain.getPackage());
    }

    @Test
    public void inviteCodesAreJudgedAndOnlyOneIsAccepted() {
        InviteCode invite = new InviteCode();
        // Before init every code is refused and a toast says so.
        assertEquals(invite.notInit, invite.JudgeCode("AB12CD"));
        assertEquals("没有初始化", ShadowToast.getTextOfLatestToast());
        invite.init();
        // Order of refusals as tested: unknown code, seven characters, five characters, a
        // character outside letters and digits, then the first valid code is accepted and any
        // later code is refused as used.
        assertEquals(invite.notExist, invite.JudgeCode("ZZ99ZZ"));
        assertEquals(invite.overLong, invite.JudgeCode("AB12CDE"));
        assertEquals(invite.overShort, invite.JudgeCode("AB12C"));
        assertEquals(invite.illegal, invite.JudgeCode("AB-12C"));
        assertEquals(invite.ok, invite.JudgeCode("AB12CD"));
        assertEquals(invite.used, invite.JudgeCode("XY34ZW"));
    }

    @Test
    public void awakeTellsScriptHowLongTheGameWasAway() throws Exception {
        Awake awake = new Awake();
        // With startAwake(2), 3.3 s in the background is reported as on|3 and 1.1 s as off|1, in
        // whole seconds.
        awake.startAwake(2);
        Host.foreground(activity, false);
        Host.waitFor(3300);
        Host.foreground(activity, true);
        Host.waitFor(1100);
        Host.foreground(activity, false);
        Host.waitFor(1100);
        Host.foreground(activity, true);
        Host.waitFor(1100);
        awake.stopAwake();
        // Reports reach script as evalString log lines, in order.
        assertEquals("window.CallNative('on|3')", ShadowLog.getLogsForTag("evalString").get(0).msg);
        assertEquals("window.CallNative('off|1')", ShadowLog.getLogsForTag("evalString").get(1).msg);
    }
}

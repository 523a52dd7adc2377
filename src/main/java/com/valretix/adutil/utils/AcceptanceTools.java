/*
 * Keeps one floating view per activity and rebuilds it whenever open is called with a different
 * activity. open must run first: it stores the activity, window manager and screen size, computes
 * the base info once, and then builds the floating view. The view's touch listener drags the
 * window, and its click listener adds a new panel window. setConfigInfo and setInterfaceInfo only
 * append to lists. Nothing is shown until a panel button posts a copy of one list to that panel's
 * ListView. onStop and show hide and re-add the floating view. onDestroy removes both windows and
 * clears the singleton.
 */
package com.valretix.adutil.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide singleton that shows a draggable floating button over the current activity and, on
 * tap, a half-screen panel listing base info, config entries and interface-call entries. Window
 * work assumes the UI thread; the info lists are synchronized, as entries may come from any thread.
 */
public final class AcceptanceTools {
    private static final String TAG = "ValretixAds_AcceptanceTools";
    private static AcceptanceTools sInstance;
    /**
     * The reference is weak so the tool does not keep a finished activity alive. open compares
     * against it to skip a repeated call for the same activity.
     */
    private WeakReference<Activity> mActivity;
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Drag deltas move its x and y. show reuses it to re-add the view where it was left.
     */
    private WindowManager.LayoutParams mFloatParams;
    private LinearLayout mFloatLayout;
    /**
     * Points at the list of the newest panel. It stays null until the first tap on the floating
     * view, which keeps updateInfo a no-op until then.
     */
    private ListView mListView;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Each tap on the floating view replaces it, so onDestroy can reach only the newest panel.
     */
    private RelativeLayout mRelativeLayout;
    /**
     * Set true once adding the floating view has been started. hide, show, onDestroy and
     * updateInfo all check it.
     */
    private boolean mHasShown = false;
    /**
     * Filled by the first open and kept for later opens on the same instance.
     */
    private String mBaseInfo = "";
    /**
     * The shown code only appends to these lists, so entries stay until onDestroy drops the
     * instance.
     */
    private List<String> mConfigInfo = Collections.synchronizedList(new LinkedList<String>());
    private List<String> mInterfaceInfo = Collections.synchronizedList(new LinkedList<String>());

    private AcceptanceTools() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized AcceptanceTools getInstance() {
        if (null == sInstance) {
            sInstance = new AcceptanceTools();
        }
        return sInstance;
    }

    /**
     * 开启集成自检
     */
    public void open(Activity activity) {
        // Nothing is shown for a finishing activity, or while IdsUtil.isAppIsInBackground reports
        // the app as being in the background.
        if (activity.isFinishing() ||
                IdsUtil.isAppIsInBackground(activity.getApplicationContext())) {
            return;
        }
        // A repeated call for the same activity keeps the existing floating view. For a different
        // activity, the old view is removed first, so this instance never attaches two floating
        // views at once.
        if (mActivity != null) {
            if (activity == mActivity.get()) {
                return;
            } else {
                hide();
            }
        }
        mActivity = new WeakReference<>(activity);
        // The application context is used for package info, the app icon and resources, and it
        // outlives any one activity.
        mContext = activity.getApplicationContext();
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (null != mWindowManager) {
            // The screen size read here later makes the panel full width and half height.
            mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        }

        if (TextUtils.isEmpty(mBaseInfo)) {
            mBaseInfo = PlatformChecker.checkPlatform(mContext);
        }

        createFloatView(activity);
    }

    /**
     * 创建悬浮小球View
     */
    private void createFloatView(final Activity activity) {
        // Fresh params each time, so the floating view for a new activity starts at an x and y of
        // zero.
        mFloatParams = new WindowManager.LayoutParams();
        //查看权限
        String packname = mContext.getPackageName();
        // The result is only logged and does not change the window setup below.
        boolean permission = (mContext.getPackageManager().checkPermission(
                "android.permission.SYSTEM_ALERT_WINDOW", packname) == PackageManager.PERMISSION_GRANTED ? true : false);
        LogUtil.e(TAG, "permission:" + permission);
        mFloatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mFloatParams.format = PixelFormat.RGBA_8888;
        // Touches outside the 100 by 100 window pass to the activity below, and the floating view
        // never takes key focus.
        mFloatParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mFloatParams.width = 100;
        mFloatParams.height = 100;
        mFloatLayout = new LinearLayout(activity);
        // The app icon set just below replaces this colour.
        mFloatLayout.setBackgroundColor(Color.GREEN);
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();        //这里可以根据包名获取
        Drawable d = applicationInfo.loadIcon(pm);
        mFloatLayout.setBackgroundDrawable(d);
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        // Returning false lets the view's own touch handling, and with it the click listener, see
        // the event. Returning true consumes the event.
        mFloatLayout.setOnTouchListener(new View.OnTouchListener() {

            float startDownX;
            float startDownY;

            float downX;
            float downY;

            float moveX;
            float moveY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any action not handled below, such as a cancel, is consumed.
                boolean isMove = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startDownX = downX = event.getRawX();
                        startDownY = downY = event.getRawY();
                        // DOWN is passed on so that a later UP can become a click.
                        isMove = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        float upX = event.getRawX();
                        float upY = event.getRawY();
                        // Only an UP at exactly the raw position of DOWN is passed on as a click.
                        // Any drift, even one pixel, consumes the UP and no click fires.
                        isMove = !(upX == startDownX && upY == startDownY);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        moveX = event.getRawX();
                        moveY = event.getRawY();
                        // Each move shifts the window by the distance since the last event, then
                        // makes this point the new reference. For example, DOWN at (50, 80) then
                        // MOVE to (60, 95) shifts the window by (10, 15); a next MOVE to (62, 95)
                        // shifts it by (2, 0).
                        updateViewPosition(moveX - downX, moveY - downY);
                        downX = moveX;
                        downY = moveY;
                    }
                }
                return isMove;
            }
        });
        mFloatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainView(activity);
            }
        });
        try {
            if (!activity.isFinishing()) {
                // runOnUiThread adds the view at once when already on the UI thread, and later
                // otherwise. mHasShown below is set without waiting for that.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWindowManager.addView(mFloatLayout, mFloatParams);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHasShown = true;
    }

    /**
     * 更新悬浮小球位置
     */
    private void updateViewPosition(float x, float y) {
        // The float delta is added to an int field and the sum is cast back, so each step
        // truncates toward zero: an x of 10 with a delta of 2.9 becomes 12, and the fraction is
        // lost.
        mFloatParams.x += x;
        mFloatParams.y += y;
        try {
            // Throws, and is caught, when the floating view is not attached, for example after
            // hide.
            mWindowManager.updateViewLayout(mFloatLayout, mFloatParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMainView(final Activity activity) {
        // Each tap builds a new panel window, so repeated taps stack panels, and the fields point
        // at the newest one.
        WindowManager.LayoutParams mMainParams = new WindowManager.LayoutParams();
        mRelativeLayout = new RelativeLayout(activity);
        mMainParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mMainParams.format = PixelFormat.RGBA_8888;
        mMainParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Anchored at the top-left corner, so the panel covers the top half of the screen.
        mMainParams.gravity = Gravity.START | Gravity.TOP;
        mMainParams.width = mDisplayMetrics.widthPixels;
        mMainParams.height = mDisplayMetrics.heightPixels / 2;

        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);

        // Fills the whole panel, with the buttons overlaying its bottom edge. It stays empty until
        // one of those buttons is pressed.
        mListView = new ListView(mActivity.get());
        mListView.setHeaderDividersEnabled(true);
        mListView.setFooterDividersEnabled(true);
        mListView.setBackgroundColor(Color.parseColor("#F0F0F0"));
        mListView.setVisibility(View.VISIBLE);
        mListView.setId(400);
        RelativeLayout.LayoutParams mListViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mRelativeLayout.addView(mListView, mListViewParams);

        // One drawable is shared by all three buttons.
        final GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(1, Color.BLACK);
        gd.setColor(Color.WHITE);

        Button mBaseButton = new Button(activity);
        RelativeLayout.LayoutParams mBaseButtonParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBaseButtonParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mBaseButtonParams.height = 100;
        mBaseButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mBaseButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mBaseButton.setBackgroundDrawable(gd);
        mBaseButton.setVisibility(View.VISIBLE);
        mBaseButton.setText("基础信息");
        mBaseButton.setPadding(0, 0, 0, 0);
        mBaseButton.setTextColor(Color.BLACK);
        mBaseButton.setTextSize(12f);
        // The id lets the next button place itself with RIGHT_OF. The interface button gets no id
        // because nothing is placed relative to it.
        mBaseButton.setId(100);
        mBaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBaseInfo is read when the button is clicked, not when the panel is built.
                updateInfo(mBaseInfo);
            }
        });
        mRelativeLayout.addView(mBaseButton, mBaseButtonParams);

        Button mConfigButton = new Button(activity);
        RelativeLayout.LayoutParams mConfigButtonParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        mConfigButtonParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mConfigButtonParams.height = 100;
        mConfigButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mConfigButtonParams.addRule(RelativeLayout.RIGHT_OF, mBaseButton.getId());
        mConfigButton.setBackgroundDrawable(gd);
        mConfigButton.setVisibility(View.VISIBLE);
        mConfigButton.setText("配置下发");
        mConfigButton.setPadding(0, 0, 0, 0);
        mConfigButton.setTextColor(Color.BLACK);
        mConfigButton.setTextSize(12f);
        mConfigButton.setId(200);
        mConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live list is passed, and the posted task copies it when it runs.
                updateInfo(mConfigInfo);
            }
        });
        mRelativeLayout.addView(mConfigButton, mConfigButtonParams);

        Button mInterfaceButton = new Button(activity);
        RelativeLayout.LayoutParams mInterfaceButtonParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        mInterfaceButtonParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mInterfaceButtonParams.height = 100;
        mInterfaceButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mInterfaceButtonParams.addRule(RelativeLayout.RIGHT_OF, mConfigButton.getId());
        mInterfaceButton.setBackgroundDrawable(gd);
        mInterfaceButton.setVisibility(View.VISIBLE);
        mInterfaceButton.setText("接口调用");
        mInterfaceButton.setPadding(0, 0, 0, 0);
        mInterfaceButton.setTextColor(Color.BLACK);
        mInterfaceButton.setTextSize(12f);
        mInterfaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo(mInterfaceInfo);
            }
        });
        mRelativeLayout.addView(mInterfaceButton, mInterfaceButtonParams);

        ImageView closeButton = new ImageView(activity);
        RelativeLayout.LayoutParams mCloseImageParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        mCloseImageParams.height = 100;
        mCloseImageParams.width = 100;
        mCloseImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCloseImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageDrawable(ResourceUtil.getDrawableResource(mContext, "adx_close.png"));
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The panel this control sits on, even when a later tap made a newer one.
                    mWindowManager.removeView((View) v.getParent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRelativeLayout.addView(closeButton, mCloseImageParams);

        try {
            if (!activity.isFinishing()) {
                // Unlike the floating view, this panel is added directly, so showMainView must run
                // on the UI thread, as it does from the click listener.
                mWindowManager.addView(mRelativeLayout, mMainParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加配置下发
     */
    public void setConfigInfo(String config) {
        // Null and empty strings are dropped. An accepted entry appears only when the matching
        // panel button is next pressed.
        if (!TextUtils.isEmpty(config)) {
            mConfigInfo.add(config);
        }
    }

    /**
     * 添加接口调用
     */
    public void setInterfaceInfo(String config) {
        // Same rule as setConfigInfo, applied to the interface list.
        if (!TextUtils.isEmpty(config)) {
            mInterfaceInfo.add(config);
        }
    }

    /**
     * 更新集成自检信息
     */
    private void updateInfo(String config) {
        // Wraps the single string so that base info goes through the same adapter path as the
        // lists.
        List<String> list = new LinkedList<>();
        list.add(config);
        updateInfo(list);
    }

    /**
     * 更新集成自检信息
     */
    private void updateInfo(final List<String> config) {
        // Does nothing before any panel has been opened, or while the floating view is hidden,
        // even if a panel window is still on screen.
        if (null == mWindowManager || null == mListView || !mHasShown) {
            return;
        }
        // Posted to the main looper so it may be called from any thread. The adapter holds a copy
        // of the list, so entries appended later show on the next press of the panel's button.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mActivity.get(), new ArrayList<>(config));
                mListView.setAdapter(listViewAdapter);
                listViewAdapter.notifyDataSetChanged();
            }
        });
    }

    private void hide() {
        if (mHasShown) {
            try {
                // mHasShown is cleared even when removal fails, so a later show tries to add the
                // view again.
                mWindowManager.removeViewImmediate(mFloatLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHasShown = false;
    }

    public void show() {
        if (!mHasShown) {
            try {
                // Re-adds the view with its last params, so it reappears where it was dragged.
                // This needs an earlier open, since the window manager and view are created there.
                mWindowManager.addView(mFloatLayout, mFloatParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHasShown = true;
    }

    public void onStop() {
        // These null checks let a call made before any open do nothing.
        if (null != mFloatLayout && null != mWindowManager) {
            hide();
        }
    }

    public void onDestroy() {
        if (null != mFloatLayout && null != mWindowManager) {
            if (mHasShown) {
                try {
                    mWindowManager.removeViewImmediate(mFloatLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHasShown = false;
            }
        }
        // An open panel goes with the activity too.
        if (null != mRelativeLayout && null != mWindowManager && mRelativeLayout.isAttachedToWindow()) {
            mWindowManager.removeViewImmediate(mRelativeLayout);
        }

        // With the singleton cleared, the next getInstance starts with no activity, no base info
        // and empty lists.
        if (null != sInstance) {
            sInstance = null;
        }
    }

    /**
     * This is a non-static inner class, so each adapter also holds the tool instance.
     */
    public class ListViewAdapter extends BaseAdapter {

        /**
         * The constructor always replaces this initial empty list with its argument.
         */
        private List<String> mInfos = new ArrayList<>();
        private Activity mActivity;

        private ListViewAdapter(Activity activity, List<String> list) {
            super();
            this.mInfos = list;
            mActivity = activity;
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, because the entries have no stable keys.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When a row is reused, the holder stored in the view's tag replaces this new one.
            ViewHolder viewHolder = new ViewHolder();
            if (null == convertView) {
                viewHolder.textView = new TextView(mActivity);
                viewHolder.textView.setTextColor(Color.BLACK);
                viewHolder.textView.setSingleLine(false);
                viewHolder.textView.setTextSize(12f);
                // Lets a long entry scroll inside its own row.
                viewHolder.textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                RelativeLayout.LayoutParams mInfoTextParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                viewHolder.textView.setLayoutParams(mInfoTextParams);
                convertView = viewHolder.textView;
                // The holder is stored as the tag so that a recycled row skips building its
                // TextView again.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(mInfos.get(position));
            return convertView;
        }

        private class ViewHolder {
            TextView textView;
        }
    }

}

/*
 * Holds the SDK's app-wide settings in one shared instance that a Builder fills. Callers create a
 * Builder from a Context, chain its setters, then call build(). build() gets or creates the shared
 * instance through getConfig() and copies every Builder field onto it, and readers then use
 * getConfig() and the getters. Until build() runs, getConfig() returns an instance with Java
 * defaults: null context and strings, false flags, zero orientation and game type, and the first
 * pop logo style. Building again overwrites every field of that same instance.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

import cn.m4399.recharge.utils.common.FtnnLog;

public class OperateCenterConfig {

    /**
     * These are the only game types Builder.setGameType accepts; it ignores any other number.
     * isConsoleGame compares against the first one.
     */
    public static final int GAME_TYPE_CONSOLE = 0;
    public static final int GAME_TYPE_ONLINE = 1;

    private Context context;
    private boolean debugEnabled;
    private int orientation;
    private boolean supportExcess;
    private String gameKey;
    private String gameName;
    private String gameChannel;
    private int gameType;

    // 弹窗样式
    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR
    }

    // 弹窗提示样式--默认为一
    PopLogoStyle popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;

    /**
     * Public and reassignable; getConfig creates it on first call and build() fills it.
     */
    public static OperateCenterConfig sConfig = null;

    private OperateCenterConfig() {
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    public Context getAppContext() {
        return context;
    }

    /**
     * Writes to sConfig rather than this; build() always calls it on the object getConfig()
     * returns, so the two are the same object there.
     */
    private void applyBuilder(Builder builder) {
        sConfig.context = builder.context;
        sConfig.debugEnabled = builder.debugEnabled;
        sConfig.orientation = builder.orientation;
        sConfig.supportExcess = builder.supportExcess;
        sConfig.gameKey = builder.gameKey;
        sConfig.gameName = builder.gameName;
        sConfig.gameChannel = builder.gameChannel;
        sConfig.gameType = builder.gameType;
        sConfig.popLogoStyle = builder.popLogoStyle;
    }

    /**
     * Creates the shared instance on first call; later calls return the same object as long as
     * sConfig is not reassigned.
     */
    public static OperateCenterConfig getConfig() {
        if (sConfig == null) {
            sConfig = new OperateCenterConfig();
        }
        return sConfig;
    }

    /**
     * Maps the enum to a zero-based number: ONE has no case and keeps the initial 0, TWO gives 1,
     * THREE gives 2, FOUR gives 3.
     */
    public int getPopLogoStyle() {
        FtnnLog.d("OperateCenterConfig", "getPopLogoStyle " + popLogoStyle);
        int logoStyle = 0;
        switch (popLogoStyle) {
            case POPLOGOSTYLE_TWO:
                logoStyle = 1;
                break;

            case POPLOGOSTYLE_THREE:
                logoStyle = 2;
                break;

            case POPLOGOSTYLE_FOUR:
                logoStyle = 3;
                break;
        }

        return logoStyle;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public boolean isSupporExcess() {
        return this.supportExcess;
    }

    public String getGameKey() {
        return this.gameKey;
    }

    public String getGameName() {
        return this.gameName;
    }

    public String getGameChannel() {
        return this.gameChannel;
    }

    public int getGameType() {
        return this.gameType;
    }

    /**
     * True only for type 0; with the Builder's online default this returns false.
     */
    public boolean isConsoleGame() {
        return GAME_TYPE_CONSOLE == this.gameType;
    }

    /**
     * Unlike Builder.setGameType, this stores any value without checking it.
     */
    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    /**
     * Lists the settings except the context and the pop logo style.
     */
    @Override
    public String toString() {
        StringBuilder sbState = new StringBuilder();
        // App configurations.
        sbState.append("OperateCenterConfig: {debug: ");
        sbState.append(this.debugEnabled);
        sbState.append(", orientation: ");
        sbState.append(this.orientation);
        sbState.append(", supportExcess: ");
        sbState.append(this.supportExcess);
        sbState.append(", game key: ");
        sbState.append(this.gameKey);
        sbState.append(", game name: ");
        sbState.append(this.gameName);
        sbState.append(", game channel: ");
        sbState.append(this.gameChannel);
        sbState.append(", game type: ");
        sbState.append(this.gameType);

        return sbState.toString();
    }

    public static class Builder {
        Context context;
        boolean debugEnabled;
        int orientation;
        boolean supportExcess;
        String gameKey;
        String gameName;
        String gameChannel;
        int gameType;

        // 弹窗提示样式--默认为一
        PopLogoStyle popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;

        /**
         * Defaults are set first, so each setter only overrides what it is given. Keeping the
         * application context means the shared config holds no reference to a passed activity. A
         * null context throws here.
         */
        public Builder(Context context) {
            initDefaults();
            this.context = context.getApplicationContext();
        }

        /**
         * 是否开启Debug模式
         */
        public Builder setDebugEnabled(boolean enable) {
            this.debugEnabled = enable;
            return this;
        }

        /**
         * <p>setOrientation</p>
         * <p>设置游戏的横竖屏参数</p>
         */
        public Builder setOrientation(int orientation) {
            // Only these four constants are kept. Any other value, for example
            // SCREEN_ORIENTATION_SENSOR, leaves the previous value in place, which is landscape by
            // default.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                this.orientation = orientation;
            }
            return this;
        }

        public Builder setSupportExcess(boolean enable) {
            this.supportExcess = enable;
            return this;
        }

        /**
         * <p>设置游戏的 Key</p>
         */
        public Builder setGameKey(String key) {
            this.gameKey = key;
            return this;
        }

        /**
         * <p>设置游戏名称</p>
         */
        public Builder setGameName(String name) {
            this.gameName = name;
            return this;
        }

        /**
         * <p>设置渠道 Key</p>
         */
        public Builder setGameChannel(String key) {
            this.gameChannel = key;
            return this;
        }

        /**
         * <p>设置游戏类型</p>
         */
        public Builder setGameType(int type) {
            // A value other than 0 or 1, such as 2, is ignored, and the online default or the last
            // valid type stays.
            if (type == GAME_TYPE_CONSOLE || type == GAME_TYPE_ONLINE) {
                this.gameType = type;
            }
            return this;
        }

        /**
         * <p>设置弹窗样式</p>
         */
        public Builder setPopLogoStyle(PopLogoStyle type) {
            this.popLogoStyle = type;
            return this;
        }

        /**
         * 完成参数配置.
         */
        public void build() {
            // Returns nothing; results are read through OperateCenterConfig.getConfig(). A second
            // build copies the second builder's fields, defaults included, over the first.
            OperateCenterConfig.getConfig().applyBuilder(this);
        }

        /**
         * These values apply when a setter is not called: debug off, landscape, supportExcess off,
         * online game type, and preset key, name and channel strings.
         */
        private void initDefaults() {
            debugEnabled = false;
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            supportExcess = false;
            gameKey = "40027";
            gameName = "测试游戏";
            gameChannel = "4399平台";
            gameType = GAME_TYPE_ONLINE;
        }
    }

}

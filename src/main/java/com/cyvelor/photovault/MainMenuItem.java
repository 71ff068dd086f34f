/*
 * Holds one main-menu row: the action a tap triggers, plus icon, title and subtitle resource ids,
 * with -1 as the subtitle when none is given.
 */
package com.cyvelor.photovault;

public class MainMenuItem {
    /**
     * Actions that openFeature switches on; RATE_5_STARS marks the rate-prompt row, which gets its
     * own view type and layout.
     */
    public enum MainMenuAction {
        LOCK_IMAGES,
        LOCK_VIDEOS,
        LOCK_AUDIOS,
        SCAN_FILES,
        CHOOSE_FILES,
        LOCKED_FILES,
        DISABLE_CALCULATOR_DISGUISE,
        ENABLE_CALCULATOR_DISGUISE,
        RATE_5_STARS,
    }

    MainMenuAction action;
    int iconRes, titleRes, subtitleRes;

    public int getIconRes() {
        return iconRes;
    }

    public int getSubtitleRes() {
        return subtitleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public MainMenuAction getAction() {
        return action;
    }

    /**
     * Sets subtitleRes to -1, which the adapter treats as no subtitle and hides.
     */
    public MainMenuItem(MainMenuAction action, int iconRes, int titleRes) {
        this.action = action;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitleRes = -1;
    }

    public MainMenuItem(MainMenuAction action, int iconRes, int titleRes, int subtitleRes) {
        this.action = action;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
    }
}

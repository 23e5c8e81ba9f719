/*
 * Picks one of four resource ids (menu icon, back-button drawable, background colour, primary text
 * colour) for the theme name stored under the theme key, defaulting to "Dark". The caller chooses
 * which of the four it receives through resourceKey.
 */
package com.e39.ak.e39ibus.app;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemeResourceResolver {

    /**
     * Key 0 returns the menu icon, 1 the back button and 2 the background; any other key, negative
     * ones included, returns the text colour. For example, theme "Light" with key 3 returns
     * R.color.black.
     */
    int resolveThemeResource(SharedPreferences prefs, Context context, int resourceKey) {
        String themeName = prefs.getString(context.getString(R.string.theme_key), "Dark");
        int menuIconRes;
        int backBtnRes;
        int backgroundColorRes;
        int textPrimaryColorRes;
        // Unknown names fall to the default branch, which uses the same ids as "Dark". "Light" is
        // the only branch with a white background and black text.
        switch (themeName) {

            case "Blue":
                menuIconRes = R.drawable.ic_baseline_menu_dark_24;
                backBtnRes = R.drawable.blue_back_btn_gradient;
                backgroundColorRes = 2131099727;
                textPrimaryColorRes = R.color.white;

                break;
            case "Red":
                menuIconRes = R.drawable.ic_baseline_menu_red_24;
                backBtnRes = R.drawable.red_back_btn_gradient;
                backgroundColorRes = 2131099727;
                textPrimaryColorRes = R.color.white;

                break;
            case "Dark":
                menuIconRes = R.drawable.ic_baseline_menu_orange_24;
                backBtnRes = R.drawable.orange_back_btn_gradient;
                backgroundColorRes = 2131099727;
                textPrimaryColorRes = R.color.white;

                break;
            case "Light":
                menuIconRes = R.drawable.ic_baseline_menu_24;
                backBtnRes = R.drawable.light_back_btn_gradient;
                backgroundColorRes = R.color.white;
                textPrimaryColorRes = R.color.black;

                break;
            case "Green":
                menuIconRes = R.drawable.ic_baseline_menu_green_24;
                backBtnRes = R.drawable.green_back_btn_gradient;
                backgroundColorRes = 2131099727;
                textPrimaryColorRes = R.color.white;

                break;
            case "Yellow":
                menuIconRes = R.drawable.ic_baseline_menu_yellow_24;
                backBtnRes = R.drawable.yellow_back_btn_gradient;
                backgroundColorRes = 2131099727;
                textPrimaryColorRes = R.color.white;

                break;
            case "White":
                menuIconRes = R.drawable.ic_baseline_menu_white_24;
                backBtnRes = R.drawable.white_back_btn_gradient;
                backgroundColorRes = 2131099727;
                textPrimaryColorRes = R.color.white;

                break;
            default:
                menuIconRes = R.drawable.ic_baseline_menu_orange_24;
                backBtnRes = R.drawable.orange_back_btn_gradient;
                backgroundColorRes = 2131099727;
                textPrimaryColorRes = R.color.white;

                break;
        }

        switch (resourceKey) {
            case 0:
                return menuIconRes;
            case 1:
                return backBtnRes;
            case 2:
                return backgroundColorRes;
            default:
                return textPrimaryColorRes;
        }
    }


}

/*
 * Maps a theme number from 1 to 6 onto one of six app styles and applies it to the given context.
 * Any other number falls back to AppTheme, the same as 1, and errors from setTheme are dropped.
 */
package com.example.project.filemanager.dialogs;

import android.content.Context;

import com.infinite.android.filemanagerapp.R;

public class ThemeUtils {

    /**
     * To affect views, this must run before the context inflates them.
     */
    public static  void applyTheme(Context context, int theme ) {
        try {
            switch (theme) {
                case 1: context.setTheme(R.style.AppTheme); break;
                case 2: context.setTheme(R.style.AppTheme2); break;
                case 3: context.setTheme(R.style.AppTheme3); break;
                case 4: context.setTheme(R.style.AppTheme4); break;
                case 5: context.setTheme(R.style.AppTheme5); break;
                case 6: context.setTheme(R.style.AppTheme6); break;
                default:
                    context.setTheme(R.style.AppTheme);
                    break;
            }
        }
        catch (Exception e){}
    }

}

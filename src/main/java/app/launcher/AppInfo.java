/*
 * Plain mutable holder for one launchable app: its display label, package name and icon.
 */
package app.launcher;

import android.graphics.drawable.Drawable;

public class AppInfo
{
    public String label;
    public String packageName;
    public Drawable icon;
}

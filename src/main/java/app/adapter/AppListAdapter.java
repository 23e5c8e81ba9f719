/*
 * Binds a list of AppInfo entries to rows that show each entry's icon and label. A tap on a row
 * asks the package manager for that package's launch intent and starts it from the stored context.
 * Rows are inflated from the given layout resource, which must contain views with ids iv_icon and
 * tv_label.
 */
package app.adapter;

import app.launcher.AppInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.R;

import java.util.ArrayList;

public class AppListAdapter extends ArrayAdapter
{
    private Context context;
    private int layoutRes;
    /**
     * The constructor replaces this with the caller's list, so the adapter reads the same list it
     * hands to the superclass.
     */
    ArrayList<AppInfo> apps=new ArrayList<AppInfo>();

    public AppListAdapter(final Context context, final int layoutRes, final ArrayList<AppInfo> apps)
    {
        super(context , layoutRes, apps);
        this.layoutRes = layoutRes;
        this.context = context;
        this.apps = apps;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View res = null;
        try {
            // A recycled row is reused as is, but its icon, label and click listener are all set
            // again below for the new position.
            if(convertView == null) {
                // The inflater is taken from the context, which need not be an Activity.
                final LayoutInflater inflater = LayoutInflater.from(context);
                res = inflater.inflate(layoutRes, parent, false);
            } else {
                res = convertView;
            }

            final ImageView imageView = (ImageView) res.findViewById(R.id.iv_icon);
            imageView.setImageDrawable(apps.get(position).icon);

            final TextView appLabel = (TextView) res.findViewById(R.id.tv_label);
            System.out.println(apps.get(position).label);
            appLabel.setText(apps.get(position).label);

            // The listener captures this call's position, so rebinding a recycled row also changes
            // the package it launches.
            res.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PackageManager packageManager= context.getPackageManager();
                    Intent i = packageManager.getLaunchIntentForPackage(apps.get(position).packageName);
                    context.startActivity(i);
                }
            });
        } catch (Exception ex) {
            // A failure while binding is logged and passed on, so no half-bound row is returned.
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return res;
    }
}

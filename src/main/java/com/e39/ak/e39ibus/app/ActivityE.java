/*
 * Builds an information screen with the app version, the connected device's part number, a display
 * label, a line of status flags, and buttons that open web addresses, a mail intent, two licence
 * views and a file viewer. onCreate wires all of this once and reads static state from
 * IbusCommandHandler, IbusSettings and UsbService at that moment, so the texts do not change while
 * the screen stays open. attachBaseContext applies the stored language the same way ActivityA
 * does. onResume sets the static isVisible flag and adds a full-screen overlay layout while a lock
 * preference is on.
 */
package com.e39.ak.e39ibus.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ibus.IbusSettings;
import strings.StringDecoder;
import toast.CustomToast;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Objects;

/**
 * This extends the plain Activity class, so the Toolbar is only a view in the layout with its own
 * navigation listener, not an action bar.
 */
public class ActivityE extends Activity {

    Toolbar toolbar;
    /**
     * Counts taps on the image set up in onCreate. It is reset to 0 on the second tap, so every
     * second tap restarts the spinning images.
     */
    int clickCount = 0;
    public static boolean isVisible = false;
    /**
     * Holds the overlay once it has been added, so onResume does not add it a second time.
     */
    private View lockOverlay;

    /**
     * Shows a dialog whose message is the whole text from readLicenseText, read synchronously on
     * the UI thread. The neutral button only dismisses the dialog.
     */
    public void showLicensesDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringDecoder.decode(-77000332446803L));

        builder.setMessage(readLicenseText());

        builder.setNeutralButton(2131953126, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    protected void attachBaseContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Configuration config = context.getResources().getConfiguration();
            String lang = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(2131952368), Locale.getDefault().getLanguage());
            Locale.setDefault(new Locale(lang));
            config.setLocale(new Locale(lang));
            context = context.createConfigurationContext(config);
        }
        super.attachBaseContext(context);
    }

    /**
     * One of two raw resources is chosen by comparing IbusCommandHandler.brand with a string from
     * StringDecoder; Objects.equals lets a null brand through and picks the second resource. Lines
     * are read one by one, and the separator is appended after every line, the last one included.
     * On an IOException the text read so far is returned. Closing the BufferedReader in finally
     * also closes the raw resource stream.
     */
    String readLicenseText() {
        InputStream inputStream = Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-77197900942419L)) ? getResources().openRawResource(2131886081):getResources().openRawResource(2131886082);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader bufferedreader = new BufferedReader(inputreader);
        StringBuilder text = new StringBuilder();

        try {
            String s;
            while ((s = bufferedreader.readLine()) != null) {
                text.append(s);
                text.append(StringDecoder.decode(-77193605975123L));
            }
        } catch (IOException e) {
            // Handle errors while reading the file, even if it's less likely
            e.printStackTrace();
        } finally {
            try {
                bufferedreader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text.toString();
    }

    /**
     * Only delegates. The result of ListFileActivity, started with request code 2, is not
     * inspected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below, or they would find
        // nothing.
        setContentView(2131492892);

        //Fullscreen
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean fullscreen = sharedPrefs.getBoolean(getResources().getString(2131952151), false);
        if(fullscreen){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        TextView version = (TextView) findViewById(2131296516);

        try {
            // The version text and its click listener are both set inside the try, so if the
            // package lookup throws, the view keeps its layout text and gets no listener.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setText(StringDecoder.decode(-77343929830483L)+ pInfo.versionName);
            version.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = StringDecoder.decode(-76441986698323L);

                    // The path depends on IbusCommandHandler.brand. It is appended to a base
                    // address from StringDecoder and opened with an action that also comes from
                    // StringDecoder.
                    if(!IbusCommandHandler.brand.equals(StringDecoder.decode(-76665324997715L))){
                        path = StringDecoder.decode(-76661030030419L);
                    }
                    Intent i = new Intent(StringDecoder.decode(-75123431738451L), Uri.parse(StringDecoder.decode(-75101956901971L)+path));
                    startActivity(i);
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        ImageView rot = (ImageView) findViewById(2131296895);

        rot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked example: the first tap makes the count 1. The second makes it 2, shows
                // four images and spins each by 7200 degrees (20 turns) over 20000 ms with a
                // linear interpolator, which is one turn per second. The count then goes back to
                // 0, so a third tap makes it 1 again.
                clickCount++;
                if (clickCount == 2) {
                    ImageView rot = (ImageView) findViewById(2131296470);
                    ImageView rot1 = (ImageView) findViewById(2131296471);
                    ImageView rot2 = (ImageView) findViewById(2131296472);
                    ImageView rot3 = (ImageView) findViewById(2131296473);

                    rot.setVisibility(View.VISIBLE);
                    rot1.setVisibility(View.VISIBLE);
                    rot2.setVisibility(View.VISIBLE);
                    rot3.setVisibility(View.VISIBLE);
                    rot.animate().rotationBy(7200).setDuration(20000).setInterpolator(new LinearInterpolator()).start();
                    rot1.animate().rotationBy(7200).setDuration(20000).setInterpolator(new LinearInterpolator()).start();
                    rot2.animate().rotationBy(7200).setDuration(20000).setInterpolator(new LinearInterpolator()).start();
                    rot3.animate().rotationBy(7200).setDuration(20000).setInterpolator(new LinearInterpolator()).start();
                    clickCount = 0;
                }
            }
        });

        toolbar = (Toolbar) findViewById(2131297498);

        // The toolbar's layout height and its minimum height are both forced to
        // MainTabsFragment.tabHeight, read at this point. Its navigation button just finishes the
        // activity.
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(2131953204));
            toolbar.setTitleTextColor(getResources().getColor(2131100473));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ViewGroup.LayoutParams par = toolbar.getLayoutParams();
            par.height = MainTabsFragment.tabHeight;
            toolbar.setLayoutParams(par);
            toolbar.setMinimumHeight(MainTabsFragment.tabHeight);
        }


        // Created once from the application context and used by the send button when no app can
        // take the mail intent.
        CustomToast toaster = new CustomToast(getApplicationContext());
        TextView linkView = (TextView) findViewById(2131296685);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String path = StringDecoder.decode(-75016057556051L);
                if(!IbusCommandHandler.brand.equals(StringDecoder.decode(-74904388406355L))){
                    path = StringDecoder.decode(-74934453177427L);
                }
                Intent i = new Intent(StringDecoder.decode(-74968812915795L), Uri.parse(StringDecoder.decode(-75634532846675L)+path));
                startActivity(i);
            }
        });

        // The device line appears only while USB is connected. Otherwise the view keeps its
        // visibility from the layout. With valid data it shows the prefix plus the part number, or
        // a fallback resource string if the part number is empty. Without valid data it shows a
        // fixed text from StringDecoder.
        if (UsbService.connected) {
            TextView deviceView = (TextView) findViewById(2131296747);
            deviceView.setVisibility(View.VISIBLE);
            if (IbusSettings.dataValid) {
                String prefix = StringDecoder.decode(-77245145582675L);
                if (!IbusSettings.partNumber.isEmpty()) {
                    deviceView.setText(prefix + IbusSettings.partNumber);
                } else {
                    deviceView.setText(prefix + getString(2131952816));
                }
            } else {
                deviceView.setText(StringDecoder.decode(-77305275124819L));
            }
        }

        TextView labelView = (TextView) findViewById(2131297547);
        String prefix = StringDecoder.decode(-77507138587731L);
        // An empty label falls back to the same resource string as an empty part number.
        if (!IbusCommandHandler.displayLabel.isEmpty()) {
            labelView.setText(prefix + IbusCommandHandler.displayLabel);
        } else {
            labelView.setText(prefix + getString(2131952816));
        }

        TextView statusView = (TextView) findViewById(2131297527);
        // Each check that passes appends fragments from StringDecoder, and two of them append an
        // extra fragment only when the brand differs. The resource text in the else branch appears
        // only when the built string is empty.
        String status = StringDecoder.decode(-77391174470739L);
        if (IbusCommandHandler.isMatchA()) {
            if (!IbusCommandHandler.brand.equals(StringDecoder.decode(-77378289568851L))) {
                status += StringDecoder.decode(-77408354339923L);
            }
            status += StringDecoder.decode(-77399764405331L);
        }
        if (IbusCommandHandler.isKeyMatchA()) {
            status += StringDecoder.decode(-77412649307219L);
        }
        if (IbusSettings.checkVinAlt(IbusSettings.vin)) {
            status += StringDecoder.decode(-77047577087059L);
            if (!IbusCommandHandler.brand.equals(StringDecoder.decode(-77069051923539L))) {
                status += StringDecoder.decode(-77099116694611L);
            }
        }
        if (!status.isEmpty()) {
            statusView.setText(status + StringDecoder.decode(-77090526760019L) + getString(2131952811));
        } else {
            statusView.setText(getResources().getString(2131952514));
        }


        Button licenseButton = (Button) findViewById(2131296820);
        // The button text is set in code, overriding whatever the layout holds.
        licenseButton.setText(StringDecoder.decode(-76978857610323L));
        licenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the activity from the Play services oss-licenses library. The
                // license2Button further down shows the raw-resource text instead.
                Intent intent = new Intent(ActivityE.this, OssLicensesMenuActivity.class);
                startActivity(intent);
            }
        });

        Button linkButton = (Button) findViewById(2131296694);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StringDecoder.decode(-75862166113363L), Uri.parse(StringDecoder.decode(-75428374416467L)));
                startActivity(i);
            }
        });

        Button pageButton = (Button) findViewById(2131297560);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StringDecoder.decode(-78563700542547L), Uri.parse(StringDecoder.decode(-78147088714835L)));
                startActivity(i);
            }
        });
        Button localizedPageButton = (Button) findViewById(2131297556);
        localizedPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = StringDecoder.decode(-78104139041875L);

                // The default path is replaced only when the brand differs and the current default
                // language also differs from a code from StringDecoder. On API 25 and above, that
                // default language is the one set in attachBaseContext.
                if(!IbusCommandHandler.brand.equals(StringDecoder.decode(-78125613878355L)) && !Locale.getDefault().getLanguage().equals(StringDecoder.decode(-78121318911059L))) {
                    path =     StringDecoder.decode(-78271642766419L);
                }
                Intent i = new Intent(StringDecoder.decode(-78310297472083L), Uri.parse(StringDecoder.decode(-78976017402963L)+path));
                startActivity(i);
            }
        });

        Button sendButton = (Button) findViewById(2131296630);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uriText = StringDecoder.decode(-78928772762707L);
                // The intent carries one recipient read from a string resource, plus a fixed
                // extra. If no activity can take it, startActivity throws
                // ActivityNotFoundException and the toast shows a resource message.
                Intent intent = new Intent(StringDecoder.decode(-79100571454547L));
                intent.putExtra(StringDecoder.decode(-78692549561427L), new String[]{getString(2131952956)});
                intent.putExtra(StringDecoder.decode(-78653894855763L), StringDecoder.decode(-78795628776531L));
                intent.setData(Uri.parse(uriText));

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    toaster.showText(getString(2131952504));

                }
            }
        });

        Button fileButton = (Button) findViewById(2131296893);
        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = getExternalFilesDir(null);
                // The file path is built by appending a suffix from StringDecoder to the app's
                // external files directory.
                File file2 = new File(file + StringDecoder.decode(-75192151215187L));

                // When the file exists and USB is connected, IbusSettings.sendClearErrors runs
                // before the file viewer opens. The viewer gets the path and a boolean extra and
                // is started with request code 2. If the file is missing, only a toast is shown.
                if (file2.exists()) {
                    if (UsbService.connected) {
                        IbusSettings.sendClearErrors();
                    }
                    Intent i = new Intent(ActivityE.this, ListFileActivity.class);
                    i.putExtra(StringDecoder.decode(-75200741149779L), file2.getPath());
                    i.putExtra(StringDecoder.decode(-75239395855443L), true);
                    startActivityForResult(i, 2);
                } else {
                    CustomToast customToast = new CustomToast(ActivityE.this);
                   customToast.showText(StringDecoder.decode(-74861438733395L));
                }
            }
        });

        Button license2Button = (Button) findViewById(2131296569);
        license2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicensesDialog();
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        Log.i(StringDecoder.decode(-77120591531091L), StringDecoder.decode(-77142066367571L));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        Log.i(StringDecoder.decode(-77219375778899L),
                StringDecoder.decode(-77223670746195L));

        // This runs on every resume. The full-screen overlay is added once, on the first run with
        // the lock on, and is not removed here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean launcherLocked = prefs.getBoolean(getString(2131952083), false);
        if (launcherLocked && lockOverlay == null) {
            LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(2131493102, null);
            lockOverlay = linearLayout;
            // The overlay is inflated with no parent, so its size comes only from these
            // MATCH_PARENT params, and it covers the whole content area above the existing layout.
            addContentView(linearLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}

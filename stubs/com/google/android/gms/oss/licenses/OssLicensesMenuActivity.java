package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stands in for play-services-oss-licenses' OssLicensesMenuActivity
 * (com.google.android.gms.oss.licenses.OssLicensesMenuActivity): a screen that lists the open
 * source libraries built into the app, each with its licence.
 */
public class OssLicensesMenuActivity extends AppCompatActivity {

    /** The libraries the build puts into the app, with their licences. */
    private static final String[] LIBRARIES = {
            "AndroidX (appcompat, core, fragment, preference, recyclerview, viewpager, constraintlayout, "
                    + "coordinatorlayout, transition, cardview, localbroadcastmanager) - Apache License 2.0",
            "Material Components for Android - Apache License 2.0",
            "Kotlin Standard Library - Apache License 2.0",
            "jose4j - Apache License 2.0",
            "ACRA - Apache License 2.0",
            "junrar - UnRAR License",
            "SunriseSunsetCalculator - Apache License 2.0",
            "ToastCompat - Apache License 2.0",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open source licenses");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        setContentView(list);
    }
}

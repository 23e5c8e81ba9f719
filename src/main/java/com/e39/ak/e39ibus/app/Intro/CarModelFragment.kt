/*
 * Wizard slide that lists eight car models and, when one is tapped, turns that choice into a full
 * set of bus and dashboard settings. The click handler maps the list position to a model code,
 * variant string, preset index, fuel tank size and four display scale values. It writes them into
 * static fields of IbusCommandHandler, MainActivity, DashboardFragment and DisplayConfig, and
 * copies each one as a string into MainActivity.prefs. It then passes the change to IbusSettings
 * if the USB service is running, and runs the host's Action once, or three times for the E46 and
 * Mini bus names. The AppIntro policy lets the user leave the slide only while that handler is
 * running.
 */
package com.e39.ak.e39ibus.app.Intro

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.e39.ak.e39ibus.app.IbusCommandHandler
import com.e39.ak.e39ibus.app.MainActivity
import com.e39.ak.e39ibus.app.R
import com.e39.ak.e39ibus.app.UsbService
import com.github.appintro.SlidePolicy

import app.sysalia.DisplayConfig
import app.dashboard.DashboardFragment
import app.ibus.IbusSettings
import app.callback.Action
import toast.CustomToast

/**
 * Acts as its own row click listener; onViewCreated registers it on listView.
 */
class CarModelFragment : Fragment(), SlidePolicy, AdapterView.OnItemClickListener {

    /**
     * Host activity as Action, set in onAttach; it is null before attach, so the ?.run() calls do
     * nothing then.
     */
    private var slideControl: Action? = null
    /**
     * True only while onItemClick runs; isPolicyRespected returns it, so the slide counts as
     * completed only while the Action calls inside the handler run.
     */
    private var selecting: Boolean = false

    private lateinit var title: TextView
    private lateinit var text: TextView

    /**
     * Backs listView with the fixed model labels; onItemClick reads the tapped label back from it,
     * so it must be set in onViewCreated before any click, or the lateinit access throws.
     */
    private lateinit var arrayAdapter: ArrayAdapter<String>
    private lateinit var listView: ListView

    /**
     * AppIntro checks this before moving past the slide; outside a click it is false, so a swipe
     * or a press on next goes to onUserIllegallyRequestedNextPage instead.
     */
    override val isPolicyRespected: Boolean
        get() = selecting


    /**
     * Shows, as a CustomToast, the same wizard_model_alert text that onViewCreated puts on the
     * page.
     */
    override fun onUserIllegallyRequestedNextPage() {
        val message = this.getString(R.string.wizard_model_alert)
        CustomToast(requireContext()).showText(message)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_car_model, container, false)
    }

    /**
     * Order matters here: the when block sets the in-memory fields before each preference write
     * reads them back with toString, the bus-name fallbacks run before the two model_e_tag writes
     * so those see the final names, and the Action runs only after everything is stored while
     * selecting is true.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        selecting = true

        // Label of the tapped row, such as "Range Rover" for position 6; this display text, not
        // the internal model code, goes into isSourceActiveE.
        val model = arrayAdapter.getItem(position)

        IbusCommandHandler.isSourceActiveE = model

        println(model)

        // Position follows the vals order in onViewCreated: 0 E38, 1 E39, 2 E46, 3 E53, 4 E83, 5
        // E85, 6 Range Rover, 7 Mini. Positions 0 to 3 use the tapped label as activeSourceName, 4
        // and 5 use "E46", 6 uses "E53" and 7 uses "Mini", so several models share one bus name
        // while MainActivity.model keeps them apart.
        when (position) {
            // E38 shares every value with the E39 block below except MainActivity.model.
            0 -> {
                IbusCommandHandler.activeSourceName = model
                MainActivity.model = "E38Lim"
                IbusCommandHandler.variantString = "E39/1"
                IbusCommandHandler.presetIndexP5 = 0

                // Each put uses its own editor and apply(), which updates the in-memory
                // preferences at once and writes to disk in the background; numbers are stored as
                // text, so presetIndexP5 0 is saved as "0".
                MainActivity.prefs.edit().putString(getString(R.string.carModelTag), MainActivity.model).apply()
                MainActivity.prefs.edit().putString(getString(R.string.variantTag), IbusCommandHandler.variantString).apply()
                MainActivity.prefs.edit().putString(getString(R.string.preset5FlagTag), IbusCommandHandler.presetIndexP5.toString()).apply()

                // Tank size and the four DisplayConfig values are the dashboard figures for this
                // model; they are set as fields for the running app and then copied as strings, so
                // scaleA 0.29 is stored as "0.29".
                DashboardFragment.fuelTankSize = 70
                DisplayConfig.scaleA = 0.29
                DisplayConfig.scaleB = 2.17
                DisplayConfig.maxValue = 1600
                DisplayConfig.minValue = 250

                MainActivity.prefs.edit().putString(getString(R.string.tankKey), DashboardFragment.fuelTankSize.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleAKey), DisplayConfig.scaleA.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleBKey), DisplayConfig.scaleB.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.maxValueKey), DisplayConfig.maxValue.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.minValueKey), DisplayConfig.minValue.toString()).apply()
            }

            1 -> {
                IbusCommandHandler.activeSourceName = model
                MainActivity.model = "E39Lim"
                IbusCommandHandler.variantString = "E39/1"
                IbusCommandHandler.presetIndexP5 = 0

                MainActivity.prefs.edit().putString(getString(R.string.carModelTag), MainActivity.model).apply()
                MainActivity.prefs.edit().putString(getString(R.string.variantTag), IbusCommandHandler.variantString).apply()
                MainActivity.prefs.edit().putString(getString(R.string.preset5FlagTag), IbusCommandHandler.presetIndexP5.toString()).apply()

                DashboardFragment.fuelTankSize = 70
                DisplayConfig.scaleA = 0.29
                DisplayConfig.scaleB = 2.17
                DisplayConfig.maxValue = 1600
                DisplayConfig.minValue = 250

                MainActivity.prefs.edit().putString(getString(R.string.tankKey), DashboardFragment.fuelTankSize.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleAKey), DisplayConfig.scaleA.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleBKey), DisplayConfig.scaleB.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.maxValueKey), DisplayConfig.maxValue.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.minValueKey), DisplayConfig.minValue.toString()).apply()
            }

            2 -> {
                IbusCommandHandler.activeSourceName = model
                MainActivity.model = "E46Lim"
                IbusCommandHandler.variantString = "E46"
                IbusCommandHandler.presetIndexP5 = 6

                MainActivity.prefs.edit().putString(getString(R.string.carModelTag), MainActivity.model).apply()
                MainActivity.prefs.edit().putString(getString(R.string.variantTag), IbusCommandHandler.variantString).apply()
                MainActivity.prefs.edit().putString(getString(R.string.preset5FlagTag), IbusCommandHandler.presetIndexP5.toString()).apply()

                DashboardFragment.fuelTankSize = 65
                DisplayConfig.scaleA = 0.29
                DisplayConfig.scaleB = 2.06
                DisplayConfig.maxValue = 1500
                DisplayConfig.minValue = 192

                MainActivity.prefs.edit().putString(getString(R.string.tankKey), DashboardFragment.fuelTankSize.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleAKey), DisplayConfig.scaleA.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleBKey), DisplayConfig.scaleB.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.maxValueKey), DisplayConfig.maxValue.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.minValueKey), DisplayConfig.minValue.toString()).apply()
            }

            3 -> {
                IbusCommandHandler.activeSourceName = model
                MainActivity.model = "E53X5"
                IbusCommandHandler.variantString = "E53/1"
                IbusCommandHandler.presetIndexP5 = 3

                MainActivity.prefs.edit().putString(getString(R.string.carModelTag), MainActivity.model).apply()
                MainActivity.prefs.edit().putString(getString(R.string.variantTag), IbusCommandHandler.variantString).apply()
                MainActivity.prefs.edit().putString(getString(R.string.preset5FlagTag), IbusCommandHandler.presetIndexP5.toString()).apply()

                DashboardFragment.fuelTankSize = 93
                DisplayConfig.scaleA = 0.36
                DisplayConfig.scaleB = 2.7
                DisplayConfig.maxValue = 2200
                DisplayConfig.minValue = 300

                MainActivity.prefs.edit().putString(getString(R.string.tankKey), DashboardFragment.fuelTankSize.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleAKey), DisplayConfig.scaleA.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleBKey), DisplayConfig.scaleB.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.maxValueKey), DisplayConfig.maxValue.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.minValueKey), DisplayConfig.minValue.toString()).apply()
            }

            // E83, and E85 in the next block, take the E46 variant, preset 6 and bus name with
            // their own tank and scale values; the E46 bus name later clears isFlagFour and
            // currentSpeed and adds two Action runs.
            4 -> {
                IbusCommandHandler.activeSourceName = "E46"
                MainActivity.model = "E83X3"
                IbusCommandHandler.variantString = "E46"
                IbusCommandHandler.presetIndexP5 = 6

                MainActivity.prefs.edit().putString(getString(R.string.carModelTag), MainActivity.model).apply()
                MainActivity.prefs.edit().putString(getString(R.string.variantTag), IbusCommandHandler.variantString).apply()
                MainActivity.prefs.edit().putString(getString(R.string.preset5FlagTag), IbusCommandHandler.presetIndexP5.toString()).apply()

                DashboardFragment.fuelTankSize = 85
                DisplayConfig.scaleA = 0.35
                DisplayConfig.scaleB = 2.5
                DisplayConfig.maxValue = 1900
                DisplayConfig.minValue = 250

                MainActivity.prefs.edit().putString(getString(R.string.tankKey), DashboardFragment.fuelTankSize.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleAKey), DisplayConfig.scaleA.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleBKey), DisplayConfig.scaleB.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.maxValueKey), DisplayConfig.maxValue.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.minValueKey), DisplayConfig.minValue.toString()).apply()
            }

            5 -> {
                IbusCommandHandler.activeSourceName = "E46"
                MainActivity.model = "E85"
                IbusCommandHandler.variantString = "E46"
                IbusCommandHandler.presetIndexP5 = 6

                MainActivity.prefs.edit().putString(getString(R.string.carModelTag), MainActivity.model).apply()
                MainActivity.prefs.edit().putString(getString(R.string.variantTag), IbusCommandHandler.variantString).apply()
                MainActivity.prefs.edit().putString(getString(R.string.preset5FlagTag), IbusCommandHandler.presetIndexP5.toString()).apply()

                DashboardFragment.fuelTankSize = 85
                DisplayConfig.scaleA = 0.36
                DisplayConfig.scaleB = 1.91
                DisplayConfig.maxValue = 1600
                DisplayConfig.minValue = 200

                MainActivity.prefs.edit().putString(getString(R.string.tankKey), DashboardFragment.fuelTankSize.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleAKey), DisplayConfig.scaleA.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleBKey), DisplayConfig.scaleB.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.maxValueKey), DisplayConfig.maxValue.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.minValueKey), DisplayConfig.minValue.toString()).apply()
            }

            // Range Rover is grouped with E53, with the same variant, preset 3 and bus name "E53",
            // but gets a tank of 100 and a range of 300 to 2500.
            6 -> {
                IbusCommandHandler.activeSourceName = "E53"
                MainActivity.model = "RangeRover"
                IbusCommandHandler.variantString = "E53/1"
                IbusCommandHandler.presetIndexP5 = 3

                MainActivity.prefs.edit().putString(getString(R.string.carModelTag), MainActivity.model).apply()
                MainActivity.prefs.edit().putString(getString(R.string.variantTag), IbusCommandHandler.variantString).apply()
                MainActivity.prefs.edit().putString(getString(R.string.preset5FlagTag), IbusCommandHandler.presetIndexP5.toString()).apply()

                DashboardFragment.fuelTankSize = 100
                DisplayConfig.scaleA = 0.37
                DisplayConfig.scaleB = 2.99
                DisplayConfig.maxValue = 2500
                DisplayConfig.minValue = 300

                MainActivity.prefs.edit().putString(getString(R.string.tankKey), DashboardFragment.fuelTankSize.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleAKey), DisplayConfig.scaleA.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleBKey), DisplayConfig.scaleB.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.maxValueKey), DisplayConfig.maxValue.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.minValueKey), DisplayConfig.minValue.toString()).apply()
            }

            // Mini stores model code E46Comp and variant E46 but bus name "Mini", so it skips the
            // E46 reset below yet still gets the two extra Action runs.
            7 -> {
                IbusCommandHandler.activeSourceName = "Mini"
                MainActivity.model = "E46Comp"
                IbusCommandHandler.variantString = "E46"
                IbusCommandHandler.presetIndexP5 = 3

                MainActivity.prefs.edit().putString(getString(R.string.carModelTag), MainActivity.model).apply()
                MainActivity.prefs.edit().putString(getString(R.string.variantTag), IbusCommandHandler.variantString).apply()
                MainActivity.prefs.edit().putString(getString(R.string.preset5FlagTag), IbusCommandHandler.presetIndexP5.toString()).apply()

                DashboardFragment.fuelTankSize = 50
                DisplayConfig.scaleA = 0.36
                DisplayConfig.scaleB = 1.98
                DisplayConfig.maxValue = 1300
                DisplayConfig.minValue = 150

                MainActivity.prefs.edit().putString(getString(R.string.tankKey), DashboardFragment.fuelTankSize.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleAKey), DisplayConfig.scaleA.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleBKey), DisplayConfig.scaleB.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.maxValueKey), DisplayConfig.maxValue.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.minValueKey), DisplayConfig.minValue.toString()).apply()
            }

            else -> {
                // Reached only for a position outside 0 to 7; it uses the E39 codes with a tank of
                // 85 and a range of 286 to 1850.
                IbusCommandHandler.activeSourceName = model
                MainActivity.model = "E39Lim"
                IbusCommandHandler.variantString = "E39/1"
                IbusCommandHandler.presetIndexP5 = 0

                MainActivity.prefs.edit().putString(getString(R.string.carModelTag), MainActivity.model).apply()
                MainActivity.prefs.edit().putString(getString(R.string.variantTag), IbusCommandHandler.variantString).apply()
                MainActivity.prefs.edit().putString(getString(R.string.preset5FlagTag), IbusCommandHandler.presetIndexP5.toString()).apply()

                DashboardFragment.fuelTankSize = 85
                DisplayConfig.scaleA = 0.31
                DisplayConfig.scaleB = 2.21
                DisplayConfig.maxValue = 1850
                DisplayConfig.minValue = 286

                MainActivity.prefs.edit().putString(getString(R.string.tankKey), DashboardFragment.fuelTankSize.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleAKey), DisplayConfig.scaleA.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.scaleBKey), DisplayConfig.scaleB.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.maxValueKey), DisplayConfig.maxValue.toString()).apply()
                MainActivity.prefs.edit().putString(getString(R.string.minValueKey), DisplayConfig.minValue.toString()).apply()

                MainActivity.prefs.edit().putString(getString(R.string.carModelTag), MainActivity.model).apply()
            }
        }

        // A blank bus name falls back to E39 in both name fields before they are stored.
        if (IbusCommandHandler.activeSourceName == "") {

            IbusCommandHandler.activeSourceName = "E39"
            IbusCommandHandler.isSourceActiveE = "E39"

        }

        // Matches positions 2, 4 and 5: isFlagFour becomes false and currentSpeed is zeroed before
        // anything is stored or applied.
        if (IbusCommandHandler.activeSourceName == "E46") {

            IbusCommandHandler.isFlagFour = false
            IbusCommandHandler.currentSpeed = 0
        }

        Log.i("SetupWizard", "selected model: " + IbusCommandHandler.activeSourceName + ", real " + IbusCommandHandler.isSourceActiveE)

        // Stores the tapped label, and under the same key plus "_bus" the bus name; tapping Range
        // Rover stores "Range Rover" and "E53".
        MainActivity.prefs.edit().putString(getString(R.string.model_e_tag), IbusCommandHandler.isSourceActiveE).apply()
        MainActivity.prefs.edit().putString(getString(R.string.model_e_tag) + "_bus", IbusCommandHandler.activeSourceName).apply()

        // applySettingChange is called only while UsbService reports that it is running; otherwise
        // the new values exist only in the fields and preferences set above.
        if (UsbService.serviceRunning) {
            IbusSettings.applySettingChange(null, null, requireContext())
        }

        // Runs the host Action while selecting is still true, so isPolicyRespected reports true
        // for anything that run() triggers.
        slideControl?.run()

        // MORE STEPS IF E46 OR MINI
        if (IbusCommandHandler.activeSourceName.equals("E46") || IbusCommandHandler.activeSourceName.equals("Mini")) {
            // Worked case: tapping E85 gives bus name "E46", so run() is called three times in
            // all, while tapping E53 calls it once.
            slideControl?.run()
            slideControl?.run()
        }

        // Resets the policy so that manual navigation is blocked again until the next tap.
        selecting = false
    }



    /**
     * Sets the page texts and the model list, then registers this fragment as the row listener;
     * nothing is stored until a row is tapped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.wizard_bg_disabled
            )
        )

        title = view.findViewById(R.id.page_description_title)
        text = view.findViewById(R.id.page_description_message)

        val message: String = getString(R.string.wizard_model_alert)

        text.text = message
        title.text = getString(R.string.wizard_model)

        this.listView = view.findViewById(R.id.car_list_1)

        // This order must match the when block in onItemClick: inserting or reordering an entry
        // moves every later row onto another model's settings.
        val vals = arrayOf("E38", "E39", "E46", "E53", "E83", "E85", "Range Rover", "Mini")

        val modelList = ArrayList<String>()

        modelList.addAll(vals)

        // simple_list_item_1 shows each label as a single text row; the adapter holds the
        // ArrayList, not vals.
        this.arrayAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, modelList)

        listView.adapter = this.arrayAdapter
        listView.onItemClickListener = this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement Action.
        slideControl = activity as Action
    }

    companion object {
        /**
         * Factory with no arguments; the slide keeps no state of its own beyond what a click sets.
         */
        fun create(): CarModelFragment {
            return CarModelFragment()
        }
    }
}

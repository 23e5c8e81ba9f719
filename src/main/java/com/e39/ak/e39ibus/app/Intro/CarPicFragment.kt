/*
 * Intro slide that lists car pictures and saves the one the user taps. onResume fills the list
 * with entries from car_pics_array that contain IbusCommandHandler.isSourceActiveE. A tap maps the
 * chosen label to the entry at the same index in car_pics_array_values, stores that value in the
 * default shared preferences under car_pic_key, then calls the host activity's Action. The slide's
 * forward check reads clickInProgress, which is true only while a tap is being handled.
 */
package com.e39.ak.e39ibus.app.Intro

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import app.callback.Action
import com.e39.ak.e39ibus.app.IbusCommandHandler
import com.e39.ak.e39ibus.app.R
import com.github.appintro.SlidePolicy
import toast.CustomToast

class CarPicFragment : Fragment(), SlidePolicy, AdapterView.OnItemClickListener {


    // get picture choice, put it into settings and notify the slide control
    private lateinit var text: TextView
    private lateinit var title: TextView
    private lateinit var listView: ListView
    private lateinit var arrayAdapter: ArrayAdapter<String>
    private var slideControl: Action? = null

    private lateinit var SP : SharedPreferences
    private var clickInProgress = false

    companion object Factory {
        fun create(): CarPicFragment = CarPicFragment().apply {}
    }

    // Going forward is only allowed while a selection is being handled.
    override val isPolicyRespected: Boolean get() {
        return clickInProgress
    }

    override fun onUserIllegallyRequestedNextPage() {
        CustomToast(requireContext(),).showText(getString(R.string.check_the_box_for_going_forward))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The `as` cast throws ClassCastException if the host activity does not implement Action,
        // so the host must implement it.
        slideControl = activity as Action
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.preference_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both SP and listView are set here, and onResume and onItemClick use them, so this must
        // run before either.
        SP = PreferenceManager.getDefaultSharedPreferences(context!!)
        title = view.findViewById<TextView>(R.id.title)
        text = view.findViewById<TextView>(R.id.summary)
        text.text = getString(R.string.check_the_box_for_going_forward)
        title.text = getString(R.string.select_your_car_pic)

        listView = view.findViewById(R.id.list)
        listView.onItemClickListener = this

    }

    override fun onResume() {
        super.onResume()
        // The list is rebuilt on every resume so it follows the current
        // IbusCommandHandler.isSourceActiveE.
        val picsArray = resources.getStringArray(R.array.car_pics_array)
        val filteredPicsArray = ArrayList<String>()
        for (item in picsArray) {
            Log.i("contains ", "$item ${IbusCommandHandler.isSourceActiveE}")

            // Entries that do not contain the value are dropped, and the kept ones stay in array
            // order.
            if (item.contains(
                    IbusCommandHandler.isSourceActiveE
                )
            ) {  // if strings from array contains stored modelReal string
                filteredPicsArray.add(item)
            }
        }

        arrayAdapter = ArrayAdapter<String>(
            requireContext(),
            android.R.layout.simple_list_item_1, filteredPicsArray
        )
        // A new adapter replaces the old one each time, and onItemClick reads labels back from it
        // by position.
        listView.adapter = arrayAdapter
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        clickInProgress = true
        val selected = arrayAdapter.getItem(position) as String

        Log.i("SetupWizard", "selected car pic: " + selected)

        val picsArray = resources.getStringArray(R.array.car_pics_array)
        val picsArrayValues = resources.getStringArray(R.array.car_pics_array_values)
        // The two arrays are parallel, so a label at index 2 of car_pics_array gives the value at
        // index 2 of car_pics_array_values. If a label appears twice, indexOf returns the first
        // match.
        val selectedPicValue = picsArrayValues[picsArray.indexOf(selected)]

        // write car pic into preferences
        SP.edit().putString(getString(R.string.car_pic_key), selectedPicValue).apply()
        // apply() updates the in-memory preferences before returning, so the callback can already
        // read the new value. isPolicyRespected is still true during this call.
        slideControl?.run()
        // After this reset the policy reports false again until the next tap.
        clickInProgress = false
    }

}

/*
 * Wizard slide that asks the user to choose between the on-board monitor and the multi information
 * display. Tapping either picture or its button stores the choice in DashboardFragment.connected
 * and in the default shared preferences under R.string.multi, then runs the host Action. As on the
 * car model slide, the AppIntro policy reports true only while a click listener runs. Any other
 * attempt to move on shows the alert toast.
 */
package com.e39.ak.e39ibus.app.Intro

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.e39.ak.e39ibus.app.R
import com.github.appintro.SlidePolicy

import app.dashboard.DashboardFragment
import app.callback.Action
import toast.CustomToast

class DisplayChoiceFragment : Fragment(), SlidePolicy {

    /**
     * Host activity as Action, cast in onAttach; each listener calls run() once after it stores
     * the choice.
     */
    private var slideControl: Action? = null
    /**
     * True only inside a listener, so isPolicyRespected lets the slide move on only while run()
     * executes.
     */
    private var selecting: Boolean = false

    private lateinit var text: TextView
    private lateinit var button1: Button
    private lateinit var button2: Button

    // VARIABLES FOR IMAGES
    private lateinit var image: ImageView
    /**
     * Second choice image; it and button2 share one outcome, just as image and button1 do.
     */
    private lateinit var image2: ImageView

    /**
     * Default shared preferences, assigned in onViewCreated; the listener lambdas built at
     * construction read it only when clicked, and they are attached only after the assignment.
     */
    private lateinit var SP: SharedPreferences


    ///////////////////////////////////////////////////////////////////////////////////////////////
    private val listenerImage1 = View.OnClickListener {
        selecting = true
        Log.i("SetupWizard", "selected on-board monitor")
        DashboardFragment.connected = false
        SP.edit().putBoolean(getString(R.string.multi), false).apply()
        slideControl?.run()
        selecting = false
    }


    /**
     * The multi information display choice sets connected and the multi preference both to true,
     * in the same order as the first listener.
     */
    private val listenerImage2 = View.OnClickListener {
        selecting = true
        Log.i("SetupWizard", "selected multi information display")
        DashboardFragment.connected = true
        SP.edit().putBoolean(getString(R.string.multi), true).apply()
        slideControl?.run()
        selecting = false
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    private val listenerButton1 = View.OnClickListener {
        selecting = true
        Log.i("SetupWizard", "selected on-board monitor")
        DashboardFragment.connected = false
        SP.edit().putBoolean(getString(R.string.multi), false).apply()
        slideControl?.run()
        selecting = false
    }

    /**
     * Same effect as listenerImage2, for the second button.
     */
    private val listenerButton2 = View.OnClickListener {
        selecting = true
        Log.i("SetupWizard", "selected multi information display")
        DashboardFragment.connected = true
        SP.edit().putBoolean(getString(R.string.multi), true).apply()
        slideControl?.run()
        selecting = false
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////

    override val isPolicyRespected: Boolean
        get() = selecting


    /**
     * Shows, as a toast, the same alert text that the page displays when a move is attempted
     * without a choice.
     */
    override fun onUserIllegallyRequestedNextPage() {
        val message = this.getString(R.string.wizard_displays_alert)
        CustomToast(requireContext()).showText(message)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_display_choice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.wizard_bg
            )
        )

        // ---------------------------------------------

        SP = PreferenceManager.getDefaultSharedPreferences(context!!)

        // ---------------------------------------------

        // SHOW MESSAGE
        text = view.findViewById(R.id.displays_message)
        text.setTextColor(ContextCompat.getColor(requireContext(), R.color.wizardButtonTextLight))


        // SHOW BUTTONS
        button1 = view.findViewById(R.id.choice_btn_1)
        button2 = view.findViewById(R.id.choice_btn_2)


        // SHOW IMAGES
        image = view.findViewById(R.id.choice_image_1)
        // Choice drawables are set in code; each image is itself a clickable choice.
        image.setImageResource(R.drawable.choice_1)

        image2 = view.findViewById(R.id.choice_image_2)
        image2.setImageResource(R.drawable.choice_2)


        // ---------------------------------------------

        // DISPLAY MESSAGE
        val message = this.getString(R.string.wizard_displays_alert)
        text.text = message

        // ---------------------------------------------
        val s1 = resources.getString(R.string.wizard_displays_btn_1)
        val s2 = resources.getString(R.string.wizard_displays_btn_2)

        button1.text = s1
        button2.text = s2

        // Both buttons get the same round shape and light text, so neither choice looks
        // preselected.
        button1.background = ContextCompat.getDrawable(requireContext(), R.drawable.round_shape)
        button2.background = ContextCompat.getDrawable(requireContext(), R.drawable.round_shape)

        button1.setTextColor(ContextCompat.getColor(requireContext(), R.color.wizardButtonTextLight))
        button2.setTextColor(ContextCompat.getColor(requireContext(), R.color.wizardButtonTextLight))


        // IMAGE LISTENERS
        image.setOnClickListener(listenerImage1)
        // Two controls for each choice lead to identical effects, so a change to one listener
        // should also be made to its twin.
        image2.setOnClickListener(listenerImage2)

        // BUTTON LISTENERS
        button1.setOnClickListener(listenerButton1)
        button2.setOnClickListener(listenerButton2)
        // ---------------------------------------------

    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement Action.
        slideControl = activity as Action
    }

    companion object {
        /**
         * Factory with no arguments; the choice is stored only when a control is clicked.
         */
        fun create(): DisplayChoiceFragment {
            return DisplayChoiceFragment()
        }
    }



}

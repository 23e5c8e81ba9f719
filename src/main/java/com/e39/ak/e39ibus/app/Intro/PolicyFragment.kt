/*
 * Shows an intro slide with two images and two buttons, one of each for each display setting, and
 * holds the intro here until one of the four is tapped. Each tap sets
 * IbusCommandHandler.displayMode, stores the matching string under the DisplaySetting key and
 * calls run() on the host activity, which it gets as an Action in onAttach. The slide reports its
 * policy as respected only while a tap handler runs, so only a check made during that run() lets
 * the intro move on. Views and preferences are bound in onViewCreated, so no handler can run
 * before it.
 */
package com.e39.ak.e39ibus.app.Intro

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.callback.Action
import com.e39.ak.e39ibus.app.IbusCommandHandler
import com.e39.ak.e39ibus.app.R
import com.github.appintro.SlidePolicy
import toast.CustomToast

/**
 * Built through Factory.create(); as a SlidePolicy the intro asks it whether leaving this slide is
 * allowed.
 */
class PolicyFragment: Fragment(), SlidePolicy {
    companion object Factory {
        fun create(): PolicyFragment{   return PolicyFragment()  }
    }

    /**
     * All the views below are lateinit and set in onViewCreated; reading them earlier throws.
     */
    private lateinit var firstButton : Button
    private lateinit var secondButton: Button
    private lateinit var secondImage : ImageView // Speedo stuff
    private lateinit var firstImage  : ImageView // IKE stuff
    private lateinit var messageText : TextView

    /**
     * The host activity seen as an Action; null until onAttach, and run() on it moves the intro
     * forward.
     */
    private var control        : Action? = null

    /**
     * False except while one of the four selection handlers is running.
     */
    private var policyRespected        = false
    private lateinit var prefs         : SharedPreferences

    /**
     * Sets the flag first so the forward move started by run() is allowed, then clears it so that
     * coming back to this slide blocks again until a new choice.
     */
    private fun selectFirstOption(v: View) {
        policyRespected = true

        IbusCommandHandler.displayMode = 0
        // Stored as a string: "0" for the first option, "1" for the second. IbusCommandHandler.displayMode
        // gets the same number.
        prefs.edit().putString(getString(R.string.DisplaySetting), "0").apply()
        control?.run()

        policyRespected = false
    }

    /**
     * Same steps as selectFirstOption, but with display mode 1 and the stored string "1".
     */
    private fun selectSecondOption(v: View) {
        policyRespected = true

        IbusCommandHandler.displayMode = 1
        prefs.edit().putString(getString(R.string.DisplaySetting), "1").apply()
        control?.run()

        control?.run()

        policyRespected = false
    }

    /**
     * Button path for the first choice, with the same effect as tapping the first image.
     */
    private fun selectFirstButton(v: View) {
        policyRespected = true

        IbusCommandHandler.displayMode = 0
        prefs.edit().putString(getString(R.string.DisplaySetting), "0").apply()
        control?.run()

        policyRespected = false
    }

    private fun selectSecondButton(v: View) {
        policyRespected = true

        IbusCommandHandler.displayMode = 1
        prefs.edit().putString(getString(R.string.DisplaySetting), "1").apply()
        control?.run()

        control?.run()

        policyRespected = false
    }

    override val isPolicyRespected: Boolean
        get() = this.policyRespected

                             /**
                              * The cast throws ClassCastException unless the host activity
                              * implements Action.
                              */
                             override fun   onAttach(context: Context) {super.onAttach(context)
        this.control = activity as Action}
                             override fun  onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {return inflater.inflate(R.layout.welcome_desktop_or_both_layout, container, false)}
                             /**
                              * Runs when the user tries to move on while the flag is false, and
                              * repeats the title's prompt as a toast.
                              */
                             override fun   onUserIllegallyRequestedNextPage() {CustomToast(requireContext()).showText(getString(R.string.choose_display_setting))}
                             override fun   onViewCreated(view: View, savedInstanceState: Bundle?) {   super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_background))

        // context!! holds here because the fragment is attached by the time its view exists.
        prefs		   = PreferenceManager.getDefaultSharedPreferences(context!!)

        messageText    = view.findViewById(R.id.title)
                       messageText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

        firstButton    = view.findViewById(R.id.firstButton)
        secondButton   = view.findViewById(R.id.secondButton)

        firstImage	   = view.findViewById(R.id.imageView1)
                       firstImage.setImageResource(R.drawable.ike_image)

        secondImage    = view.findViewById(R.id.imageView2)
                       secondImage.setImageResource(R.drawable.bmw_latest_plain_digit_speedo)

        messageText.text= getString(R.string.choose_display_setting)

        // The array needs at least three entries: entries 0 and 2 label the buttons, entry 1 is
        // not offered, and the buttons store "0" and "1" rather than those indices.
        val itemsArray =  resources.getStringArray(R.array.DisplayConf)
        val text1	   =  itemsArray[0]
        val text2	   =  itemsArray[2]

        firstButton.text 	= text1
        secondButton.text 	= text2

        firstButton.background = ContextCompat.getDrawable(requireContext(),R.drawable.red_button_transparency)
        secondButton.background = ContextCompat.getDrawable(requireContext(),R.drawable.red_button_transparency)

        firstButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        secondButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        // Image taps go to the option handlers and button taps to the button handlers.
        firstImage.setOnClickListener { selectFirstOption(it) }
        secondImage.setOnClickListener { selectSecondOption(it) }

        firstButton.setOnClickListener { selectFirstButton(it) }
        secondButton.setOnClickListener { selectSecondButton(it) }
    }
}

/*
 * Runs the first-start setup wizard as an AppIntro sequence of thirteen slides: stock text slides,
 * custom choice slides and three closing slides whose selection starts permission steps. Slide
 * positions follow the order of the addSlide calls, and onPageSelected keys its permission steps
 * on positions 10, 11 and 12, so inserting or removing a slide shifts those steps. The activity
 * implements Action so that custom slides such as PolicyFragment can advance the wizard through
 * run(). Whenever a slide is shown, onSlideChanged replaces the description of four stock slides
 * with an HTML version that has clickable links.
 */
package com.e39.ak.e39ibus.app.Intro

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.callback.Action
import com.e39.ak.e39ibus.app.R
import com.github.appintro.AppIntro
import com.github.appintro.AppIntroFragment
import com.github.appintro.AppIntroPageTransformerType
import permission.PermissionRequester
import app.dashboard.DashboardFragment
import toast.CustomToast

class SlidePolicyIntro : AppIntro(), Action {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransformer(AppIntroPageTransformerType.Zoom)

        setIndicatorColor(ContextCompat.getColor(applicationContext, R.color.graybutton), ContextCompat.getColor(applicationContext, R.color.red))
        setColorDoneText(ContextCompat.getColor(applicationContext, R.color.graybutton))
        setSeparatorColor(ContextCompat.getColor(applicationContext, R.color.graybutton))
        setImmersiveMode()

        setNextArrowColor(ContextCompat.getColor(applicationContext, R.color.graybutton))
        setBackArrowColor(ContextCompat.getColor(applicationContext, R.color.graybutton))

        // setSystemBackButtonLocked(true) stops the system back button from leaving the intro.
        setWizardMode(true)
        setSystemBackButtonLocked(true)
        // Set on the DashboardFragment companion before any slide is added, to mark that the intro
        // has begun.
        DashboardFragment.introStarted = true
        // The trailing //n comments give each slide's position, and onPageSelected relies on
        // positions 10, 11 and 12.
        addSlide(AppIntroFragment.createInstance(//0
            this.getString(R.string.num_1_hello),
            this.getString(R.string.num_1_choose_headunit),
            R.drawable.ic_welcome,
            R.color.colorPrimary
        ))
        addSlide(IntroAcceptFragment.Factory.create())//1
        addSlide(AppIntroFragment.createInstance(//2
            this.getString(R.string.notification),
            this.getString(R.string.notification_descr),
            R.drawable.ic_notification_foreground,
            R.color.colorPrimary
        ))
        addSlide(AppIntroFragment.createInstance(//3
            getString(R.string.phone_call_msg),
            this.getString(R.string.phone_call_msg2),
            R.drawable.ic_baseline_phone_24,
            R.color.colorPrimaryDark
        ))
        addSlide(AppIntroFragment.createInstance(//4
            this.getString(R.string.first_run_msg),
            this.getString(R.string.first_run_info),
            R.drawable.logo,
            R.color.dark_background,
            R.color.white,
            R.color.white
        ))
        addSlide(AppIntroFragment.createInstance(//5
            this.getString(R.string.changelog),
            this.getString(R.string.changelog_descr),
            R.mipmap.icon_car,
            R.color.white,
            R.color.graybutton,
            R.color.graybutton
        ))

        // Custom slides. PolicyFragment at position 7 blocks moving on until a display choice
        // calls run().
        addSlide(CarModelFragment.create())//6
        addSlide(PolicyFragment.create())//7
        addSlide(DisplayChoiceFragment.create())//8
        addSlide(CarPicFragment.create())//9

        // Slides 10 to 12 share one title and are the ones whose selection starts permission steps
        // in onPageSelected.
        addSlide(AppIntroFragment.createInstance(//10
            this.getString(R.string.external_info),
            this.getString(R.string.external_info_descr),
            R.drawable.ic_baseline_sd_storage_24,
            R.color.colorPrimary
        ))
        addSlide(AppIntroFragment.createInstance(//11
            this.getString(R.string.external_info),
            this.getString(R.string.external_info_descr1),
            android.R.drawable.ic_popup_disk_full,
            R.color.colorPrimaryDark
        ))
        addSlide(AppIntroFragment.createInstance(//12
            this.getString(R.string.external_info),
            this.getString(R.string.external_info_descr2),
            R.drawable.ic_baseline_bubble_chart_24,
            R.color.dark_background,
            R.color.white,
            R.color.white
        ))
    }

    /**
     * Done and Skip both close the activity after AppIntro's own handling.
     */
    public override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        finish()
    }

    override fun onNextSlide() {
        super.onNextSlide()
    }

    public override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        finish()
    }

    /**
     * Action callback for the choice slides: goToNextSlide() moves one slide forward, so a single
     * call from slide 7 shows slide 8.
     */
    override fun run() {
        goToNextSlide()
    }

    /**
     * Example on API 30 (R) or newer: position 10 calls requestNewApiPermission, position 11 calls
     * run() and goes straight on to 12, and 12 opens the overlay settings if drawing over other
     * apps is not yet allowed. Below API 30, position 10 does nothing and 11 uses the older
     * request().
     */
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        Log.i("Page pos", position.toString())
        if(position == 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PermissionRequester(this).requestNewApiPermission()
        }
        if(position == 11) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                PermissionRequester(this).request()
            } else {
                run()
            }
        }
        // The SDK check comes first, so Settings.canDrawOverlays, which exists only from API 23
        // (M), is never called on older versions. The package: URI points the settings screen at
        // this app.
        if(position == 12 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
                .setData(Uri.parse("package:" + packageName))
            startActivity(intent)
        }
    }

    /**
     * Immersive mode is applied again on each resume, for example on return from the overlay
     * settings screen or a permission dialog.
     */
    override fun onResume() {
        super.onResume()
        this.setImmersiveMode()
    }

    /**
     * newFragment!! throws if AppIntro passes null. A fragment with no view yet, or without both a
     * title and a description view, is left unchanged.
     */
    override fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
        super.onSlideChanged(oldFragment, newFragment)

        val currentView = newFragment!!.view
        if (currentView != null) {
            val textViewTitle = currentView.findViewById<TextView>(R.id.title)
            val textViewContent = currentView.findViewById<TextView>(R.id.description)
            if (textViewTitle != null && textViewContent != null) {

                val title = textViewTitle.text.toString()
                val content = textViewContent.text.toString()

                // Slides are recognised by their displayed title text, so these four titles must
                // differ from the title of every other slide.
                if (title == this.getString(R.string.notification)
                    || title == this.getString(R.string.phone_call_msg)
                    || title == this.getString(R.string.first_run_msg)
                    || title == this.getString(R.string.changelog)
                ) {

                    // For the four matched titles the description always comes from resources. The
                    // first-run slide falls to the else branch and is then overwritten below, so
                    // the text already shown is never reused.
                    var description = when(title) {
                        this.getString(R.string.notification) -> getString(R.string.notification_descr)
                        this.getString(R.string.phone_call_msg) -> getString(R.string.phone_call_msg2)
                        this.getString(R.string.changelog) -> getString(R.string.changelog_descr)
                        else -> content
                    }
                    if(title == this.getString(R.string.first_run_msg)) {
                        description = getString(R.string.first_run_info)
                    }
                    // Auto-linking is turned off so that only links written in the HTML become
                    // clickable, and LinkMovementMethod lets those links respond to taps.
                    textViewContent.autoLinkMask = 0
                    textViewContent.movementMethod = LinkMovementMethod.getInstance()
                    // Example: an attribute written as href="x" becomes href='x' before parsing.
                    val expand = description.replace("\"", "'")
                    textViewContent.text = Html.fromHtml(expand)

                }
            }
        }
    }

    /**
     * A denied permission and a disabled permission both show the same toast, which suggests going
     * back.
     */
    override fun onUserDeniedPermission(permissionName: String) {
        super.onUserDeniedPermission(permissionName)
        CustomToast(this).showText(getString(R.string.note_permission_denied_propose_go_back))
    }

    override fun onUserDisabledPermission(permissionName: String) {
        super.onUserDisabledPermission(permissionName)
        CustomToast(this).showText(getString(R.string.note_permission_denied_propose_go_back))
    }


}

package com.github.appintro

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Stands in for AppIntro's AppIntroFragment (com.github.appintro.AppIntroFragment): a slide with a
 * title, a picture and a description on a background colour. Its title and description views carry
 * the ids "title" and "description" of the app's resources, as the library's do once merged into
 * the app.
 */
class AppIntroFragment : Fragment() {

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_DRAWABLE = "drawable"
        private const val ARG_BG_COLOR = "bg_color"
        private const val ARG_TITLE_COLOR = "title_color"
        private const val ARG_DESC_COLOR = "desc_color"

        /** A slide; the colours are colour resources, 0 for the default. */
        @JvmStatic
        @JvmOverloads
        fun createInstance(
            title: CharSequence? = null,
            description: CharSequence? = null,
            imageDrawable: Int = 0,
            backgroundColorRes: Int = 0,
            titleColorRes: Int = 0,
            descriptionColorRes: Int = 0
        ): AppIntroFragment = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence(ARG_TITLE, title)
                putCharSequence(ARG_DESCRIPTION, description)
                putInt(ARG_DRAWABLE, imageDrawable)
                putInt(ARG_BG_COLOR, backgroundColorRes)
                putInt(ARG_TITLE_COLOR, titleColorRes)
                putInt(ARG_DESC_COLOR, descriptionColorRes)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val padding = (24 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }
        if (args.getInt(ARG_BG_COLOR) != 0) {
            layout.setBackgroundColor(ContextCompat.getColor(context, args.getInt(ARG_BG_COLOR)))
        }
        val title = TextView(context).apply {
            id = resources.getIdentifier("title", "id", context.packageName)
            text = args.getCharSequence(ARG_TITLE)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
            typeface = Typeface.DEFAULT_BOLD
            if (args.getInt(ARG_TITLE_COLOR) != 0) setTextColor(ContextCompat.getColor(context, args.getInt(ARG_TITLE_COLOR)))
        }
        val image = ImageView(context).apply {
            if (args.getInt(ARG_DRAWABLE) != 0) setImageResource(args.getInt(ARG_DRAWABLE))
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
        }
        val description = TextView(context).apply {
            id = resources.getIdentifier("description", "id", context.packageName)
            text = args.getCharSequence(ARG_DESCRIPTION)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            if (args.getInt(ARG_DESC_COLOR) != 0) setTextColor(ContextCompat.getColor(context, args.getInt(ARG_DESC_COLOR)))
        }
        layout.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        layout.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f).apply {
            topMargin = padding
            bottomMargin = padding
        })
        layout.addView(description, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return layout
    }
}

package com.github.appintro

/**
 * Stands in for AppIntro's SlidePolicy (com.github.appintro.SlidePolicy): a slide that AppIntro
 * keeps on screen (next button and forward swipe) while isPolicyRespected is false, telling it
 * through onUserIllegallyRequestedNextPage.
 */
interface SlidePolicy {

    val isPolicyRespected: Boolean

    fun onUserIllegallyRequestedNextPage()
}

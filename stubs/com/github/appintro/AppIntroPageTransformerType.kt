package com.github.appintro

/**
 * Stands in for AppIntro's AppIntroPageTransformerType (com.github.appintro.AppIntroPageTransformerType):
 * the animation of the slides while they move. Zoom shrinks and fades the slides that move away.
 */
sealed class AppIntroPageTransformerType {

    object Zoom : AppIntroPageTransformerType()
}

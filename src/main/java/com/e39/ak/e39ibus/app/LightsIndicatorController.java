/*
 * Mirrors lamp state on screen by showing and hiding image layers. applyLights inflates the eye,
 * park-light and indicator layouts on first use and reuses the container's first child afterwards.
 * It sets each layer from a both-sides flag or per-side flags, then applies override groups that
 * can only hide layers. The eye and park-light images also get click listeners that flip stored
 * preferences. The indicator is blinked by startIndicatorTimer, a one-shot CountDownTimer that
 * hides the layout after a delay and clears flagLowerV and flagLowerW. The timer callbacks use the
 * activity field that applyLights stores, so applyLights has to run first.
 */
package com.e39.ak.e39ibus.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.e39.ak.e39ibus.app.IbusCommandHandler.StatusFlags;

/**
 * Shows eye, park-light and indicator layouts inside containers of the given root view. Every
 * element's visibility is driven by the static IbusCommandHandler.StatusFlags fields, so the result depends
 * on their state at call time.
 */
public class LightsIndicatorController {

    /**
     * Overwritten on every applyLights call and read later by the timer callbacks, which therefore
     * act on the most recently passed activity.
     */
    Activity activity;
    View indicatorView;

    CountDownTimer indicTimer;
    int delayMs = 200;

    /**
     * True from indicTimer.start until the onFinish UI runnable completes, or until applyLights
     * cancels the timer in its all-off branch. While it is true, further startIndicatorTimer calls
     * do nothing, so repeated updates do not restart a pending blink.
     */
    boolean timerRunning = false;

    /**
     * Drawables loaded from the same resource share a ConstantState, so equality means the same
     * image is already shown and reloading can be skipped. The ImageView must already hold a
     * drawable, because a null drawable makes getConstantState throw NullPointerException.
     */
    private boolean drawableChanged(ImageView view, int drawableId) {
        return (!(view.getDrawable().getConstantState() == ContextCompat.getDrawable(activity, drawableId).getConstantState()));
    }

    /**
     * The delay is 150 ms while flagF or flagO is set, and 200 ms otherwise. It is computed before
     * the timerRunning check, so a pending timer keeps the delay it started with. The tick
     * interval equals the total time, so onTick does no work and only onFinish matters.
     */
    private void startIndicatorTimer(View view) {
        int delay = 200;
        if (IbusCommandHandler.StatusFlags.flagF || IbusCommandHandler.StatusFlags.flagO) {
            delay = 150;
        } else {
            delay = 200;
        }
        if (!timerRunning) {
            // timerRunning is false here, so this earlier timer has already finished or been
            // cancelled, and cancelling it again only drops the stale object.
            if (indicTimer != null) {
                indicTimer.cancel();
            }
            indicTimer = new CountDownTimer(delay, delay) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // No UI work is posted once the activity is finishing.
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    view.setVisibility(View.INVISIBLE);
                                    Log.i("indicTimer", "end");
                                    // With flagO or flagF set, a background thread shows the
                                    // layout again after 150 ms and hides it for good after
                                    // another 150 ms. With the 150 ms delay, that gives roughly a
                                    // 150 ms show, a 150 ms hide, a 150 ms show and then a hide.
                                    if (IbusCommandHandler.StatusFlags.flagO || IbusCommandHandler.StatusFlags.flagF) {
                                        // Flash the indicator once more before hiding it
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(150);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                if (activity != null) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            view.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                }
                                                try {
                                                    Thread.sleep(150);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                if (activity != null) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Both arrows are hidden before the layout, so the
                                                            // next time applyLights makes the layout visible, it
                                                            // starts from a blank state.
                                                            view.findViewById(R.id.fLightL).setVisibility(View.GONE);
                                                            view.findViewById(R.id.fLightR).setVisibility(View.GONE);
                                                            view.setVisibility(View.INVISIBLE);
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    } else {
                                        // With no fast-blink flag set, the layout was already made
                                        // invisible above, and only the arrows are cleared here.
                                        view.findViewById(R.id.fLightL).setVisibility(View.GONE);
                                        view.findViewById(R.id.fLightR).setVisibility(View.GONE);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // These run on the UI thread straight after the first hide,
                                // without waiting for the background flash thread. Unless the
                                // handler sets the flags again, the next applyLights call falls to
                                // its all-off branch.
                                IbusCommandHandler.StatusFlags.flagLowerW = false;
                                IbusCommandHandler.StatusFlags.flagLowerV = false;
                                timerRunning = false;
                            }
                        });
                    }
                }
            };
            timerRunning = true;
            indicTimer.start();
            Log.i("indicTimer", delay + "ms start");
        }
    }

    /**
     * With applyToIndicatorLayout false, the indicator container is never touched, so any running
     * blink continues unaffected.
     */
    public void applyLights(Activity act, View rootView, boolean applyToIndicatorLayout) {
        activity = act;

        // A null result from findViewById casts without error and is handled below. A view of
        // another type would throw ClassCastException here.
        ViewGroup eyeContainer = (RelativeLayout) rootView.findViewById(R.id.eyeContainer);
        ViewGroup parkContainer = (RelativeLayout) rootView.findViewById(R.id.parkContainer);
        ViewGroup indicatorContainer = (RelativeLayout) rootView.findViewById(R.id.indicatorContainer);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());

        // A missing container, or the eyes preference being off (it defaults to on), returns
        // before anything is inflated or changed, and that includes the indicator.
        if (eyeContainer == null || parkContainer == null || indicatorContainer == null) {
            return;
        }

        if (!prefs.getBoolean(rootView.getContext().getString(R.string.SETTINGS_KEY_EYES), true)) {
            return;
        }

        View eyes;
        // Reusing the first child keeps repeated calls from stacking copies. Inflating with a null
        // root ignores the root's layout_* attributes, so the container's defaults apply.
        if (eyeContainer.getChildCount() > 0) {
            eyes = eyeContainer.getChildAt(0);
        } else {
            eyes = act.getLayoutInflater().inflate(R.layout.eyes_layout, null);
            eyeContainer.addView(eyes);
        }

        ImageView eyeL = (ImageView) eyes.findViewById(R.id.eyeL);
        ImageView eyeR = (ImageView) eyes.findViewById(R.id.eyeR);

        // The AngleEyes preference (default false) picks between the two image sets. Each image is
        // set only when it differs from the one shown, which avoids reloading it on every call.
        if (prefs.getBoolean("AngleEyes", false)) {
            if (drawableChanged(eyeL, R.drawable.angle_eye_l)) {
                eyeL.setImageResource(R.drawable.angle_eye_l);
            }

            if (drawableChanged(eyeR, R.drawable.angle_eye_r)) {
                eyeR.setImageResource(R.drawable.angle_eye_r);
            }
        } else {
            if (drawableChanged(eyeL, R.drawable.angel_eye_l_orig)) {
                eyeL.setImageResource(R.drawable.angel_eye_l_orig);
            }

            if (drawableChanged(eyeR, R.drawable.angel_eye_r_orig)) {
                eyeR.setImageResource(R.drawable.angel_eye_r_orig);
            }
        }

        // Tapping either eye flips AngleEyes and swaps both images together. The listeners are
        // replaced on every call, so they always capture the latest prefs and image views.
        eyeL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!prefs.getBoolean("AngleEyes", false)) {
                    eyeL.setImageResource(R.drawable.angle_eye_l);
                    eyeR.setImageResource(R.drawable.angle_eye_r);
                    prefs.edit().putBoolean("AngleEyes", true).apply();
                } else {
                    eyeL.setImageResource(R.drawable.angel_eye_l_orig);
                    eyeR.setImageResource(R.drawable.angel_eye_r_orig);
                    prefs.edit().putBoolean("AngleEyes", false).apply();
                }
            }
        });

        eyeR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!prefs.getBoolean("AngleEyes", false)) {
                    eyeL.setImageResource(R.drawable.angle_eye_l);
                    eyeR.setImageResource(R.drawable.angle_eye_r);
                    prefs.edit().putBoolean("AngleEyes", true).apply();
                } else {
                    eyeL.setImageResource(R.drawable.angel_eye_l_orig);
                    eyeR.setImageResource(R.drawable.angel_eye_r_orig);
                    prefs.edit().putBoolean("AngleEyes", false).apply();
                }
            }
        });


        // Every eye and park layer follows the same rule: a both-sides flag shows both images, and
        // otherwise each side follows its own flag. For example, flagLowerD false, parkingLeft
        // true and parkingRight false shows eyeL and hides eyeR.
        if (StatusFlags.flagLowerD) {
            eyeL.setVisibility(View.VISIBLE);
            eyeR.setVisibility(View.VISIBLE);
        } else {
            if (StatusFlags.parkingLeft) {
                eyeL.setVisibility(View.VISIBLE);
            } else {
                eyeL.setVisibility(View.GONE);
            }
            if (StatusFlags.parkingRight) {
                eyeR.setVisibility(View.VISIBLE);
            } else {
                eyeR.setVisibility(View.GONE);
            }
        }


        // The first high-beam layers follow the lowBeam flags, and the second layers below follow
        // the highBeam flags.
        if (StatusFlags.flagLowerE) {
            eyes.findViewById(R.id.eyeHiBeamL1).setVisibility(View.VISIBLE);
            eyes.findViewById(R.id.eyeHiBeamR1).setVisibility(View.VISIBLE);
        } else {
            if (StatusFlags.lowBeamLeft) {
                eyes.findViewById(R.id.eyeHiBeamL1).setVisibility(View.VISIBLE);
            } else {
                eyes.findViewById(R.id.eyeHiBeamL1).setVisibility(View.GONE);
            }
            if (StatusFlags.lowBeamRight) {
                eyes.findViewById(R.id.eyeHiBeamR1).setVisibility(View.VISIBLE);
            } else {
                eyes.findViewById(R.id.eyeHiBeamR1).setVisibility(View.GONE);
            }
        }

        if (StatusFlags.flagLowerF) {
            eyes.findViewById(R.id.eyeTurnL).setVisibility(View.VISIBLE);
            eyes.findViewById(R.id.eyeTurnR).setVisibility(View.VISIBLE);
        } else {
            if (StatusFlags.turnLeft) {
                eyes.findViewById(R.id.eyeTurnL).setVisibility(View.VISIBLE);
            } else {
                eyes.findViewById(R.id.eyeTurnL).setVisibility(View.GONE);
            }
            if (StatusFlags.turnRight) {
                eyes.findViewById(R.id.eyeTurnR).setVisibility(View.VISIBLE);
            } else {
                eyes.findViewById(R.id.eyeTurnR).setVisibility(View.GONE);
            }
        }

        if (StatusFlags.flagLowerO) {
            eyes.findViewById(R.id.eyeHiBeamL2).setVisibility(View.VISIBLE);
            eyes.findViewById(R.id.eyeHiBeamR2).setVisibility(View.VISIBLE);
        } else {
            if (StatusFlags.highBeamLeft) {
                eyes.findViewById(R.id.eyeHiBeamL2).setVisibility(View.VISIBLE);
            } else {
                eyes.findViewById(R.id.eyeHiBeamL2).setVisibility(View.GONE);
            }
            if (StatusFlags.highBeamRight) {
                eyes.findViewById(R.id.eyeHiBeamR2).setVisibility(View.VISIBLE);
            } else {
                eyes.findViewById(R.id.eyeHiBeamR2).setVisibility(View.GONE);
            }
        }

        // These overrides run after the show logic, so they can only hide. flagT selects the left
        // side, flagS the right, and flagG, flagH, flagI and flagJ choose the layers. For example,
        // flagT and flagI with turnLeft true still leaves eyeTurnL hidden.
        if (StatusFlags.flagT) {
            if (StatusFlags.flagG) {
                eyes.findViewById(R.id.eyeL).setVisibility(View.GONE);
            }
            if (StatusFlags.flagH) {
                eyes.findViewById(R.id.eyeHiBeamL1).setVisibility(View.GONE);
            }
            if (StatusFlags.flagI) {
                eyes.findViewById(R.id.eyeTurnL).setVisibility(View.GONE);
            }
            if (StatusFlags.flagJ) {
                eyes.findViewById(R.id.eyeHiBeamL2).setVisibility(View.GONE);
            }
        }
        if (StatusFlags.flagS) {
            if (StatusFlags.flagG) {
                eyes.findViewById(R.id.eyeR).setVisibility(View.GONE);
            }
            if (StatusFlags.flagH) {
                eyes.findViewById(R.id.eyeHiBeamR1).setVisibility(View.GONE);
            }
            if (StatusFlags.flagI) {
                eyes.findViewById(R.id.eyeTurnR).setVisibility(View.GONE);
            }
            if (StatusFlags.flagJ) {
                eyes.findViewById(R.id.eyeHiBeamR2).setVisibility(View.GONE);
            }
        }

        // Reused or inflated exactly like the eye layout above.
        View parkLights;
        if (parkContainer.getChildCount() > 0) {
            parkLights = parkContainer.getChildAt(0);
        } else {
            parkLights = act.getLayoutInflater().inflate(R.layout.parklights_layout, null);
            parkContainer.addView(parkLights);
        }

        ImageView parkLightL = (ImageView) parkLights.findViewById(R.id.parkLightL);
        ImageView parkLightR = (ImageView) parkLights.findViewById(R.id.parkLightR);

        // Each tap flips InnerParkLights (default true), and the toast reports the new value.
        // apply() updates the in-memory preferences at once, so the read right after sees the
        // flipped value.
        parkLightL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putBoolean("InnerParkLights", !prefs.getBoolean("InnerParkLights", true)).apply();
                if (prefs.getBoolean("InnerParkLights", true)) {
                    Toast.makeText(act, "Innere Standlichter hinten deaktiviert!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(act, "Innere Standlichter hinten aktiviert!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        parkLightR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putBoolean("InnerParkLights", !prefs.getBoolean("InnerParkLights", true)).apply();
                if (prefs.getBoolean("InnerParkLights", true)) {
                    Toast.makeText(act, "Innere Standlichter hinten deaktiviert!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(act, "Innere Standlichter hinten aktiviert!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The park lights use the same parking flags as the eye rings, so the two stay in step.
        if (StatusFlags.flagLowerD) {
            parkLightL.setVisibility(View.VISIBLE);
            parkLightR.setVisibility(View.VISIBLE);
        } else {
            if (StatusFlags.parkingLeft) {
                parkLightL.setVisibility(View.VISIBLE);
            } else {
                parkLightL.setVisibility(View.GONE);
            }
            if (StatusFlags.parkingRight) {
                parkLightR.setVisibility(View.VISIBLE);
            } else {
                parkLightR.setVisibility(View.GONE);
            }
        }


        // The parkLightHiBeam images are driven by sendingFlag and the brake flags, not by beam
        // flags.
        if (StatusFlags.sendingFlag) {
            parkLights.findViewById(R.id.parkLightHiBeamL).setVisibility(View.VISIBLE);
            parkLights.findViewById(R.id.parkLightHiBeamR).setVisibility(View.VISIBLE);
        } else {
            if (StatusFlags.brakeLeft) {
                parkLights.findViewById(R.id.parkLightHiBeamL).setVisibility(View.VISIBLE);
            } else {
                parkLights.findViewById(R.id.parkLightHiBeamL).setVisibility(View.GONE);
            }
            if (StatusFlags.brakeRight) {
                parkLights.findViewById(R.id.parkLightHiBeamR).setVisibility(View.VISIBLE);
            } else {
                parkLights.findViewById(R.id.parkLightHiBeamR).setVisibility(View.GONE);
            }
        }
        // The pillar is shown if flagLowerZ or centerBrake is set.
        if (StatusFlags.flagLowerZ) {
            parkLights.findViewById(R.id.parkLightBrakePillar).setVisibility(View.VISIBLE);
        } else if (StatusFlags.centerBrake) {
            parkLights.findViewById(R.id.parkLightBrakePillar).setVisibility(View.VISIBLE);
        } else {
            parkLights.findViewById(R.id.parkLightBrakePillar).setVisibility(View.GONE);
        }

        // When IbusCommandHandler.PADDING_CHAR is 'R', both rear turn images are shown whatever
        // the turn flags say.
        if (IbusCommandHandler.PADDING_CHAR == 'R') {
            parkLights.findViewById(R.id.parkLightTurnL).setVisibility(View.VISIBLE);
            parkLights.findViewById(R.id.parkLightTurnR).setVisibility(View.VISIBLE);
        } else {
            if (StatusFlags.turnLeft) {
                parkLights.findViewById(R.id.parkLightTurnL).setVisibility(View.VISIBLE);
            } else {
                parkLights.findViewById(R.id.parkLightTurnL).setVisibility(View.GONE);
            }
            if (StatusFlags.turnRight) {
                parkLights.findViewById(R.id.parkLightTurnR).setVisibility(View.VISIBLE);
            } else {
                parkLights.findViewById(R.id.parkLightTurnR).setVisibility(View.GONE);
            }
        }

        // flagU selects the left side and flagV the right. flagG is shared with the eye overrides,
        // so flagG together with flagT and flagU hides both the left eye ring and the left park
        // light.
        if (StatusFlags.flagU) {
            if (StatusFlags.flagG) {
                parkLights.findViewById(R.id.parkLightL).setVisibility(View.GONE);
            }
            if (StatusFlags.flagK) {
                parkLights.findViewById(R.id.parkLightHiBeamL).setVisibility(View.GONE);
            }
            if (StatusFlags.flagP) {
                parkLights.findViewById(R.id.parkLightTurnL).setVisibility(View.GONE);
            }
        }

        if (StatusFlags.flagV) {
            if (StatusFlags.flagG) {
                parkLights.findViewById(R.id.parkLightR).setVisibility(View.GONE);
            }
            if (StatusFlags.flagK) {
                parkLights.findViewById(R.id.parkLightHiBeamR).setVisibility(View.GONE);
            }
            if (StatusFlags.flagP) {
                parkLights.findViewById(R.id.parkLightTurnR).setVisibility(View.GONE);
            }
        }

        if (applyToIndicatorLayout) {
            View indicatorLayout;
            if (indicatorContainer.getChildCount() > 0) {
                indicatorLayout = indicatorContainer.getChildAt(0);
            } else {
                indicatorLayout = act.getLayoutInflater().inflate(R.layout.indicator_layout, null);
                indicatorContainer.addView(indicatorLayout);
            }
            // The layout is made visible on every call. The blink timer or the all-off branch
            // hides it again.
            indicatorLayout.setVisibility(View.VISIBLE);
            indicatorView = indicatorLayout;
            // flagLowerX and flagLowerY take priority over the blink flags and light the arrows
            // without a timer, so they stay lit until a later call changes them. An arrow without
            // its flag keeps its previous visibility: with only flagLowerX set, fLightR stays
            // however it was.
            if (StatusFlags.flagLowerY || StatusFlags.flagLowerX) {
                if (StatusFlags.flagLowerX) {
                    indicatorLayout.findViewById(R.id.fLightL).setVisibility(View.VISIBLE);
                }
                if (StatusFlags.flagLowerY) {
                    indicatorLayout.findViewById(R.id.fLightR).setVisibility(View.VISIBLE);
                }

            } else if (StatusFlags.flagLowerV && StatusFlags.flagLowerW) {
                indicatorLayout.findViewById(R.id.fLightL).setVisibility(View.VISIBLE);
                indicatorLayout.findViewById(R.id.fLightR).setVisibility(View.VISIBLE);
                startIndicatorTimer(indicatorLayout);
            } else if (StatusFlags.flagLowerV) {
                indicatorLayout.findViewById(R.id.fLightR).setVisibility(View.GONE);
                indicatorLayout.findViewById(R.id.fLightL).setVisibility(View.VISIBLE);
                startIndicatorTimer(indicatorLayout);
            } else if (StatusFlags.flagLowerW) {
                indicatorLayout.findViewById(R.id.fLightR).setVisibility(View.VISIBLE);
                indicatorLayout.findViewById(R.id.fLightL).setVisibility(View.GONE);
                startIndicatorTimer(indicatorLayout);
            } else {
                // With no flag set, both arrows are hidden and any pending timer is cancelled.
                // timerRunning is reset so the next blink can start at once, and because the
                // cancelled onFinish never runs, the layout is hidden here directly.
                indicatorLayout.findViewById(R.id.fLightL).setVisibility(View.GONE);
                indicatorLayout.findViewById(R.id.fLightR).setVisibility(View.GONE);
                if (indicTimer != null) {
                    indicTimer.cancel();
                    timerRunning = false;
                }
                indicatorLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}

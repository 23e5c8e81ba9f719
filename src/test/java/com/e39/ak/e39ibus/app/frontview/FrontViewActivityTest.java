/*
 * Runs FrontViewActivity against a shadowed CarManager that stands in for the head unit. HeadUnit
 * answers only the front-camera setting and records every command and release in one static list.
 * That list and the setting are reset before each test. The tests check which camera is started
 * and stopped, the preview's mirroring, and when the on-screen controls hide and come back.
 */
package com.e39.ak.e39ibus.app.frontview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.car.CarManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * instrumentedPackages makes Robolectric instrument the car package, so the HeadUnit shadow can
 * replace CarManager's methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrontViewActivityTest.HeadUnit.class, instrumentedPackages = "com.e39.ak.e39ibus.app.car")
public class FrontViewActivityTest {

    /** The head unit's car service as the camera screen sees it: its configuration and the commands it gets. */
    @Implements(CarManager.class)
    public static class HeadUnit {
        /**
         * Static, so it spans every CarManager instance and, unless cleared, every test.
         */
        static final List<String> commands = new ArrayList<>();
        static String frontCamera;

        @Implementation
        protected String getParameter(String name) {
            // Any other parameter name reads as null, the same as the unset front-camera setting.
            return "cfg_frontview=".equals(name) ? frontCamera : null;
        }

        @Implementation
        protected void sendCommand(String command) {
            commands.add(command);
        }

        @Implementation
        protected void release() {
            commands.add("release");
        }
    }

    @Before
    public void reset() {
        // Clears the shared static state, so each test's command list starts empty and the car has
        // no front camera.
        HeadUnit.commands.clear();
        HeadUnit.frontCamera = null;
    }

    @Test
    public void cameraFollowsTheCarsConfiguration() {
        // With frontCamera still null, this first activity starts the rear camera.
        ActivityController<FrontViewActivity> rear = Robolectric.buildActivity(FrontViewActivity.class).setup();
        rear.pause().stop().destroy();
        HeadUnit.frontCamera = "true";
        FrontViewActivity front = Robolectric.buildActivity(FrontViewActivity.class).setup().get();
        assertTrue(front.mMirror);
        front.finish();
        // The rear activity stops twice before its release. The front activity, only finished and
        // not destroyed, still stops and releases once.
        assertEquals(Arrays.asList("ctl_camera=start_back", "ctl_camera=stop", "ctl_camera=stop", "release",
                "ctl_camera=start_front", "ctl_camera=stop", "release"), HeadUnit.commands);
    }

    @Test
    public void frontViewStartsMirroredAndTheFirstRotateTapUnmirrorsIt() {
        HeadUnit.frontCamera = "true";
        FrontViewActivity front = Robolectric.buildActivity(FrontViewActivity.class).setup().get();
        // The preview's private mirror field is read by reflection; a front camera starts with it
        // set.
        assertTrue(ReflectionHelpers.<Boolean>getField(front.findViewById(R.id.preview_content), "mirror"));
        front.findViewById(R.id.btn_reversal).performClick();
        assertFalse(ReflectionHelpers.<Boolean>getField(front.findViewById(R.id.preview_content), "mirror"));
    }

    @Test
    public void buttonsMirrorAndKeepOrHideTheControls() {
        FrontViewActivity view = Robolectric.buildActivity(FrontViewActivity.class).setup().get();
        // Without a front camera the preview starts unmirrored, so this first tap turns mirroring
        // on.
        view.findViewById(R.id.btn_reversal).performClick();
        assertTrue(view.mMirror);

        // the controls hide themselves after ten seconds ...
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(FrontViewActivity.sUiVisible);
        assertTrue((view.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // ... a touch brings them back, and the mode button keeps them
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_DOWN on the preview is enough to show the controls again.
        view.findViewById(R.id.signalshow).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(FrontViewActivity.sUiVisible);
        view.findViewById(R.id.btn_view).performClick();
        // Twenty seconds, twice the hide delay, and the controls stay visible after the mode
        // button was pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(FrontViewActivity.sUiVisible);
    }
}

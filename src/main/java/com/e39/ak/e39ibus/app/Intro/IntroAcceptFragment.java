/*
 * Intro slide that keeps the user from moving past it until an accept checkbox is ticked, and
 * writes the checkbox state to the default shared preferences under the key "dialog". The AppIntro
 * host asks isPolicyRespected before advancing, and calls onUserIllegallyRequestedNextPage when
 * that check fails. Both of these rely on onViewCreated having bound the checkbox first.
 */
package com.e39.ak.e39ibus.app.Intro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.e39.ak.e39ibus.app.R;
import com.github.appintro.SlidePolicy;

import toast.CustomToast;

final public class IntroAcceptFragment extends Fragment implements SlidePolicy {

    /**
     * Shared static factory. Its constructor is private, so this field is the only instance, and
     * each create call returns a new fragment.
     */
    public static final AcceptFragmentFactory Factory = new AcceptFragmentFactory();

    public static final class AcceptFragmentFactory {
        private AcceptFragmentFactory() {
        }

        public IntroAcceptFragment create() {
            return new IntroAcceptFragment();
        }
    }

    private SharedPreferences prefs;
    private CheckBox acceptCheckBox;

    @Override
    public boolean isPolicyRespected() {
        // acceptCheckBox is only assigned in onViewCreated, so this check must not run before the
        // view exists.
        return acceptCheckBox.isChecked();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        CustomToast CT = new CustomToast(requireContext());
        CT.showText(getString(R.string.agree_first));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_fragment_accept, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        acceptCheckBox = view.findViewById(R.id.intro_checkbox_accept);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Every toggle is written at once, so unticking stores false as well. The value tracks the
        // box, not just the first acceptance.
        acceptCheckBox.setOnCheckedChangeListener((buttonView, state) -> saveDialogFlag(buttonView, state));
    }


    /**
     * apply queues the write to disk without blocking the UI thread. The last toggle wins.
     */
    private void saveDialogFlag(CompoundButton buttonView, boolean state) {
        prefs.edit()
                .putBoolean("dialog", state)
                .apply();
    }
}

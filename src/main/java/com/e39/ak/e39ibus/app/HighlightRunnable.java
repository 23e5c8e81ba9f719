/*
 * Plays one stored row. It highlights the row through HighlightRowRunnable, then busy-waits for
 * presetValues[position] × 100 ms, sending the row's feature bits and showing its icons at the
 * start and again every 2000 ms. Afterwards it clears the icons, sends the default command and
 * removes the highlight through UnhighlightRowRunnable.
 */
package com.e39.ak.e39ibus.app;

class HighlightRunnable implements Runnable {
    PresetFragment fragment;
    int position;

    HighlightRunnable(PresetFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        long currentTime;
        try {
            fragment.getActivity().runOnUiThread(new HighlightRowRunnable(this));

            long iconTimer = System.currentTimeMillis();
            long timingCounter = System.currentTimeMillis();
            currentTime = 0;
            boolean flag = true;
            // A value of 0 skips the loop, so nothing is sent for the row. A value of 30 loops for
            // 3000 ms, with sends near 0 and 2000 ms.
            while (currentTime < PresetFragment.presetValues[position] * 100) {
                if (currentTime == 0 && flag) {
                    IbusCommandHandler.sendFeatureBits(PresetFragment.presetFlags[position]);
                    fragment.showIcons(PresetFragment.presetFlags[position]);
                    flag = false;
                }
                if ((System.currentTimeMillis() - iconTimer) >= 2000) {
                    IbusCommandHandler.sendFeatureBits(PresetFragment.presetFlags[position]);
                    fragment.showIcons(PresetFragment.presetFlags[position]);
                    iconTimer = System.currentTimeMillis();
                }
                currentTime = System.currentTimeMillis() - timingCounter;
            }

            fragment.clearHighlights();
            UsbService.sendFrame(IbusCommandHandler.DEFAULT_COMMAND, true);
            fragment.getActivity().runOnUiThread(new UnhighlightRowRunnable(this));


        } catch (Exception e) {
        }
    }
}

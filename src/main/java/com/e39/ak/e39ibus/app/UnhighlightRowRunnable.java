/*
 * Runs on the UI thread and restores the normal background of the parent's row, found as position
 * minus the first visible position. An off-screen row yields null and is skipped.
 */
package com.e39.ak.e39ibus.app;

class UnhighlightRowRunnable implements Runnable {
    HighlightRunnable parent;

    UnhighlightRowRunnable(HighlightRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.fragment.listView.getChildAt(parent.position - parent.fragment.listView.getFirstVisiblePosition()) != null) {
            parent.fragment.listView.getChildAt(parent.position - parent.fragment.listView.getFirstVisiblePosition()).setBackgroundColor(parent.fragment.getResources().getColor(R.color.bgColor));
        }
    }
}

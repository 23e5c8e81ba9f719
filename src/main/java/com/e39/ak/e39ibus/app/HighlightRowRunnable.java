/*
 * Runs on the UI thread and gives the parent's row the selection colour. The child index is
 * position minus the first visible position, and an off-screen row yields null and is skipped.
 */
package com.e39.ak.e39ibus.app;

class HighlightRowRunnable implements Runnable {
    HighlightRunnable parent;

    HighlightRowRunnable(HighlightRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.fragment.listView.getChildAt(parent.position - parent.fragment.listView.getFirstVisiblePosition()) != null) {
            parent.fragment.listView.getChildAt(parent.position - parent.fragment.listView.getFirstVisiblePosition()).setBackgroundColor(parent.fragment.getResources().getColor(R.color.bgColor_sel));
        }
    }
}

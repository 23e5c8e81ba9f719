/*
 * Pairs a frame id with its int data array, keeping the given reference.
 */
package app.diagnostics;

public class FramePayload {
    public int frameId;
    public int[] data;

    public FramePayload(int tgt, int[] buffer) {
        frameId = tgt;
        data = buffer;
    }

}

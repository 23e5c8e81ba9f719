/*
 * Receives notifications when the camera preview starts or stops.
 */
package app.camera;

public interface PreviewCallback {
	/**
	 * The flag is true for composite-source previews.
	 */
	void onPreviewStart(boolean broback);
	void onPreviewStop();
}

/*
 * Shared recording flag plus two ways to quit MainActivity's static recorder: stopRecording clears
 * both flags, pausecontrol quits it but sets this flag true.
 */
package com.elrovio.col;

public class Constant {
	public static boolean recording = true;
	public static void stopRecording()
	{
		recording = false;
		MainActivity.recording = false;
		if (MainActivity.mRecorder != null) {
			MainActivity.mRecorder.quit();
			MainActivity.mRecorder = null;
           
        }
	}
	public static void pausecontrol()
	{
		recording = true;
		if (MainActivity.mRecorder != null) {
			MainActivity.mRecorder.quit();
			MainActivity.mRecorder = null;
           
        }
	}
	

}

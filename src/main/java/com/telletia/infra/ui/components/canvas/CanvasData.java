package com.telletia.infra.ui.components.canvas;

/**
 * Helper class for storing various data needed for proceccing
 *
 */
public class CanvasData
{
	/**
	 * isDispatch marks objects replayed from the queue; isCallFromEvent marks delivery through the
	 * event path.
	 */
	boolean isDispatch = false;
	boolean isCallFromEvent = false;
}

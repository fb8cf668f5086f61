package com.alsavo.baseui.event;

/**
 * Posted on EventBus to ask players of the given type to stop.
 */
public class DDStopEvent {
	/**
	 * The kind of player asked to stop, as given by the poster.
	 */
	public String type;

	public DDStopEvent(String type) {
		this.type = type;
	}
}

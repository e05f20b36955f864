/*
 * Stand-in for wei.mark.standout (StandOut by Mark Wei, the customised fork this app was built on; not served):
 * the window flags the app uses, with StandOut's bit values. StandOutWindow.getFlags returns a mix of them.
 */
package wei.mark.standout.constants;

public class StandOutFlags {

	/** The window shows its decoration: the overlay bar (home, recording time, menu, resize) over the body. */
	public static final int FLAG_DECORATION_SYSTEM = 1 << 0;

	/** Dragging the body moves the window. */
	public static final int FLAG_BODY_MOVE_ENABLE = 1 << 5;

	/** The window is kept inside the screen edges. */
	public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 11;

	/** The window never takes the input focus. */
	public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 17;
}

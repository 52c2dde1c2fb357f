/*
 * Holds one integer capture state with no validation; any value can be set and read directly.
 */
package data;

public final class CaptureStateMachine {
    public int state;

    public final void setState(int state) {
        this.state = state;
    }
}

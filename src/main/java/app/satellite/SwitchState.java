/*
 * Mutable holder of one on/off flag, false until a caller sets it.
 */
package app.satellite;

public final class SwitchState {

    public boolean enabled = false;
}

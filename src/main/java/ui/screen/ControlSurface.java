/*
 * Marker interface: a Host type with no members of its own.
 */
package ui.screen;

import app.scene.Host;

public interface ControlSurface extends Host {
}

/*
 * Marker interface: a Host type that adds no members of its own.
 */
package ui.screen;

import app.scene.Host;

public interface Layout extends Host {
}

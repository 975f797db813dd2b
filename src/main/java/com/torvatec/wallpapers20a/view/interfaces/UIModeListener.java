/*
 * Hears changes of the system's night mode.
 */
package com.torvatec.wallpapers20a.view.interfaces;

public interface UIModeListener {

    void onUIModeChanged(boolean isDark);
}

/*
 * Stand-in for JSR-135's javax.microedition.media.control.VideoControl, which microemu-midp 2.0.4
 * does not ship (it has only ToneControl and VolumeControl in this package). It declares only
 * the members CameraCanvas calls. In JSR-135 it extends GUIControl, which is missing too and
 * which nothing here needs, so it extends Control directly.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control
{
    Object initDisplayMode(int mode, Object arg);

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}

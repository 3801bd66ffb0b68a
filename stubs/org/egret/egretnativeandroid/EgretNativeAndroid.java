// Stand-in for the Egret native runtime (a game engine, not rebuilt here): keeps the interfaces the app
// registers, lets the game's side call one by name and records what the app sends to the game.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public static EgretNativeAndroid last;

    public final Config config = new Config();
    public final List<String[]> sentToGame = Collections.synchronizedList(new ArrayList<String[]>());
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<String, INativePlayer.INativeInterface>();
    private FrameLayout root;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        last = this;
    }

    public boolean checkGlEsVersion() {
        // Always true in this stub, while the Egret runtime checks the device's OpenGL ES support.
        return true;
    }

    public boolean initialize(String url) {
        // Ignores url and loads nothing, while the runtime starts the game from it.
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (root == null) {
            root = new FrameLayout(context);
        }
        return root;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    // The game's side calling the app.
    public void callFromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void callExternalInterface(String name, String message) {
        sentToGame.add(new String[]{name, message});
    }

    public void resume() {
    }

    public void pause() {
    }
}

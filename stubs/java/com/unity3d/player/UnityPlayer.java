package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's player (Unity's classes.jar is on no registry): the view that the game's
 * activity shows, and UnitySendMessage, which prints each message that Java sends to a C# game
 * object and keeps it, so that the Unity host and the tests can read what Unity received.
 */
public class UnityPlayer extends FrameLayout {
    /** Every message Unity received, as "gameObject.method(text)". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private boolean running;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + "." + method + "(" + text + ")";
        messages.add(message);
        System.out.println("Unity <- " + message);
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void quit() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}

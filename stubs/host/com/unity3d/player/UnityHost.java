package com.unity3d.player;

import android.os.Looper;

import com.alranix.service.JniService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import app.unity.GameActivity;
import stub.server.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Unity engine that hosts the program: Robolectric (Android's host here) launches
 * GameActivity, then this plays Unity's C# side. It reads a file of calls, one JniService call a
 * line ("showAd 7 901 0 0"), calls each one, prints its return value, and UnityPlayer prints each
 * message that Unity receives. The file is stubs/unity-calls.txt, or the one named by -Dcalls=.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void play() throws Exception {
        GameServer.start();
        Robolectric.buildActivity(GameActivity.class).setup();
        String file = System.getProperty("calls", "stubs/unity-calls.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("Unity -> " + line);
            String[] words = line.split("\\s+");
            Object result = call(words[0], Arrays.copyOfRange(words, 1, words.length));
            shadowOf(Looper.getMainLooper()).idle();
            if (result != null) {
                System.out.println("    returns " + result);
            }
        }
    }

    /** Calls the JniService method of that name and argument count, each argument by its type. */
    private static Object call(String name, String[] args) throws Exception {
        for (Method method : JniService.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            try {
                for (int i = 0; i < args.length; i++) {
                    values[i] = types[i] == int.class ? Integer.valueOf(args[i])
                            : types[i] == float.class ? Float.valueOf(args[i])
                            : types[i] == boolean.class ? Boolean.valueOf(args[i]) : args[i];
                }
            } catch (NumberFormatException e) {
                continue; // another overload takes these arguments
            }
            return method.invoke(null, values);
        }
        throw new IllegalArgumentException("JniService has no " + name + " with " + args.length + " arguments");
    }
}

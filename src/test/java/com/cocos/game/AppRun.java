package com.cocos.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command: builds AppActivity, then plays a script file line by line. "METHOD ARG" is
 * sent through JsbBridge as the game's script would; "tap TEXT" clicks a button on screen.
 * Run: mvn -B test -Dtest=AppRun -Dscript=examples/session.txt
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "examples/session.txt");
        AppHarness app = new AppHarness(System.out);
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split(" ", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            if (parts[0].equals("tap")) {
                app.tap(arg);
            } else {
                app.send(parts[0], arg);
            }
        }
    }
}

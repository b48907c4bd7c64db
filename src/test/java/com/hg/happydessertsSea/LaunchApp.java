/*
 * Prints what the launcher shows once start-up settles and asserts nothing. It serves the
 * stubs/gameserver folder on the default port, builds LoadingActivity and waits for the login
 * layout. It then prints the two status texts, whether three layouts are visible and two unpacked
 * hot files.
 */
package com.hg.happydessertsSea;

import android.view.View;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: runs the game server stand-in, launches the launcher screen under Robolectric,
 * lets it run until the login buttons show and prints what the screen shows.
 * mvn test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        GameServer server = GameServer.start(new File("stubs/gameserver"), GameServer.DEFAULT_PORT);
        try {
            final LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            TestHost.waitFor(() -> activity.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
            System.out.println("status: " + ((TextView) activity.findViewById(R.id.matchTitle)).getText());
            System.out.println("progress: " + ((TextView) activity.findViewById(R.id.matchInfo)).getText());
            for (int id : new int[]{R.id.layout_progress, R.id.layout_login, R.id.layout_overlay}) {
                System.out.println(activity.getResources().getResourceEntryName(id) + " visible: "
                        + (activity.findViewById(id).getVisibility() == View.VISIBLE));
            }
            // The launcher unpacks into game/hot under the app's files directory, so both files
            // are read relative to it.
            File hot = new File(activity.getFilesDir(), "game/hot");
            for (String name : new String[]{"index.html", "resource/default.res.json"}) {
                System.out.println(name + ": " + new String(java.nio.file.Files.readAllBytes(new File(hot, name).toPath())).trim());
            }
        } finally {
            // Runs even when the wait or a file read throws, so the port is freed for the next
            // run.
            server.stop();
        }
    }
}

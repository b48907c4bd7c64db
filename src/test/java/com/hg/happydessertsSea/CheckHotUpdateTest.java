/*
 * Robolectric test of the player's DSCheckHotUpdate native call against a local GameServer. Each
 * test takes a data directory from TestHost.copyServerData, starts the server on its default port
 * and stops it afterwards. check writes equip.json, sends the JS version and returns the reply the
 * player passes back to JS.
 */
package com.hg.happydessertsSea;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import player.GamePlayer;

/** DSCheckHotUpdate asks the game server stand-in's equip.json whether JS should update. */
@RunWith(RobolectricTestRunner.class)
public class CheckHotUpdateTest {
    private File data;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        data = TestHost.copyServerData();
        server = GameServer.start(data, GameServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String check(GamePlayer player, String equip, String jsVersion) throws Exception {
        Files.write(new File(data, "equip.json").toPath(), equip.getBytes());
        // Replies are appended to jsCalls, so the first reply to this call sits at index before.
        final int before = player.jsCalls.size();
        player.callNative("DSCheckHotUpdate", jsVersion);
        TestHost.waitFor(() -> player.jsCalls.size() > before);
        String[] reply = player.jsCalls.get(before);
        assertEquals("DSCheckHotUpdate-js", reply[0]);
        return reply[1];
    }

    @Test
    public void checkHotUpdateComparesTheServersGameVersionUnlessUnderExamination() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        GamePlayer player = GamePlayer.getLastCreated();
        // Only the first case answers true: a GameVersion other than the JS version, with
        // ExamineCode 0. A missing ExamineCode or a body that is not JSON answers false.
        assertEquals("true", check(player, "{\"GameVersion\":\"1.0.1\",\"ExamineCode\":0}", "1.0.0"));
        assertEquals("false", check(player, "{\"GameVersion\":\"1.0.1\",\"ExamineCode\":0}", "1.0.1"));
        assertEquals("false", check(player, "{\"GameVersion\":\"1.0.1\",\"ExamineCode\":1}", "1.0.0"));
        assertEquals("false", check(player, "{\"GameVersion\":\"1.0.1\"}", "1.0.0"));
        assertEquals("false", check(player, "not json", "1.0.0"));
        // With the server down the answer is false. The server is then restarted so tearDown has a
        // running server to stop.
        server.stop();
        assertEquals("false", check(player, "{}", "1.0.0"));
        server = GameServer.start(data, GameServer.DEFAULT_PORT);
    }
}

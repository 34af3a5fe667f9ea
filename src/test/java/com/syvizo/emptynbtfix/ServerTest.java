package com.syvizo.emptynbtfix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server in a temporary game folder and types a player's lines at it. */
abstract class ServerTest {
  @TempDir
  Path dir;
  Main server;
  private final ByteArrayOutputStream chat = new ByteArrayOutputStream();

  Main start(int permissionLevel) throws IOException {
    return server = new Main(dir, permissionLevel, new PrintStream(chat, true, StandardCharsets.UTF_8));
  }

  /** Types the lines, a tick after each, and returns what they printed. */
  String type(String... lines) {
    chat.reset();
    for (String line : lines)
      server.line(line);
    return chat.toString(StandardCharsets.UTF_8);
  }

  Path configFile() {
    return dir.resolve("config/emptynbtfix-common.toml");
  }

  String config() throws IOException {
    return Files.readString(configFile());
  }

  void editConfig(String from, String to) throws IOException {
    Files.writeString(configFile(), config().replace(from, to));
  }

  /** Stops the server; the edits Config still holds are static, so they are dropped before the next test. */
  @AfterEach
  void stop() {
    server.stop();
    try {
      Config.reloadFromDisk();
    } catch (Exception e) {
      // a test left the file unreadable; the edits are dropped all the same
    }
  }
}

// Stand-in for brigadier's CommandSyntaxException: typed text that no command takes.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
  public CommandSyntaxException(String message) {
    super(message);
  }
}

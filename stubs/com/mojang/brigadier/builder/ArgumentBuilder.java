// Stand-in for brigadier's ArgumentBuilder; here the builder is also the node of the command tree.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
  public final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
  public Command<S> command;
  public Predicate<S> requirement = s -> true;

  public T then(ArgumentBuilder<S, ?> child) {
    children.add(child);
    return self();
  }

  public T executes(Command<S> command) {
    this.command = command;
    return self();
  }

  public T requires(Predicate<S> requirement) {
    this.requirement = requirement;
    return self();
  }

  @SuppressWarnings("unchecked")
  private T self() {
    return (T) this;
  }

  /** Matches this node at pos of the input: returns where it ends, or -1; a parsed argument goes in arguments. */
  public abstract int match(String input, int pos, Map<String, Object> arguments) throws CommandSyntaxException;

  /** The end of the word that starts at pos. */
  static int wordEnd(String input, int pos) {
    int space = input.indexOf(' ', pos);
    return space < 0 ? input.length() : space;
  }
}

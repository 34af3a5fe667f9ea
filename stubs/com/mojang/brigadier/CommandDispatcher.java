// Stand-in for brigadier's CommandDispatcher: the registered command tree, run and completed against typed text.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
  private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

  public void register(LiteralArgumentBuilder<S> command) {
    root.then(command);
  }

  /** Runs the command the input names; nodes whose requirement the source fails are not there for it. */
  public int execute(String input, S source) throws CommandSyntaxException {
    Map<String, Object> arguments = new HashMap<>();
    ArgumentBuilder<S, ?> node = root;
    int pos = 0;
    while (node == root || pos < input.length()) {
      if (node != root && input.charAt(pos++) != ' ')
        throw unknown(input, pos - 1);
      ArgumentBuilder<S, ?> next = null;
      for (ArgumentBuilder<S, ?> child : node.children) {
        // Here the first child that matches wins, and an argument that fails to parse throws at
        // once. Brigadier instead tries every relevant child and keeps the best parse.
        int end = child.requirement.test(source) ? child.match(input, pos, arguments) : -1;
        if (end >= 0) {
          next = child;
          pos = end;
          break;
        }
      }
      if (next == null)
        throw unknown(input, pos);
      node = next;
    }
    if (node.command == null)
      throw unknown(input, pos);
    return node.command.run(new CommandContext<>(source, arguments));
  }

  private static CommandSyntaxException unknown(String input, int pos) {
    return new CommandSyntaxException("Unknown or incomplete command: " + input.substring(0, pos) + "<--[HERE]");
  }

  /** The completions for the last word of the input. */
  public Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
    List<String> found = new ArrayList<>();
    suggest(root, input, 0, source, new HashMap<>(), found);
    return new Suggestions(found);
  }

  private void suggest(ArgumentBuilder<S, ?> node, String input, int pos, S source, Map<String, Object> arguments,
      List<String> found) throws CommandSyntaxException {
    int space = input.indexOf(' ', pos);
    for (ArgumentBuilder<S, ?> child : node.children) {
      if (!child.requirement.test(source))
        continue;
      @SuppressWarnings("unchecked")
      RequiredArgumentBuilder<S, ?> arg = child instanceof RequiredArgumentBuilder ? (RequiredArgumentBuilder<S, ?>) child : null;
      if (arg != null && (space < 0 || arg.type.greedy())) {
        if (arg.suggestions != null)
          found.addAll(arg.suggestions.getSuggestions(new CommandContext<>(source, arguments),
              new SuggestionsBuilder(input, pos)).join().list());
      } else if (space < 0) {
        if (child instanceof LiteralArgumentBuilder<?> literal && literal.literal.startsWith(input.substring(pos)))
          found.add(literal.literal);
      } else if (child.match(input, pos, arguments) == space) {
        suggest(child, input, space + 1, source, arguments, found);
      }
    }
  }
}

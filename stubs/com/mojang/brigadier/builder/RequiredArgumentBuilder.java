// Stand-in for brigadier's RequiredArgumentBuilder: a named argument with its type and suggestions.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
  private final String name;
  public final ArgumentType<T> type;
  public SuggestionProvider<S> suggestions;

  private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
    this.name = name;
    this.type = type;
  }

  public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
    return new RequiredArgumentBuilder<>(name, type);
  }

  public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
    suggestions = provider;
    return this;
  }

  @Override
  public int match(String input, int pos, Map<String, Object> arguments) throws CommandSyntaxException {
    int end = type.greedy() ? input.length() : wordEnd(input, pos);
    // Parsing happens on the builder here. Brigadier's builder only builds a node, which reads
    // from a StringReader.
    arguments.put(name, type.parse(input.substring(pos, end)));
    return end;
  }
}

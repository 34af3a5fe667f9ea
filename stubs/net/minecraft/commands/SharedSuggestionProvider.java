// Stand-in for Minecraft's SharedSuggestionProvider: offers the candidates that start with what is typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
  static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
    String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
    // Start only; the game also matches after an underscore, as ing in iron_ingot.
    for (String c : candidates)
      if (c.toLowerCase(Locale.ROOT).startsWith(typed))
        builder.suggest(c);
    return builder.buildFuture();
  }

  static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
    return m_82970_(candidates::iterator, builder);
  }
}

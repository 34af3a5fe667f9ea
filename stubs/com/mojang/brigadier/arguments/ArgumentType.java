// Stand-in for brigadier's ArgumentType: reads an argument's text; a greedy one takes the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
  T parse(String text) throws CommandSyntaxException;

  default boolean greedy() {
    return false;
  }
}

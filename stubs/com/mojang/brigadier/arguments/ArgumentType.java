// Stand-in for Brigadier's ArgumentType (Brigadier is not on Maven Central): parses one word of
// the typed line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}

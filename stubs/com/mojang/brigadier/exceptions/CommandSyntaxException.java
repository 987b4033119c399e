// Stand-in for Brigadier's CommandSyntaxException (Brigadier is not on Maven Central): a command
// that cannot be parsed or run, with the message the player is shown.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}

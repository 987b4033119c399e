// Stand-in for Brigadier's CommandDispatcher (Brigadier is not on Maven Central): parses a typed
// line word by word through the registered tree, runs the command it reaches, and gives the
// suggestions for a partial line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Splitting on single spaces makes every argument exactly one word, whereas Brigadier
        // reads the line with a StringReader, so its quoted or greedy arguments can span several
        // words.
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = follow(words, words.length, source, arguments).getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return command.run(new CommandContext<>(source, arguments));
    }

    /** What Tab offers after the input: the last word is the one being typed. */
    @SuppressWarnings("unchecked")
    public List<String> getCompletionSuggestions(String input, S source) {
        String[] words = input.split(" ", -1);
        String partial = words[words.length - 1];
        Map<String, Object> arguments = new HashMap<>();
        List<String> out = new ArrayList<>();
        try {
            List<ArgumentBuilder<S, ?>> children = words.length == 1 ? roots
                    : follow(words, words.length - 1, source, arguments).getArguments();
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().startsWith(partial)) out.add(literal.getLiteral());
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                    out.addAll(((SuggestionProvider<S>) argument.getSuggestionsProvider())
                            .getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder())
                            .join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        return out;
    }

    /**
     * Walks the first count words. A visible literal that matches a word is taken before any
     * argument; otherwise the first argument that parses it is taken.
     */
    private ArgumentBuilder<S, ?> follow(String[] words, int count, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (int i = 0; i < count; i++) {
            node = step(children, words[i], source, arguments);
            children = node.getArguments();
        }
        return node;
    }

    private ArgumentBuilder<S, ?> step(List<ArgumentBuilder<S, ?>> children, String word, S source,
                                       Map<String, Object> arguments) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> visible = children.stream().filter(c -> c.getRequirement().test(source)).toList();
        for (ArgumentBuilder<S, ?> child : visible) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) return child;
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : visible) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                try {
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    return child;
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                }
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command");
    }
}

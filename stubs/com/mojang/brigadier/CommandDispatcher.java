// Stand-in for Brigadier (not served): holds the registered commands, runs a typed line through
// their nodes and answers completions for a partial line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, ArgumentBuilder<S, ?>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // A second registration of a name replaces the first in this stub, where Brigadier merges
        // the two trees.
        roots.put(command.getName(), command);
    }

    /** Runs a command line (without the slash) and returns the command's number. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input.trim().split(" +"), source, arguments);
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The completions for the last, partial word of a command line (without the slash), sorted. */
    public List<String> complete(String input, S source) throws CommandSyntaxException {
        int cut = input.lastIndexOf(' ');
        Map<String, Object> arguments = new HashMap<>();
        Collection<ArgumentBuilder<S, ?>> next = roots.values();
        if (cut >= 0) {
            ArgumentBuilder<S, ?> node = walk(input.substring(0, cut).trim().split(" +"), source, arguments);
            if (node == null) return List.of();
            next = node.getChildren();
        }
        List<String> result = new ArrayList<>();
        CommandContext<S> context = new CommandContext<>(source, arguments);
        for (ArgumentBuilder<S, ?> child : next) {
            if (!child.getRequirement().test(source)) continue;
            result.addAll(child.listSuggestions(context, new SuggestionsBuilder(input.substring(cut + 1))).join().getList());
        }
        result.sort(String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    private ArgumentBuilder<S, ?> walk(String[] words, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        Collection<ArgumentBuilder<S, ?>> candidates = roots.values();
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            node = null;
            // The first child that fits wins with no backtracking, and a parse error ends the
            // walk, unlike Brigadier, which tries the other children.
            for (ArgumentBuilder<S, ?> candidate : candidates) {
                if (!candidate.getRequirement().test(source)) continue;
                Object value = candidate.parse(word);
                if (value == null) continue;
                if (!(candidate instanceof LiteralArgumentBuilder)) arguments.put(candidate.getName(), value);
                node = candidate;
                break;
            }
            if (node == null) return null;
            candidates = node.getChildren();
        }
        return node;
    }
}

// Stand-in for Brigadier, the command library (not served): a small working replacement with the
// members this mod calls and what the stand-in server needs to run and complete typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}

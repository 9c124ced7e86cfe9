/*
 * Registers /back, which swaps a player between their current position and the last location
 * stored in PlayerDataManager. The current position becomes the new last location before the
 * teleport, so running /back twice returns the player to where they started. Only a player source
 * can run it.
 */
package com.pridavio.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.pridavio.ServerUtils;
import com.pridavio.data.PlayerDataManager;
import com.pridavio.perm.PermissionUtil;

import java.util.Collections;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class BackCommand {
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("back")
            .requires(source -> PermissionUtil.has(source, "serverutils.command.back", true))
            .executes(BackCommand::executeBack));
    }

    private static int executeBack(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        // A source with no player, such as the console, gets 0 and no message.
        if (player == null) return 0;
        PlayerDataManager manager = ServerUtils.getPlayerDataManager();

        // Read before setLastLocation below overwrites it; read afterwards, it would return the
        // spot the player is standing on.
        PlayerDataManager.HomeLocation last = manager.getLastLocation(player.method_5667());
        if (last == null) {
            player.method_64398(class_2561.method_43470("§cNo previous location found!"));
            return 0;
        }

        // Save current location as new last before teleporting
        manager.setLastLocation(player.method_5667(), player.method_73189(), player.method_51469().method_27983().method_29177().toString());

        // Teleport to last location
        class_2960 id = class_2960.method_12829(last.dimension);
        // A dimension string that does not parse ends the command with 0 and a message.
        if (id == null) {
            player.method_64398(class_2561.method_43470("§cInvalid world for previous location."));
            return 0;
        }
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
        class_3218 world = ctx.getSource().method_9211().method_3847(key);

        // Both branches reach return 1, so a world that cannot be found still counts as a
        // completed run.
        if (world != null) {
            // Coordinates are used as stored, as /home does.
            player.method_48105(world, last.x, last.y, last.z, Collections.emptySet(), player.method_36454(), player.method_36455(), false);
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14879, class_3419.field_15248, 1.0f, 1.0f);
            player.method_64398(class_2561.method_43470("§aTeleported to previous location."));
        } else {
            player.method_64398(class_2561.method_43470("§cWorld not found!"));
        }
        return 1;
    }
}

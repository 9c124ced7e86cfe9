/*
 * Registers a request-and-answer teleport flow in which /tpa stores a pending request through the
 * shared PlayerDataManager, and the target answers with /tpaccept or /tpdeny. Both answers look
 * the request up by the answering player's own UUID. Accepting saves the requester's position for
 * /back, moves the requester to the accepting player, then removes the request. Denying notifies
 * the requester if online and removes it too. Each handler returns 1 when it completes and 0 when
 * it stops early, including when the source is not a player.
 */
package com.pridavio.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.pridavio.ServerUtils;
import com.pridavio.data.PlayerDataManager;
import com.pridavio.perm.PermissionUtil;

import java.util.Collections;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class TpaCommand {
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The literal itself has no executes, so /tpa only runs when the player argument is given.
        dispatcher.register(
            class_2170.method_9247("tpa")
                .requires(source -> PermissionUtil.has(source, "serverutils.command.tpa", true))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(TpaCommand::executeTpa)
                )
        );

        dispatcher.register(
            class_2170.method_9247("tpaccept")
                .requires(source -> PermissionUtil.has(source, "serverutils.command.tpaccept", true))
                .executes(TpaCommand::executeTpaccept)
        );

        dispatcher.register(
            class_2170.method_9247("tpdeny")
                .requires(source -> PermissionUtil.has(source, "serverutils.command.tpdeny", true))
                .executes(TpaCommand::executeTpdeny)
        );
    }

    private static int executeTpa(CommandContext<class_2168> ctx) {
        class_3222 sender = ctx.getSource().method_44023();
        // A source that is not a player yields null here, and the command ends without doing
        // anything.
        if (sender == null) return 0;

        try {
            // Any exception in this block, not only a failed argument lookup, ends in the same
            // "Player not found!" message.
            class_3222 target = class_2186.method_9315(ctx, "player");

            if (sender.equals(target)) {
                sender.method_64398(class_2561.method_43470("§cYou cannot teleport to yourself!"));
                return 0;
            }

            // The config value is in seconds and is turned into milliseconds, so a 60 second
            // setting passes 60000 to the manager.
            long timeoutMs = ServerUtils.getConfig().get().tpaTimeoutSeconds * 1000L;
            // The request is stored under sender and target UUIDs; /tpaccept and /tpdeny later
            // find it through the target's UUID.
            ServerUtils.getPlayerDataManager().addTpaRequest(sender.method_5667(), target.method_5667(), timeoutMs);

            sender.method_64398(class_2561.method_43470("§aTeleport request sent to " + target.method_5477().getString()));
            target.method_64398(class_2561.method_43470("§e" + sender.method_5477().getString() + " wants to teleport to you! Type §a/tpaccept §eor §c/tpdeny"));

            return 1;
        } catch (Exception e) {
            sender.method_64398(class_2561.method_43470("§cPlayer not found!"));
            return 0;
        }
    }

    private static int executeTpaccept(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;

    PlayerDataManager manager = ServerUtils.getPlayerDataManager();
    PlayerDataManager.TpaRequest request = manager.getTpaRequest(player.method_5667());

        if (request == null) {
            player.method_64398(class_2561.method_43470("§cYou have no pending teleport requests!"));
            return 0;
        }

        // The requester is resolved by UUID among the server's online players, and null means they
        // are no longer online.
        class_3222 requester = ctx.getSource().method_9211().method_3760().method_14602(request.requester);

        if (requester == null) {
            player.method_64398(class_2561.method_43470("§cThe player is no longer online!"));
            // The stale request is dropped so a repeated /tpaccept gives the "no pending requests"
            // message instead of hitting the same offline requester.
            manager.removeTpaRequest(player.method_5667());
            return 0;
        }

    // Save last location for /back (requester)
    manager.setLastLocation(requester.method_5667(), requester.method_73189(), requester.method_51469().method_27983().method_29177().toString());

        // Teleport the requester to the accepting player
        class_3218 targetWorld = ctx.getSource().method_9225();
    // The destination world comes from the command source, and the coordinates from the accepting
    // player, while the requester keeps their own facing.
    requester.method_48105(targetWorld, player.method_23317(), player.method_23318(), player.method_23321(), Collections.emptySet(), requester.method_36454(), requester.method_36455(), false);

        requester.method_51469().method_43128(null, requester.method_23317(), requester.method_23318(), requester.method_23321(), class_3417.field_14879, class_3419.field_15248, 1.0f, 1.0f);

        player.method_64398(class_2561.method_43470("§aTeleport request accepted."));
        requester.method_64398(class_2561.method_43470("§aTeleporting to " + player.method_5477().getString() + "."));

        // The request is removed only after the teleport has run, so each accepted request is used
        // once.
        manager.removeTpaRequest(player.method_5667());
        return 1;
    }

    private static int executeTpdeny(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;

    PlayerDataManager manager = ServerUtils.getPlayerDataManager();
    PlayerDataManager.TpaRequest request = manager.getTpaRequest(player.method_5667());

        if (request == null) {
            player.method_64398(class_2561.method_43470("§cYou have no pending teleport requests!"));
            return 0;
        }

        class_3222 requester = ctx.getSource().method_9211().method_3760().method_14602(request.requester);
        // The denial message reaches the requester only when online, but the request is removed
        // either way.
        if (requester != null) {
            requester.method_64398(class_2561.method_43470("§c" + player.method_5477().getString() + " denied your teleport request."));
        }

        player.method_64398(class_2561.method_43470("§eTeleport request denied."));
        manager.removeTpaRequest(player.method_5667());

        return 1;
    }
}

/*
 * Registers two command trees whose nodes all require a level-2 permission check: /photography,
 * which writes media fields onto the held item, shows or stops titles and asks clients to reload,
 * and /video, which plays or stops cutscenes. register() only subscribes to Fabric's
 * CommandRegistrationCallback, so the trees are rebuilt each time that event fires. The many
 * /video option orders are built by createSkipBranch, attachCinematicOptions and
 * attachPlayTerminal, and every branch ends in executePlayFromTree, then executePlay, then
 * playCutscene. Each network action first checks ServerPlayNetworking.canSend per player. Handlers
 * return 0 on failure and otherwise 1 or the number of players reached.
 */
package com.talnemex.photography;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.talnemex.photography.network.ItemTextureInfoPayload;
import com.talnemex.photography.network.PlayVideoPayload;
import com.talnemex.photography.network.ReloadPhotographyPayload;
import com.talnemex.photography.network.ShowTitlePayload;
import com.talnemex.photography.network.StopTitlePayload;
import com.talnemex.photography.network.StopVideoPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2300;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Static-only holder for the command registration and its handlers; the private constructor below
 * keeps it from being instantiated.
 */
public final class PhotographyCommands {
    private PhotographyCommands() {
    }

    public static void register() {
        // Only the dispatcher is used; the registry access and environment parameters are ignored,
        // so both trees are registered in every environment the event reports.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The requirement is set on the root literal, so a source that fails the level-2 check
            // cannot reach any child of /photography either.
            LiteralArgumentBuilder<class_2168> root = class_2170
                    .method_9247("photography")
                    .requires(source -> source.method_9259(2));

            // The three media subcommands share one builder and differ only in the literal and the
            // media type. The type decides which rules PhotographyData.validateSource applies to
            // the given source.
            root.then(createMediaCommand("image", PhotographyMediaType.IMAGE));
            root.then(createMediaCommand("audio", PhotographyMediaType.AUDIO));
            root.then(createMediaCommand("video", PhotographyMediaType.VIDEO));

            root.then(createTitleCommand());

            // Without an argument, null tells reloadPhotography to choose its default targets.
            // With jogador_reload, the players resolved from the target argument are used as
            // given.
            root.then(
                    class_2170.method_9247("reload")
                            .executes(context -> reloadPhotography(context.getSource(), null))
                            .then(
                                    class_2170.method_9244("jogador_reload", class_2186.method_9308())
                                            .executes(context -> reloadPhotography(
                                                    context.getSource(),
                                                    class_2186.method_9312(context, "jogador_reload")
                                            ))
                            )
            );

            // Each edit subcommand changes one field of an item that getPhotographyItem has
            // already accepted as a Photography item. It then calls sync so the change reaches the
            // client, and echoes the new value. It returns 1 on success and 0 when the item check
            // or validation fails.
            root.then(
                    class_2170.method_9247("edit")
                            .then(
                                    class_2170.method_9247("name")
                                            .then(
                                                    class_2170.method_9244("nome", StringArgumentType.string())
                                                            .executes(context -> {
                                                                // A null stack means getPhotographyItem has already
                                                                // reported the reason, so this branch only returns 0
                                                                // without a second message.
                                                                class_1799 stack = getPhotographyItem(context.getSource());
                                                                if (stack == null) {
                                                                    return 0;
                                                                }

                                                                String customName = StringArgumentType.getString(context, "nome");
                                                                PhotographyData.setName(stack, customName);
                                                                sync(context.getSource());

                                                                context.getSource().method_9226(
                                                                        () -> class_2561.method_43470("Nome alterado para: " + customName),
                                                                        false
                                                                );

                                                                return 1;
                                                            })
                                            )
                            )
                            .then(
                                    class_2170.method_9247("source")
                                            .then(
                                                    class_2170.method_9244("source", StringArgumentType.string())
                                                            .executes(context -> {
                                                                class_1799 stack = getPhotographyItem(context.getSource());
                                                                if (stack == null) {
                                                                    return 0;
                                                                }

                                                                // The source is checked against the type already
                                                                // stored on the item, not against a type given on
                                                                // the command line. An item made with /photography
                                                                // video is therefore validated with the VIDEO rules.
                                                                String mediaSource = StringArgumentType.getString(context, "source");
                                                                PhotographyMediaType type = PhotographyData.getType(stack);
                                                                String error = PhotographyData.validateSource(type, mediaSource);

                                                                if (error != null) {
                                                                    context.getSource().method_9213(class_2561.method_43470(error));
                                                                    return 0;
                                                                }

                                                                // The source is written only after validation
                                                                // passes, so a rejected source leaves the item
                                                                // exactly as it was.
                                                                PhotographyData.setSource(stack, mediaSource);
                                                                sync(context.getSource());

                                                                context.getSource().method_9226(
                                                                        () -> class_2561.method_43470("Source atualizada: " + mediaSource),
                                                                        false
                                                                );

                                                                return 1;
                                                            })
                                            )
                            )
                            .then(
                                    class_2170.method_9247("ocultar")
                                            .then(
                                                    class_2170.method_9244("tooltip", BoolArgumentType.bool())
                                                            .executes(context -> {
                                                                class_1799 stack = getPhotographyItem(context.getSource());
                                                                if (stack == null) {
                                                                    return 0;
                                                                }

                                                                // BoolArgumentType accepts only true or false; true
                                                                // hides the tooltip, and the echo shows "oculta" or
                                                                // "visível" to match.
                                                                boolean hidden = BoolArgumentType.getBool(context, "tooltip");
                                                                PhotographyData.setHideTooltip(stack, hidden);
                                                                sync(context.getSource());

                                                                context.getSource().method_9226(
                                                                        () -> class_2561.method_43470("Tooltip: " + (hidden ? "oculta" : "visível")),
                                                                        false
                                                                );

                                                                return 1;
                                                            })
                                            )
                            )
            );

            // The texture subcommands use getHeldItem rather than getPhotographyItem. They
            // therefore work on any non-empty held stack, whether or not it carries Photography
            // media data.
            root.then(
                    class_2170.method_9247("texture")
                            .then(
                                    class_2170.method_9247("item")
                                            .then(
                                                    class_2170.method_9244("texture_source", StringArgumentType.string())
                                                            .executes(context -> {
                                                                class_1799 stack = getHeldItem(context.getSource());
                                                                if (stack == null) {
                                                                    return 0;
                                                                }

                                                                String textureSource = StringArgumentType.getString(context, "texture_source");
                                                                // validateItemTextureSource returns an error text or
                                                                // null, and only null lets the texture be stored.
                                                                String error = PhotographyData.validateItemTextureSource(textureSource);

                                                                if (error != null) {
                                                                    context.getSource().method_9213(class_2561.method_43470(error));
                                                                    return 0;
                                                                }

                                                                PhotographyData.setItemTextureSource(stack, textureSource);
                                                                sync(context.getSource());

                                                                context.getSource().method_9226(
                                                                        () -> class_2561.method_43470("Photography texture aplicada: " + textureSource),
                                                                        false
                                                                );

                                                                return 1;
                                                            })
                                            )
                            )
                            .then(
                                    class_2170.method_9247("remove")
                                            .executes(context -> {
                                                class_1799 stack = getHeldItem(context.getSource());
                                                if (stack == null) {
                                                    return 0;
                                                }

                                                // Removing a texture from an item that has none
                                                // counts as a failure (result 0) with an
                                                // explanation, rather than as a silent success.
                                                if (!PhotographyData.hasCustomItemTexture(stack)) {
                                                    context.getSource().method_9213(
                                                            class_2561.method_43470("Este item não tem uma textura Photography personalizada.")
                                                    );
                                                    return 0;
                                                }

                                                PhotographyData.clearItemTexture(stack);
                                                sync(context.getSource());

                                                context.getSource().method_9226(
                                                        () -> class_2561.method_43470("Photography texture removida; o item voltou ao visual vanilla."),
                                                        false
                                                );

                                                return 1;
                                            })
                            )
                            .then(
                                    class_2170.method_9247("info")
                                            .executes(context -> {
                                                class_1799 stack = getHeldItem(context.getSource());
                                                if (stack == null) {
                                                    return 0;
                                                }

                                                // A blank texture source is treated as the default
                                                // look. It is answered with two chat lines and
                                                // result 1, without any network traffic.
                                                String textureSource = PhotographyData.getItemTextureSource(stack);

                                                if (textureSource.isBlank()) {
                                                    context.getSource().method_9226(
                                                            () -> class_2561.method_43470("Photography Item Texture"),
                                                            false
                                                    );
                                                    context.getSource().method_9226(
                                                            () -> class_2561.method_43470("Texture: vanilla/default"),
                                                            false
                                                    );
                                                    return 1;
                                                }

                                                // getHeldItem has already obtained a player from
                                                // this same source, so this lookup is not wrapped in
                                                // a try like the others.
                                                class_3222 player = context.getSource().method_9207();

                                                // Clients that can receive ItemTextureInfoPayload
                                                // get the raw source and display it themselves.
                                                // Other clients get the same information as two
                                                // plain chat lines, and the result is 1 in both
                                                // cases.
                                                if (ServerPlayNetworking.canSend(player, ItemTextureInfoPayload.ID)) {
                                                    ServerPlayNetworking.send(
                                                            player,
                                                            new ItemTextureInfoPayload(textureSource)
                                                    );
                                                } else {
                                                    context.getSource().method_9226(
                                                            () -> class_2561.method_43470("Photography Item Texture"),
                                                            false
                                                    );
                                                    context.getSource().method_9226(
                                                            () -> class_2561.method_43470("Source: " + textureSource),
                                                            false
                                                    );
                                                }

                                                return 1;
                                            })
                            )
            );

            // Prints the stored name, type, source and tooltip flag of the held Photography item.
            // The Item Texture line is added only when hasCustomItemTexture is true.
            root.then(
                    class_2170.method_9247("info")
                            .executes(context -> {
                                class_1799 stack = getPhotographyItem(context.getSource());
                                if (stack == null) {
                                    return 0;
                                }

                                // All values are read before the feedback calls because the
                                // message lambdas capture them; Java only allows effectively final
                                // locals in lambdas.
                                PhotographyMediaType type = PhotographyData.getType(stack);
                                String source = PhotographyData.getSource(stack);
                                boolean hidden = PhotographyData.isTooltipHidden(stack);

                                context.getSource().method_9226(
                                        () -> class_2561.method_43470("Photography Info"),
                                        false
                                );

                                context.getSource().method_9226(
                                        () -> class_2561.method_43470("Nome: ").method_10852(stack.method_7964()),
                                        false
                                );

                                context.getSource().method_9226(
                                        () -> class_2561.method_43470("Tipo: " + type.id().toUpperCase()),
                                        false
                                );

                                context.getSource().method_9226(
                                        () -> class_2561.method_43470("Source: " + source),
                                        false
                                );

                                context.getSource().method_9226(
                                        () -> class_2561.method_43470("Tooltip: " + (hidden ? "oculta" : "visível")),
                                        false
                                );

                                if (PhotographyData.hasCustomItemTexture(stack)) {
                                    context.getSource().method_9226(
                                            () -> class_2561.method_43470("Item Texture: " + PhotographyData.getItemTextureSource(stack)),
                                            false
                                    );
                                }

                                return 1;
                            })
            );

            // This is the legacy form "<nome_legacy> item <url_legacy> ocultar <bool>", hung
            // directly under the root and always applied as IMAGE. Brigadier prefers a matching
            // literal child, so an unquoted first word such as image, reload or info goes to that
            // literal instead of this argument.
            root.then(
                    class_2170.method_9244("nome_legacy", StringArgumentType.string())
                            .then(
                                    class_2170.method_9247("item")
                                            .then(
                                                    class_2170.method_9244("url_legacy", StringArgumentType.string())
                                                            .then(
                                                                    class_2170.method_9247("ocultar")
                                                                            .then(
                                                                                    class_2170.method_9244("tooltip_legacy", BoolArgumentType.bool())
                                                                                            .executes(context -> {
                                                                                                String customName = StringArgumentType.getString(context, "nome_legacy");
                                                                                                String url = StringArgumentType.getString(context, "url_legacy");
                                                                                                boolean hidden = BoolArgumentType.getBool(context, "tooltip_legacy");

                                                                                                return applyToHeldItem(
                                                                                                        context.getSource(),
                                                                                                        PhotographyMediaType.IMAGE,
                                                                                                        customName,
                                                                                                        url,
                                                                                                        hidden
                                                                                                );
                                                                                            })
                                                                            )
                                                            )
                                            )
                            )
            );

            // Children are copied into the root when then() is called, so every branch above is
            // already part of the tree when it is registered here.
            dispatcher.register(root);

            // /video is a separate root with its own level-2 requirement, so it is not reached
            // through /photography.
            LiteralArgumentBuilder<class_2168> videoRoot = class_2170
                    .method_9247("video")
                    .requires(source -> source.method_9259(2));

            // The file argument is shared by two variants. "skip" right after it targets the
            // executing player. A target argument before "skip" sends to explicit players, which
            // command blocks and console need.
            RequiredArgumentBuilder<class_2168, String> playFile = class_2170
                    .method_9244("ficheiro", StringArgumentType.string());

            // false makes executePlay resolve the executing player instead of reading the jogador
            // argument, which does not exist on this path.
            playFile.then(createSkipBranch(false));
            playFile.then(
                    class_2170.method_9244("jogador", class_2186.method_9308())
                            .then(createSkipBranch(true))
            );

            videoRoot.then(class_2170.method_9247("play").then(playFile));

            // Without an argument, stop targets the executing player. A source with no player
            // makes the lookup throw, gets the hint to name a target, and returns 0.
            videoRoot.then(
                    class_2170.method_9247("stop")
                            .executes(context -> {
                                class_3222 player;
                                try {
                                    player = context.getSource().method_9207();
                                } catch (Exception ignored) {
                                    context.getSource().method_9213(
                                            class_2561.method_43470("Num command block/console usa /video stop <jogador>.")
                                    );
                                    return 0;
                                }

                                return stopCutscene(context.getSource(), List.of(player));
                            })
                            .then(
                                    class_2170.method_9244("jogador", class_2186.method_9308())
                                            .executes(context -> {
                                                // The target argument resolves the collection, which
                                                // is passed on unchanged. stopCutscene then counts
                                                // which of those players can receive the stop.
                                                Collection<class_3222> targets =
                                                        class_2186.method_9312(context, "jogador");

                                                return stopCutscene(context.getSource(), targets);
                                            })
                            )
            );

            dispatcher.register(videoRoot);
        });
    }

    /**
     * Builds "skip <permitido>" followed by nothing, by "volume <0-100> [speed <0.25-4>]", or by
     * "speed <0.25-4> [volume <0-100>]". Each of these stopping points also gets the fade,
     * subtitle and callback options. Every attach call is told exactly which volume and speed
     * argument names exist on its path, so later reads never ask for an argument that was not
     * parsed.
     */
    private static LiteralArgumentBuilder<class_2168> createSkipBranch(boolean explicitTargets) {
        LiteralArgumentBuilder<class_2168> skip = class_2170.method_9247("skip");

        RequiredArgumentBuilder<class_2168, Boolean> allowed =
                class_2170.method_9244("permitido", BoolArgumentType.bool());

        // At the permitido node neither volume nor speed lies on the path. Passing null for both
        // makes executePlayFromTree use 80% volume and speed 1.0.
        attachCinematicOptions(allowed, explicitTargets, null, null);

        LiteralArgumentBuilder<class_2168> volume = class_2170.method_9247("volume");

        RequiredArgumentBuilder<class_2168, Integer> volumePercent =
                class_2170.method_9244("volume_percent", IntegerArgumentType.integer(0, 100));

        // For example, "/video play intro.mp4 skip true volume 50" ends here. The volume is read
        // from volume_percent as 50, and the speed stays at the default 1.0.
        attachCinematicOptions(volumePercent, explicitTargets, "volume_percent", null);

        LiteralArgumentBuilder<class_2168> speedAfterVolume = class_2170.method_9247("speed");

        RequiredArgumentBuilder<class_2168, Float> speedAfterVolumeRate =
                class_2170.method_9244("speed_rate_after_volume", FloatArgumentType.floatArg(0.25f, 4.0f));

        // Both values exist on this path. For example, "... skip true volume 50 speed 1.5" reads
        // 50 from volume_percent and 1.5 from speed_rate_after_volume.
        attachCinematicOptions(
                speedAfterVolumeRate,
                explicitTargets,
                "volume_percent",
                "speed_rate_after_volume"
        );

        // The links are made bottom-up and only after each node's options are attached.
        // Brigadier's then() builds the child node at the moment it is called, so anything added
        // to a child afterwards would not appear in the tree.
        speedAfterVolume.then(speedAfterVolumeRate);
        volumePercent.then(speedAfterVolume);
        volume.then(volumePercent);
        allowed.then(volume);

        // This is the mirror order, speed first and then optionally volume. It uses its own
        // argument names, which the attach calls below pass on so the right values are read.
        LiteralArgumentBuilder<class_2168> speed = class_2170.method_9247("speed");

        RequiredArgumentBuilder<class_2168, Float> speedRate =
                class_2170.method_9244("speed_rate", FloatArgumentType.floatArg(0.25f, 4.0f));

        attachCinematicOptions(speedRate, explicitTargets, null, "speed_rate");

        LiteralArgumentBuilder<class_2168> volumeAfterSpeed = class_2170.method_9247("volume");

        RequiredArgumentBuilder<class_2168, Integer> volumeAfterSpeedPercent =
                class_2170.method_9244("volume_percent_after_speed", IntegerArgumentType.integer(0, 100));

        // Here the speed name is speed_rate and the volume name is volume_percent_after_speed. For
        // example, "... speed 2 volume 30" plays at 2.0x and 30%.
        attachCinematicOptions(
                volumeAfterSpeedPercent,
                explicitTargets,
                "volume_percent_after_speed",
                "speed_rate"
        );

        volumeAfterSpeed.then(volumeAfterSpeedPercent);
        speedRate.then(volumeAfterSpeed);
        speed.then(speedRate);
        allowed.then(speed);

        skip.then(allowed);

        return skip;
    }

    private static void attachCinematicOptions(
            ArgumentBuilder<class_2168, ?> node,
            boolean explicitTargets,
            String volumeArg,
            String speedArg
    ) {
        // The node itself becomes runnable with no fades and no subtitles. executePlayFromTree
        // turns the null fade names into 0 seconds.
        attachPlayTerminal(node, explicitTargets, volumeArg, speedArg, null, null, false);

        LiteralArgumentBuilder<class_2168> fadeIn = class_2170.method_9247("fadein");

        RequiredArgumentBuilder<class_2168, Float> fadeInSeconds =
                class_2170.method_9244("segundos_fadein", FloatArgumentType.floatArg(0.0f, 60.0f));

        // A terminal after "fadein <s>" knows only the fade-in name, so fade-out stays 0.
        attachPlayTerminal(
                fadeInSeconds,
                explicitTargets,
                volumeArg,
                speedArg,
                "segundos_fadein",
                null,
                false
        );

        LiteralArgumentBuilder<class_2168> fadeOutAfterIn = class_2170.method_9247("fadeout");

        RequiredArgumentBuilder<class_2168, Float> fadeOutAfterInSeconds =
                class_2170.method_9244("segundos_fadeout", FloatArgumentType.floatArg(0.0f, 60.0f));

        // After "fadein <a> fadeout <b>" both names are present. For example, 1.5 and 2 become
        // 1500 and 2000 ms in executePlay.
        attachPlayTerminal(
                fadeOutAfterInSeconds,
                explicitTargets,
                volumeArg,
                speedArg,
                "segundos_fadein",
                "segundos_fadeout",
                false
        );

        fadeOutAfterIn.then(fadeOutAfterInSeconds);
        fadeInSeconds.then(fadeOutAfterIn);
        fadeIn.then(fadeInSeconds);
        // The fade-in chain is linked bottom-up for the same reason as in createSkipBranch: then()
        // builds the child immediately.
        node.then(fadeIn);

        LiteralArgumentBuilder<class_2168> fadeOut = class_2170.method_9247("fadeout");

        RequiredArgumentBuilder<class_2168, Float> fadeOutSeconds =
                class_2170.method_9244("segundos_fadeout_only", FloatArgumentType.floatArg(0.0f, 60.0f));

        // A fade-out given without a fade-in uses its own name, segundos_fadeout_only. Fade-in
        // stays 0.
        attachPlayTerminal(
                fadeOutSeconds,
                explicitTargets,
                volumeArg,
                speedArg,
                null,
                "segundos_fadeout_only",
                false
        );

        fadeOut.then(fadeOutSeconds);
        node.then(fadeOut);

        LiteralArgumentBuilder<class_2168> subtitles = class_2170.method_9247("subtitles");

        RequiredArgumentBuilder<class_2168, String> subtitleFile =
                class_2170.method_9244("ficheiro_legendas", StringArgumentType.string());

        // hasSubtitles true makes executePlayFromTree read ficheiro_legendas. That is the one
        // fixed name shared by every subtitle path, so it must not be renamed here alone.
        attachPlayTerminal(subtitleFile, explicitTargets, volumeArg, speedArg, null, null, true);

        LiteralArgumentBuilder<class_2168> subFadeIn = class_2170.method_9247("fadein");

        RequiredArgumentBuilder<class_2168, Float> subFadeInSeconds =
                class_2170.method_9244("segundos_fadein_sub", FloatArgumentType.floatArg(0.0f, 60.0f));

        // The subtitle variants use fade names with the _sub suffix. The terminal reads exactly
        // those, while the names without the suffix belong to the paths without subtitles.
        attachPlayTerminal(
                subFadeInSeconds,
                explicitTargets,
                volumeArg,
                speedArg,
                "segundos_fadein_sub",
                null,
                true
        );

        LiteralArgumentBuilder<class_2168> subFadeOutAfterIn = class_2170.method_9247("fadeout");

        RequiredArgumentBuilder<class_2168, Float> subFadeOutAfterInSeconds =
                class_2170.method_9244("segundos_fadeout_sub", FloatArgumentType.floatArg(0.0f, 60.0f));

        attachPlayTerminal(
                subFadeOutAfterInSeconds,
                explicitTargets,
                volumeArg,
                speedArg,
                "segundos_fadein_sub",
                "segundos_fadeout_sub",
                true
        );

        subFadeOutAfterIn.then(subFadeOutAfterInSeconds);
        subFadeInSeconds.then(subFadeOutAfterIn);
        subFadeIn.then(subFadeInSeconds);
        subtitleFile.then(subFadeIn);

        LiteralArgumentBuilder<class_2168> subFadeOut = class_2170.method_9247("fadeout");

        RequiredArgumentBuilder<class_2168, Float> subFadeOutSeconds =
                class_2170.method_9244("segundos_fadeout_sub_only", FloatArgumentType.floatArg(0.0f, 60.0f));

        // With subtitles plus a fade-out only, fade-in stays 0 and the fade-out is read from
        // segundos_fadeout_sub_only.
        attachPlayTerminal(
                subFadeOutSeconds,
                explicitTargets,
                volumeArg,
                speedArg,
                null,
                "segundos_fadeout_sub_only",
                true
        );

        subFadeOut.then(subFadeOutSeconds);
        subtitleFile.then(subFadeOut);

        subtitles.then(subtitleFile);
        node.then(subtitles);
    }

    /**
     * Makes node executable and adds "then <command...>" and "onskip <command> [then
     * <command...>]" below it. The then command uses greedyString, which swallows the rest of the
     * input, so it can only come last. The onskip command is a single word or a quoted string.
     * Missing callbacks are passed as empty strings.
     */
    private static void attachPlayTerminal(
            ArgumentBuilder<class_2168, ?> node,
            boolean explicitTargets,
            String volumeArg,
            String speedArg,
            String fadeInArg,
            String fadeOutArg,
            boolean hasSubtitles
    ) {
        // Running the bare node sends empty strings for both callbacks, which pass validation as
        // "none".
        node.executes(context -> executePlayFromTree(
                context,
                explicitTargets,
                volumeArg,
                speedArg,
                fadeInArg,
                fadeOutArg,
                hasSubtitles,
                "",
                ""
        ));

        node.then(
                class_2170.method_9247("then")
                        .then(
                                class_2170.method_9244("comando_then", StringArgumentType.greedyString())
                                        .executes(context -> executePlayFromTree(
                                                context,
                                                explicitTargets,
                                                volumeArg,
                                                speedArg,
                                                fadeInArg,
                                                fadeOutArg,
                                                hasSubtitles,
                                                "",
                                                StringArgumentType.getString(context, "comando_then")
                                        ))
                        )
        );

        RequiredArgumentBuilder<class_2168, String> onSkipArg =
                class_2170.method_9244("comando_onskip", StringArgumentType.string());

        // With onskip alone, the then command stays empty. executePlay later rejects a non-blank
        // onskip when skip is false.
        onSkipArg.executes(context -> executePlayFromTree(
                context,
                explicitTargets,
                volumeArg,
                speedArg,
                fadeInArg,
                fadeOutArg,
                hasSubtitles,
                StringArgumentType.getString(context, "comando_onskip"),
                ""
        ));

        onSkipArg.then(
                class_2170.method_9247("then")
                        .then(
                                class_2170.method_9244("comando_then_after_onskip", StringArgumentType.greedyString())
                                        .executes(context -> executePlayFromTree(
                                                context,
                                                explicitTargets,
                                                volumeArg,
                                                speedArg,
                                                fadeInArg,
                                                fadeOutArg,
                                                hasSubtitles,
                                                StringArgumentType.getString(context, "comando_onskip"),
                                                StringArgumentType.getString(context, "comando_then_after_onskip")
                                        ))
                        )
        );

        // The onskip literal is attached only after onSkipArg is fully configured, so its then
        // branch is included in the built node.
        node.then(class_2170.method_9247("onskip").then(onSkipArg));
    }

    /**
     * Turns the argument names chosen at build time into values: a null name means the default,
     * and any other name is read from the context. The defaults are volume 80, speed 1.0, fades 0
     * and no subtitles. Values stay in seconds here; executePlay converts the fades to
     * milliseconds.
     */
    private static int executePlayFromTree(
            CommandContext<class_2168> context,
            boolean explicitTargets,
            String volumeArg,
            String speedArg,
            String fadeInArg,
            String fadeOutArg,
            boolean hasSubtitles,
            String onSkipCommand,
            String thenCommand
    ) {
        int volumePercent = volumeArg == null
                ? 80
                : IntegerArgumentType.getInteger(context, volumeArg);

        float speed = speedArg == null
                ? 1.0f
                : FloatArgumentType.getFloat(context, speedArg);

        float fadeIn = fadeInArg == null
                ? 0.0f
                : FloatArgumentType.getFloat(context, fadeInArg);

        float fadeOut = fadeOutArg == null
                ? 0.0f
                : FloatArgumentType.getFloat(context, fadeOutArg);

        // hasSubtitles is true only on paths below "subtitles <ficheiro_legendas>", so this read
        // cannot meet a missing argument.
        String subtitleSource = hasSubtitles
                ? StringArgumentType.getString(context, "ficheiro_legendas")
                : "";

        return executePlay(
                context,
                explicitTargets,
                volumePercent,
                speed,
                fadeIn,
                fadeOut,
                subtitleSource,
                onSkipCommand,
                thenCommand
        );
    }

    /**
     * Reads the file and permitido arguments, which every path through createSkipBranch contains.
     * It then resolves the targets and checks, in this order, the subtitle path, the onskip and
     * then commands, and whether onskip is allowed. Only then does it hand off to playCutscene
     * with the fades in milliseconds. Each failure reports one message and returns 0.
     */
    private static int executePlay(
            CommandContext<class_2168> context,
            boolean explicitTargets,
            int volumePercent,
            float speed,
            float fadeInSeconds,
            float fadeOutSeconds,
            String subtitleSource,
            String onSkipCommand,
            String thenCommand
    ) {
        String file = StringArgumentType.getString(context, "ficheiro");
        boolean allowSkip = BoolArgumentType.getBool(context, "permitido");

        Collection<class_3222> targets;

        // explicitTargets is fixed at build time to match whether a jogador argument exists on the
        // path, so the two branches never read an argument that is missing.
        if (explicitTargets) {
            try {
                targets = class_2186.method_9312(context, "jogador");
            } catch (Exception ignored) {
                context.getSource().method_9213(class_2561.method_43470("Não foi possível resolver os jogadores alvo."));
                return 0;
            }
        } else {
            try {
                // The player lookup throws when the source has no player. Command blocks and
                // console land in the catch and are told to use the form with an explicit target.
                targets = List.of(context.getSource().method_9207());
            } catch (Exception ignored) {
                context.getSource().method_9213(
                        class_2561.method_43470("Num command block/console especifica o alvo: /video play <ficheiro> <jogador> skip <true|false>.")
                );
                return 0;
            }
        }

        String subtitleError = validateSubtitleArgument(subtitleSource);

        if (subtitleError != null) {
            context.getSource().method_9213(class_2561.method_43470(subtitleError));
            return 0;
        }

        String onSkipError = validateCallbackCommand("onskip", onSkipCommand);
        if (onSkipError != null) {
            context.getSource().method_9213(class_2561.method_43470(onSkipError));
            return 0;
        }

        String thenError = validateCallbackCommand("then", thenCommand);
        if (thenError != null) {
            context.getSource().method_9213(class_2561.method_43470(thenError));
            return 0;
        }

        // An onskip command only makes sense when skipping is allowed. For example, "skip false
        // ... onskip say x" is rejected here, while an empty onskip passes whatever skip is.
        if (!allowSkip && onSkipCommand != null && !onSkipCommand.isBlank()) {
            context.getSource().method_9213(class_2561.method_43470("onskip só faz sentido quando skip está true."));
            return 0;
        }

        return playCutscene(
                context.getSource(),
                file,
                targets,
                allowSkip,
                volumePercent,
                speed,
                secondsToMillis(fadeInSeconds),
                secondsToMillis(fadeOutSeconds),
                subtitleSource,
                onSkipCommand,
                thenCommand
        );
    }

    /**
     * Returns null to accept and an error text to reject. Null or blank means no subtitles and is
     * accepted. Otherwise the text is trimmed and backslashes become slashes before the checks, so
     * "sub\intro.JSON" becomes "sub/intro.JSON" and passes. That normalized copy is used only for
     * checking; the caller keeps sending the value as given.
     */
    private static String validateSubtitleArgument(String subtitleSource) {
        if (subtitleSource == null || subtitleSource.isBlank()) {
            return null;
        }

        String clean = subtitleSource.trim().replace('\\', '/');

        // The extension check ignores case through Locale.ROOT, so ".JSON" and ".Json" both end in
        // ".json" after lowercasing.
        if (!clean.toLowerCase(Locale.ROOT).endsWith(".json")) {
            return "O ficheiro de legendas tem de terminar em .json.";
        }

        // Rejects absolute paths, any "../" segment, the bare "..", and anything with a URL scheme
        // separator. The message directs users to a relative file under the subtitles folder.
        if (
                clean.startsWith("/") ||
                        clean.contains("../") ||
                        clean.equals("..") ||
                        clean.contains("://")
        ) {
            return "Usa um ficheiro relativo dentro de mods/photography/subtitles/.";
        }

        return null;
    }

    /**
     * Blank or null means no callback and is accepted. Otherwise the trimmed length may be at most
     * 8192 characters. The label only names the option in the error message.
     */
    private static String validateCallbackCommand(String label, String command) {
        if (command == null || command.isBlank()) {
            return null;
        }

        String clean = command.trim();

        if (clean.length() > 8192) {
            return "O comando depois de " + label + " é demasiado grande (máximo 8192 caracteres).";
        }

        return null;
    }

    /**
     * Rounds seconds to whole milliseconds and never returns less than 0. For example, 2.25 gives
     * 2250 and 0.5 gives 500. The largest float accepted in this file, 3600, gives 3600000, which
     * fits easily in an int.
     */
    private static int secondsToMillis(float seconds) {
        return Math.max(0, Math.round(seconds * 1000.0f));
    }

    /**
     * Builds "title stop [targets]" and "title <title_source> [title_targets] [timing chain]".
     * Without the timing chain the defaults are 0.5 s fades, 3 s duration and size 1.0. The timing
     * chain is attached both directly after the source and after the targets.
     */
    private static LiteralArgumentBuilder<class_2168> createTitleCommand() {
        LiteralArgumentBuilder<class_2168> title = class_2170.method_9247("title");

        title.then(
                class_2170.method_9247("stop")
                        .executes(context -> stopPhotographyTitle(context.getSource(), null))
                        .then(
                                class_2170.method_9244("title_stop_targets", class_2186.method_9308())
                                        .executes(context -> stopPhotographyTitle(
                                                context.getSource(),
                                                class_2186.method_9312(context, "title_stop_targets")
                                        ))
                        )
        );

        RequiredArgumentBuilder<class_2168, String> source =
                class_2170.method_9244("title_source", StringArgumentType.string());

        // customTiming false means executePhotographyTitle uses its default timings and does not
        // read any timing arguments.
        source.executes(context -> executePhotographyTitle(context, false, false));
        source.then(createTitleTimingBranch(false));

        RequiredArgumentBuilder<class_2168, class_2300> targets =
                class_2170.method_9244("title_targets", class_2186.method_9308());

        targets.executes(context -> executePhotographyTitle(context, true, false));
        targets.then(createTitleTimingBranch(true));
        // The targets node is linked to source only after its own executes and timing branch are
        // set, because then() builds the child immediately.
        source.then(targets);

        title.then(source);

        return title;
    }

    /**
     * The chain is strictly ordered: "fadein <s> fadeout <s> duration <s> size <x>", optionally
     * followed by "subtitle <src> fadein <s> fadeout <s> duration <s> size <x>". Only the two size
     * values are executable, so a partial chain is a syntax error. The nodes are linked bottom-up
     * and the head literal is returned.
     */
    private static LiteralArgumentBuilder<class_2168> createTitleTimingBranch(boolean explicitTargets) {
        LiteralArgumentBuilder<class_2168> fadeIn = class_2170.method_9247("fadein");

        RequiredArgumentBuilder<class_2168, Float> fadeInValue =
                class_2170.method_9244("title_fadein", FloatArgumentType.floatArg(0.0f, 60.0f));

        LiteralArgumentBuilder<class_2168> fadeOut = class_2170.method_9247("fadeout");

        RequiredArgumentBuilder<class_2168, Float> fadeOutValue =
                class_2170.method_9244("title_fadeout", FloatArgumentType.floatArg(0.0f, 60.0f));

        LiteralArgumentBuilder<class_2168> duration = class_2170.method_9247("duration");

        RequiredArgumentBuilder<class_2168, Float> durationValue =
                class_2170.method_9244("title_duration", FloatArgumentType.floatArg(0.05f, 3600.0f));

        LiteralArgumentBuilder<class_2168> size = class_2170.method_9247("size");

        RequiredArgumentBuilder<class_2168, Float> sizeValue =
                class_2170.method_9244("title_size", FloatArgumentType.floatArg(0.1f, 10.0f));

        // Reaching the title size means all four title timing arguments were parsed, so
        // customTiming true is safe to read from.
        sizeValue.executes(context -> executePhotographyTitle(context, explicitTargets, true));

        LiteralArgumentBuilder<class_2168> subtitle = class_2170.method_9247("subtitle");

        RequiredArgumentBuilder<class_2168, String> subtitleSource =
                class_2170.method_9244("subtitle_title_source", StringArgumentType.string());

        LiteralArgumentBuilder<class_2168> subFadeIn = class_2170.method_9247("fadein");

        RequiredArgumentBuilder<class_2168, Float> subFadeInValue =
                class_2170.method_9244("subtitle_title_fadein", FloatArgumentType.floatArg(0.0f, 60.0f));

        LiteralArgumentBuilder<class_2168> subFadeOut = class_2170.method_9247("fadeout");

        RequiredArgumentBuilder<class_2168, Float> subFadeOutValue =
                class_2170.method_9244("subtitle_title_fadeout", FloatArgumentType.floatArg(0.0f, 60.0f));

        LiteralArgumentBuilder<class_2168> subDuration = class_2170.method_9247("duration");

        RequiredArgumentBuilder<class_2168, Float> subDurationValue =
                class_2170.method_9244("subtitle_title_duration", FloatArgumentType.floatArg(0.05f, 3600.0f));

        LiteralArgumentBuilder<class_2168> subSize = class_2170.method_9247("size");

        RequiredArgumentBuilder<class_2168, Float> subSizeValue =
                class_2170.method_9244("subtitle_title_size", FloatArgumentType.floatArg(0.1f, 10.0f));

        // The subtitle path uses the same handler with the same flags. executePhotographyTitle
        // finds the subtitle arguments by trying to read them.
        subSizeValue.executes(context -> executePhotographyTitle(context, explicitTargets, true));

        subSize.then(subSizeValue);
        subDurationValue.then(subSize);
        subDuration.then(subDurationValue);
        subFadeOutValue.then(subDuration);
        subFadeOut.then(subFadeOutValue);
        subFadeInValue.then(subFadeOut);
        subFadeIn.then(subFadeInValue);
        subtitleSource.then(subFadeIn);

        subtitle.then(subtitleSource);
        sizeValue.then(subtitle);
        size.then(sizeValue);
        durationValue.then(size);
        duration.then(durationValue);
        fadeOutValue.then(duration);
        fadeOut.then(fadeOutValue);
        fadeInValue.then(fadeOut);
        fadeIn.then(fadeInValue);

        return fadeIn;
    }

    /**
     * Checks the title text, resolves targets, and gathers title and optional subtitle timings. It
     * converts these into one ShowTitlePayload and sends it to every target whose client can
     * receive it. The result is the number of players reached, or 0 with an error when none can
     * receive it.
     */
    private static int executePhotographyTitle(
            CommandContext<class_2168> context,
            boolean explicitTargets,
            boolean customTiming
    ) {
        String titleSource = StringArgumentType.getString(context, "title_source");

        // isBlank also rejects a title made only of whitespace. The upper limit counts the
        // characters as given, so a 4097-character title fails.
        if (
                titleSource.isBlank() ||
                        titleSource.length() > 4096
        ) {
            context.getSource().method_9213(
                    class_2561.method_43470("O title tem de ter entre 1 e 4096 caracteres.")
            );
            return 0;
        }

        Collection<class_3222> targets;

        // The title_targets argument exists only when the path went through the targets node,
        // which the explicitTargets flag captured at build time.
        if (explicitTargets) {
            try {
                targets = class_2186.method_9312(context, "title_targets");
            } catch (Exception ignored) {
                context.getSource().method_9213(class_2561.method_43470("Não foi possível resolver os jogadores alvo."));
                return 0;
            }
        } else {
            try {
                targets = List.of(context.getSource().method_9207());
            } catch (Exception ignored) {
                context.getSource().method_9213(
                        class_2561.method_43470("Num command block/console especifica o alvo depois da source: /photography title <source> <jogadores> ...")
                );
                return 0;
            }
        }

        // customTiming is true only on paths ending at a size value, where all four title timing
        // arguments exist. Otherwise the fixed defaults apply.
        float titleFadeIn = customTiming
                ? FloatArgumentType.getFloat(context, "title_fadein")
                : 0.5f;

        float titleFadeOut = customTiming
                ? FloatArgumentType.getFloat(context, "title_fadeout")
                : 0.5f;

        float titleDuration = customTiming
                ? FloatArgumentType.getFloat(context, "title_duration")
                : 3.0f;

        float titleSize = customTiming
                ? FloatArgumentType.getFloat(context, "title_size")
                : 1.0f;

        String subtitleSource = "";
        float subtitleFadeIn = 0.5f;
        float subtitleFadeOut = 0.5f;
        float subtitleDuration = 3.0f;
        float subtitleSize = 1.0f;

        // Brigadier's getArgument throws IllegalArgumentException when a name was not parsed.
        // Without a subtitle branch the first read throws before anything is assigned. The five
        // arguments lie on one path, so either all of them are read or all defaults remain.
        try {
            subtitleSource = StringArgumentType.getString(context, "subtitle_title_source");
            subtitleFadeIn = FloatArgumentType.getFloat(context, "subtitle_title_fadein");
            subtitleFadeOut = FloatArgumentType.getFloat(context, "subtitle_title_fadeout");
            subtitleDuration = FloatArgumentType.getFloat(context, "subtitle_title_duration");
            subtitleSize = FloatArgumentType.getFloat(context, "subtitle_title_size");
        } catch (IllegalArgumentException ignored) {
            // Não é /photography title ... subtitle ..., por isso ficam os campos default.
        }

        // Times go out in milliseconds and sizes in thousandths. For example, a 3 s duration
        // becomes 3000 and a size of 1.5 becomes 1500. Sizes are not clamped here, because their
        // arguments are already limited to 0.1–10.
        ShowTitlePayload payload = new ShowTitlePayload(
                titleSource,
                secondsToMillis(titleFadeIn),
                secondsToMillis(titleFadeOut),
                secondsToMillis(titleDuration),
                Math.round(titleSize * 1000.0f),
                subtitleSource,
                secondsToMillis(subtitleFadeIn),
                secondsToMillis(subtitleFadeOut),
                secondsToMillis(subtitleDuration),
                Math.round(subtitleSize * 1000.0f)
        );

        // Players whose client cannot receive ShowTitlePayload are skipped silently. Only the
        // players actually sent to are counted and returned.
        int sent = 0;

        for (class_3222 player : targets) {
            if (!ServerPlayNetworking.canSend(player, ShowTitlePayload.ID)) {
                continue;
            }

            ServerPlayNetworking.send(player, payload);
            sent++;
        }

        if (sent == 0) {
            context.getSource().method_9213(
                    class_2561.method_43470("Nenhum jogador selecionado consegue receber Photography titles.")
            );
            return 0;
        }

        // The count and subtitle source are copied into effectively final locals so the feedback
        // lambda can capture them.
        int count = sent;
        String sub = subtitleSource;

        context.getSource().method_9226(
                () -> class_2561.method_43470(
                        "Photography title enviado para "
                                + count
                                + " jogador(es)"
                                + " | fadein: " + titleFadeIn + "s"
                                + " | duration: " + titleDuration + "s"
                                + " | fadeout: " + titleFadeOut + "s"
                                + " | size: " + titleSize
                                + (sub.isBlank() ? "" : " | subtitle: " + sub)
                ),
                false
        );

        return sent;
    }

    /**
     * Null targets means the executing player, and a source without one gets a hint and 0. The
     * stop payload goes only to clients that can receive it. The result is the number sent, and no
     * feedback line is written.
     */
    private static int stopPhotographyTitle(
            class_2168 source,
            Collection<class_3222> explicitTargets
    ) {
        Collection<class_3222> targets = explicitTargets;

        if (targets == null) {
            try {
                targets = List.of(source.method_9207());
            } catch (Exception ignored) {
                source.method_9213(
                        class_2561.method_43470("Num command block/console especifica um alvo: /photography title stop @a")
                );
                return 0;
            }
        }

        int sent = 0;

        for (class_3222 player : targets) {
            if (!ServerPlayNetworking.canSend(player, StopTitlePayload.ID)) {
                continue;
            }

            ServerPlayNetworking.send(player, StopTitlePayload.INSTANCE);
            sent++;
        }

        return sent;
    }

    /**
     * Builds "<literal> <nome> item <source> ocultar <tooltip>". All four arguments are required,
     * and the whole line is handed to applyToHeldItem with the fixed media type.
     */
    private static LiteralArgumentBuilder<class_2168> createMediaCommand(String literal, PhotographyMediaType type) {
        return class_2170
                .method_9247(literal)
                .then(
                        class_2170.method_9244("nome", StringArgumentType.string())
                                .then(
                                        class_2170.method_9247("item")
                                                .then(
                                                        class_2170.method_9244("source", StringArgumentType.string())
                                                                .then(
                                                                        class_2170.method_9247("ocultar")
                                                                                .then(
                                                                                        class_2170.method_9244("tooltip", BoolArgumentType.bool())
                                                                                                .executes(context -> {
                                                                                                    String customName = StringArgumentType.getString(context, "nome");
                                                                                                    String mediaSource = StringArgumentType.getString(context, "source");
                                                                                                    boolean hidden = BoolArgumentType.getBool(context, "tooltip");

                                                                                                    return applyToHeldItem(context.getSource(), type, customName, mediaSource, hidden);
                                                                                                })
                                                                                )
                                                                )
                                                )
                                )
                );
    }

    /**
     * Requires a player source and a non-empty held stack, which the error text calls the main
     * hand. It validates the source for the given type, then writes the name, type, source and
     * tooltip flag with PhotographyData.apply. It calls method_7623 on field_7512 exactly as sync
     * does, and confirms. It returns 1, or 0 after the first failed check.
     */
    private static int applyToHeldItem(
            class_2168 source,
            PhotographyMediaType type,
            String customName,
            String mediaSource,
            boolean hideTooltip
    ) {
        class_3222 player;

        try {
            player = source.method_9207();
        } catch (Exception ignored) {
            source.method_9213(class_2561.method_43470("Este comando tem de ser usado por um jogador."));
            return 0;
        }

        class_1799 stack = player.method_6047();

        if (stack.method_7960()) {
            source.method_9213(class_2561.method_43470("Tens de segurar um item na mão principal."));
            return 0;
        }

        // Validation runs before anything is written, so an invalid source leaves the held item
        // untouched.
        String error = PhotographyData.validateSource(type, mediaSource);

        if (error != null) {
            source.method_9213(class_2561.method_43470(error));
            return 0;
        }

        PhotographyData.apply(stack, type, customName, mediaSource, hideTooltip);

        player.field_7512.method_7623();

        source.method_9226(
                () -> class_2561.method_43470("Photography " + type.id() + " aplicado a ")
                        .method_10852(stack.method_7964())
                        .method_10852(class_2561.method_43470(" | tooltip: " + (hideTooltip ? "oculta" : "visível"))),
                false
        );

        return 1;
    }

    /**
     * Validates the file as a VIDEO source and splits the targets into supported and unsupported,
     * failing when none is supported. It replaces any earlier callbacks for the supported players,
     * registers new ones under a fresh id, and sends one shared PlayVideoPayload. It reports
     * settings and warnings and returns the number of players sent to.
     */
    private static int playCutscene(
            class_2168 source,
            String file,
            Collection<class_3222> targets,
            boolean allowSkip,
            int volumePercent,
            float speed,
            int fadeInMillis,
            int fadeOutMillis,
            String subtitleSource,
            String onSkipCommand,
            String thenCommand
    ) {
        String error = PhotographyData.validateSource(PhotographyMediaType.VIDEO, file);

        if (error != null) {
            source.method_9213(class_2561.method_43470(error));
            return 0;
        }

        // Unsupported players are only counted for the feedback line. They get no payload and are
        // not included in the callback registration.
        int unsupported = 0;
        ArrayList<class_3222> supportedTargets = new ArrayList<>();

        for (class_3222 player : targets) {
            if (!ServerPlayNetworking.canSend(player, PlayVideoPayload.ID)) {
                unsupported++;
                continue;
            }

            supportedTargets.add(player);
        }

        int sent = supportedTargets.size();

        if (sent == 0) {
            source.method_9213(
                    class_2561.method_43470("Nenhum jogador selecionado consegue receber cutscenes do Photography.")
            );
            return 0;
        }

        // This runs before register, so whatever it cancels for these players cannot include the
        // callback registered just below.
        CutsceneCallbackManager.cancelForPlayers(
                supportedTargets,
                "cutscene substituída por outro /video play"
        );

        // A random UUID string labels this registration. The same id travels in the payload, so
        // the client side can refer back to it.
        String callbackId = UUID.randomUUID().toString();
        // Callback commands are trimmed and null becomes the empty string. That way the
        // registration, the feedback and the blank checks all see the same text.
        String cleanThen = thenCommand == null ? "" : thenCommand.trim();
        String cleanOnSkip = onSkipCommand == null ? "" : onSkipCommand.trim();

        CutsceneCallbackManager.register(
                callbackId,
                source,
                cleanThen,
                cleanOnSkip,
                allowSkip,
                supportedTargets
        );

        // Speed goes out in thousandths, clamped to 250–4000. For example, 1.5 becomes 1500. The
        // argument is already limited to 0.25–4.0, so the clamp only matters if that range
        // changes.
        int speedPermille = Math.max(
                250,
                Math.min(4000, Math.round(speed * 1000.0f))
        );

        PlayVideoPayload payload = new PlayVideoPayload(
                file,
                allowSkip,
                fadeInMillis,
                fadeOutMillis,
                subtitleSource,
                callbackId,
                volumePercent,
                speedPermille
        );

        // The same payload instance goes to every supported player, so all of them receive
        // identical settings and the same callback id.
        for (class_3222 player : supportedTargets) {
            ServerPlayNetworking.send(player, payload);
        }

        int unsupportedCount = unsupported;
        // isValidUrl only picks the ONLINE or LOCAL label in the feedback. isLikelyLiveVideoUrl
        // drives the two extra notes below.
        boolean onlineSource = PhotographyData.isValidUrl(file);
        boolean likelyLive = PhotographyData.isLikelyLiveVideoUrl(file);

        source.method_9226(
                () -> class_2561.method_43470(
                        "Vídeo '"
                                + file
                                + "' iniciado para "
                                + sent
                                + " jogador(es)"
                                + " | skip: "
                                + allowSkip
                                + (onlineSource ? " | source: ONLINE" : " | source: LOCAL")
                                + " | volume: " + volumePercent + "%"
                                + " | speed: " + (speedPermille / 1000.0f) + "x"
                                + " | fadein: " + (fadeInMillis / 1000.0f) + "s"
                                + " | fadeout: " + (fadeOutMillis / 1000.0f) + "s"
                                + (subtitleSource.isBlank() ? "" : " | subtitles: " + subtitleSource)
                                + (cleanOnSkip.isBlank() ? "" : " | onskip: " + cleanOnSkip)
                                + (cleanThen.isBlank() ? "" : " | then: " + cleanThen)
                                + (unsupportedCount > 0 ? " | sem Photography: " + unsupportedCount : "")
                ),
                false
        );

        // For a source that looks live and cannot be skipped, the note points to /video stop as
        // the way to end it.
        if (likelyLive && !allowSkip) {
            source.method_9226(
                    () -> class_2561.method_43470("Photography: esta source parece ser uma LIVE. Com skip false, usa /video stop <jogador> para terminar a cutscene."),
                    false
            );
        }

        // The speed note appears only when a speed other than 1000 thousandths was sent for a
        // source that looks live.
        if (likelyLive && speedPermille != 1000) {
            source.method_9226(
                    () -> class_2561.method_43470("Photography: speed é ignorado em LIVE streams."),
                    false
            );
        }

        return sent;
    }

    /**
     * Calls PhotographyPaths.ensureDirectories before anything else, then sends the reload payload
     * to the targets. Null targets means the executing player. When the player lookup throws, the
     * collection reached through method_9211().method_3760().method_14571() is used instead of
     * failing. Feedback is always written, and the result is the number reached, which may be 0.
     */
    private static int reloadPhotography(
            class_2168 source,
            Collection<class_3222> explicitTargets
    ) {
        PhotographyPaths.ensureDirectories();

        Collection<class_3222> targets = explicitTargets;

        if (targets == null) {
            try {
                targets = List.of(source.method_9207());
            } catch (Exception ignored) {
                targets = source.method_9211().method_3760().method_14571();
            }
        }

        int sent = 0;
        int unsupported = 0;

        // Unsupported players are counted for the feedback but, unlike in playCutscene, a count of
        // 0 sent is not reported as an error.
        for (class_3222 player : targets) {
            if (!ServerPlayNetworking.canSend(player, ReloadPhotographyPayload.ID)) {
                unsupported++;
                continue;
            }

            ServerPlayNetworking.send(player, ReloadPhotographyPayload.INSTANCE);
            sent++;
        }

        int sentCount = sent;
        int unsupportedCount = unsupported;

        source.method_9226(
                () -> class_2561.method_43470(
                        "Photography reload enviado para "
                                + sentCount
                                + " jogador(es)"
                                + (unsupportedCount > 0 ? " | sem suporte: " + unsupportedCount : "")
                ),
                false
        );

        return sent;
    }

    /**
     * The cancellation covers every given target, including those whose client cannot receive the
     * stop payload. The payload itself goes only to players that can receive it. The result is 0
     * with an error when nobody could be sent to, otherwise the number sent.
     */
    private static int stopCutscene(
            class_2168 source,
            Collection<class_3222> targets
    ) {
        CutsceneCallbackManager.cancelForPlayers(
                targets,
                "cutscene parada por /video stop"
        );

        int sent = 0;
        int unsupported = 0;

        for (class_3222 player : targets) {
            if (!ServerPlayNetworking.canSend(player, StopVideoPayload.ID)) {
                unsupported++;
                continue;
            }

            ServerPlayNetworking.send(player, StopVideoPayload.INSTANCE);
            sent++;
        }

        // If no selected player can receive the stop, the command fails with 0, even though the
        // cancellation above has already run for them.
        if (sent == 0) {
            source.method_9213(
                    class_2561.method_43470("Nenhum jogador selecionado consegue receber o comando /video stop.")
            );
            return 0;
        }

        int sentCount = sent;
        int unsupportedCount = unsupported;

        source.method_9226(
                () -> class_2561.method_43470(
                        "Cutscene parada para "
                                + sentCount
                                + " jogador(es)"
                                + (unsupportedCount > 0 ? " | sem Photography: " + unsupportedCount : "")
                ),
                false
        );

        return sent;
    }

    /**
     * Returns the non-empty held stack, or null after reporting why. Callers only need to check
     * for null and return 0.
     */
    private static class_1799 getHeldItem(class_2168 source) {
        class_3222 player;

        try {
            player = source.method_9207();
        } catch (Exception ignored) {
            source.method_9213(class_2561.method_43470("Este comando tem de ser usado por um jogador."));
            return null;
        }

        class_1799 stack = player.method_6047();

        if (stack.method_7960()) {
            source.method_9213(class_2561.method_43470("Tens de segurar um item na mão principal."));
            return null;
        }

        return stack;
    }

    /**
     * Same checks as getHeldItem, plus PhotographyData.isPhotography. The edit and info commands
     * therefore never touch a plain item.
     */
    private static class_1799 getPhotographyItem(class_2168 source) {
        class_3222 player;

        try {
            player = source.method_9207();
        } catch (Exception ignored) {
            source.method_9213(class_2561.method_43470("Este comando tem de ser usado por um jogador."));
            return null;
        }

        class_1799 stack = player.method_6047();

        if (stack.method_7960()) {
            source.method_9213(class_2561.method_43470("Tens de segurar um item na mão principal."));
            return null;
        }

        if (!PhotographyData.isPhotography(stack)) {
            source.method_9213(class_2561.method_43470("O item na tua mão não é um item Photography."));
            return null;
        }

        return stack;
    }

    /**
     * Calls method_7623 on the player's field_7512, as applyToHeldItem does after writing a stack.
     * Any exception, such as a source with no player, is swallowed, so a failed sync never turns a
     * successful edit into a failure.
     */
    private static void sync(class_2168 source) {
        try {
            source.method_9207().field_7512.method_7623();
        } catch (Exception ignored) {
        }
    }
}

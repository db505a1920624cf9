/*
 * Sets up the mod's custom packets on both sides. Seven server-to-client payload types and three
 * client-to-server ones are registered with their codecs. The three client-to-server types also
 * get server receivers, which pass the sending player and the payload fields to the cutscene and
 * journal managers. A disconnect listener cancels the cutscene callbacks still waiting on the
 * player who left. registerPayloads belongs in startup, before any of these payloads is sent or
 * received.
 */
package com.talnemex.photography.network;

import com.talnemex.photography.CutsceneCallbackManager;
import com.talnemex.photography.journal.InvestigationJournalManager;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Registers every payload with its codec for its direction, and the server receivers for the
 * payloads the client sends.
 */
public final class PhotographyNetworking {
    /**
     * No instances are made; the class only holds the static registration step.
     */
    private PhotographyNetworking() {
    }

    public static void registerPayloads() {
        PayloadTypeRegistry.playS2C().register(PlayVideoPayload.ID, PlayVideoPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StopVideoPayload.ID, StopVideoPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShowTitlePayload.ID, ShowTitlePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StopTitlePayload.ID, StopTitlePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenJournalPayload.ID, OpenJournalPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ItemTextureInfoPayload.ID, ItemTextureInfoPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ReloadPhotographyPayload.ID, ReloadPhotographyPayload.CODEC);

        PayloadTypeRegistry.playC2S().register(CutsceneFinishedPayload.ID, CutsceneFinishedPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DeleteEvidencePayload.ID, DeleteEvidencePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestJournalPayload.ID, RequestJournalPayload.CODEC);

        // Each receiver takes the player from the connection context, not from the payload, so
        // every call acts for the player who sent the packet.
        ServerPlayNetworking.registerGlobalReceiver(CutsceneFinishedPayload.ID, (payload, context) ->
                CutsceneCallbackManager.finish(context.player(), payload.callbackId(), payload.success(), payload.skipped()));
        ServerPlayNetworking.registerGlobalReceiver(DeleteEvidencePayload.ID, (payload, context) ->
                InvestigationJournalManager.deleteEvidence(context.player(), payload.journalId(), payload.evidenceId()));
        ServerPlayNetworking.registerGlobalReceiver(RequestJournalPayload.ID, (payload, context) ->
                InvestigationJournalManager.openEquipped(context.player()));

        // A player who leaves can no longer finish a cutscene, so the callbacks waiting on them
        // are cancelled.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                CutsceneCallbackManager.cancelForPlayer(handler.field_14140.method_5667(), "jogador saiu do servidor"));
    }
}

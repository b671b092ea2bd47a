/*
 * Sets up the Forge SimpleChannel that carries every team-management message and registers
 * thirteen message types on it, each with its own encode, decode and handle methods. init must run
 * before any send helper, because CHANNEL stays null until then. The helpers route a message to
 * one player, to the server, or to every connected player, and broadcastSync wraps a team state in
 * a full-sync message.
 */
package com.example.teammanagement.network;

import com.example.teammanagement.network.msg.C2SChangeRole;
import com.example.teammanagement.network.msg.C2SIssueOrder;
import com.example.teammanagement.network.msg.C2SLookoutOrder;
import com.example.teammanagement.network.msg.C2SRenameTeam;
import com.example.teammanagement.network.msg.C2SRequestTeamState;
import com.example.teammanagement.network.msg.C2SReviveDowned;
import com.example.teammanagement.network.msg.S2CControllableTeams;
import com.example.teammanagement.network.msg.S2CDownedCoverPos;
import com.example.teammanagement.network.msg.S2COpenTeamScreen;
import com.example.teammanagement.network.msg.S2CReviveProgress;
import com.example.teammanagement.network.msg.S2CShowOrderHud;
import com.example.teammanagement.network.msg.S2CSyncTeamState;
import com.example.teammanagement.network.msg.S2CTeamDeltaState;
import com.example.teammanagement.team.TeamManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class NetworkHandler {
    /**
     * Both the supplied version and the two acceptance checks use exact string equality, so a peer
     * reporting any other value is refused; raise it whenever message ids or layouts change.
     */
    private static final String PROTOCOL = "6";
    /**
     * Null until init assigns it, so any send before that fails.
     */
    public static SimpleChannel CHANNEL;

    public static void init() {
        CHANNEL = NetworkRegistry.newSimpleChannel(
                ResourceLocation.fromNamespaceAndPath("teammanagement", "main"),
                () -> PROTOCOL,
                PROTOCOL::equals,
                PROTOCOL::equals
        );

        // Ids follow registration order from 0, so S2CSyncTeamState gets 0 and S2CDownedCoverPos
        // gets 12; both sides must register in the same order, and inserting a line shifts every
        // later id.
        int id = 0;
        CHANNEL.registerMessage(id++, S2CSyncTeamState.class, S2CSyncTeamState::encode, S2CSyncTeamState::decode, S2CSyncTeamState::handle);
        CHANNEL.registerMessage(id++, S2CTeamDeltaState.class, S2CTeamDeltaState::encode, S2CTeamDeltaState::decode, S2CTeamDeltaState::handle);
        CHANNEL.registerMessage(id++, C2SRequestTeamState.class, C2SRequestTeamState::encode, C2SRequestTeamState::decode, C2SRequestTeamState::handle);
        CHANNEL.registerMessage(id++, C2SChangeRole.class, C2SChangeRole::encode, C2SChangeRole::decode, C2SChangeRole::handle);

        CHANNEL.registerMessage(id++, S2COpenTeamScreen.class, S2COpenTeamScreen::encode, S2COpenTeamScreen::decode, S2COpenTeamScreen::handle);
        CHANNEL.registerMessage(id++, C2SRenameTeam.class, C2SRenameTeam::encode, C2SRenameTeam::decode, C2SRenameTeam::handle);
        CHANNEL.registerMessage(id++, C2SIssueOrder.class, C2SIssueOrder::encode, C2SIssueOrder::decode, C2SIssueOrder::handle);
        CHANNEL.registerMessage(id++, S2CShowOrderHud.class, S2CShowOrderHud::encode, S2CShowOrderHud::decode, S2CShowOrderHud::handle);
        CHANNEL.registerMessage(id++, C2SLookoutOrder.class, C2SLookoutOrder::encode, C2SLookoutOrder::decode, C2SLookoutOrder::handle);
        CHANNEL.registerMessage(id++, S2CControllableTeams.class, S2CControllableTeams::encode, S2CControllableTeams::decode, S2CControllableTeams::handle);
        CHANNEL.registerMessage(id++, C2SReviveDowned.class, C2SReviveDowned::encode, C2SReviveDowned::decode, C2SReviveDowned::handle);
        CHANNEL.registerMessage(id++, S2CReviveProgress.class, S2CReviveProgress::encode, S2CReviveProgress::decode, S2CReviveProgress::handle);
        CHANNEL.registerMessage(id++, S2CDownedCoverPos.class, S2CDownedCoverPos::encode, S2CDownedCoverPos::decode, S2CDownedCoverPos::handle);
    }

    /**
     * Targets only this player's connection; the lambda supplies the captured player to the
     * distributor.
     */
    public static void sendTo(ServerPlayer player, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    /**
     * Uses the client's connection, so it is for the C2S messages.
     */
    public static void sendToServer(Object msg) {
        CHANNEL.sendToServer(msg);
    }

    /**
     * With no running server, getCurrentServer returns null and the message is silently dropped
     * instead of sent.
     */
    public static void broadcastToAll(Object msg) {
        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        if (srv == null) return;
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }

    /**
     * Sends the whole state rather than an S2CTeamDeltaState, so every client replaces its copy.
     */
    public static void broadcastSync(TeamManager.TeamState state) {
        broadcastToAll(new S2CSyncTeamState(state));
    }
}

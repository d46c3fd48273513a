// Stand-in for Fabric API's ServerPlayNetworking: a packet sent to the player goes straight to the receiver
// that the client registered under that channel.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        class_310 client = class_310.method_1551();
        ClientPlayNetworking.PlayChannelHandler receiver = ClientPlayNetworking.receiver(channel);
        // Called at once here; Fabric sends a network packet.
        if (client == null || client.field_1724 != player || receiver == null) return;
        client.received.add(channel.getPath() + " " + buf);
        receiver.receive(client, null, buf, null);
    }
}

package net.telnolix.hud.mixin;

import java.util.List;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerList.class)
public abstract class ServerListMixin {

    @Shadow
    @Final
    private List<ServerData> serverList;

    @Shadow
    public abstract void save(); // public metoda diskoya kaydetmek için

    /**
     * Runs after load has filled serverList, so the search sees every saved entry.
     */
    @Inject(method = "load", at = @At("TAIL"))
    private void onLoadedServers(CallbackInfo ci) {
        boolean hasTelnolix = false;

        for (ServerData data : this.serverList) {
            // A match is found by the IP with or without port 25565, or by name alone; the break
            // means only the first match is rewritten.
            if (data.ip != null && (data.ip.equalsIgnoreCase("203.0.113.10:25565") || 
                                    data.ip.equalsIgnoreCase("203.0.113.10") || 
                                    data.name.equalsIgnoreCase("SampleServer"))) {
                hasTelnolix = true;
                
                // Fix its values if it exists but its IP or port changed
                data.name = "SampleServer";
                // A matched entry is rewritten in place and keeps its position in the list.
                data.ip = "203.0.113.10:25565";
                // Enforce resource pack status to ENABLED
                data.setResourcePackStatus(ServerData.ServerPackStatus.ENABLED);
                break;
            }
        }

        // Only when nothing matched is a new entry created, put at index 0 and saved.
        if (!hasTelnolix) {
            ServerData telnolixServer = new ServerData("SampleServer", "203.0.113.10:25565", ServerData.Type.OTHER);
            telnolixServer.setResourcePackStatus(ServerData.ServerPackStatus.ENABLED);
            // Ekledikten sonra listenin başına at
            this.serverList.add(0, telnolixServer);
            // Diske dosyayı kaydet ki multiplayer menüsünde anında görünsün
            this.save();
        }
    }
}

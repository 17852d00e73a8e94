// Stand-in for Minecraft's client singleton in this project: holds what the mod reaches (gui, font, sounds,
// resources, the task queue). The stand-in client drives it; nothing of the game runs here.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import java.util.UUID;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.tutorial.Tutorial;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import org.lwjgl.glfw.GLFW;

public class Minecraft implements Executor {
    private static Minecraft instance = new Minecraft();

    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    /** The client's own player; null until the stand-in client joins a world. */
    public LocalPlayer player;
    /** The connection to the server; null until the stand-in client joins. */
    public ClientPacketListener connection;
    /** The client's world; null until the stand-in client joins. */
    public ClientLevel level;
    private final Window window = new Window(1280, 720, 2);
    private final SoundManager soundManager = new SoundManager();
    /** The resource packs' folders, in the order added (a server's pack, for one). */
    public final List<Path> resourcePacks = new ArrayList<>();
    private final ResourceManager resourceManager = ResourceManager.packsThenClassPath(resourcePacks);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public static Minecraft getInstance() {
        return instance;
    }

    /** A fresh client for a new session. */
    public static Minecraft reset() {
        instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** The server of the current session; set by the stand-in client on join. */
    public net.minecraft.client.multiplayer.ServerData currentServer;

    public net.minecraft.client.multiplayer.ServerData getCurrentServer() {
        return currentServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Queues a task for the client thread; runTasks runs them. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // World-side parts: options and key bindings, what the crosshair is on, the pointer, the account,
    // and the client services the mod reaches. The stand-in client sets gameMode and hitResult.
    public final Options options = new Options();
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public final MouseHandler mouseHandler = new MouseHandler();
    private final User user = new User("Player", UUID.nameUUIDFromBytes("Player".getBytes()));
    private final Tutorial tutorial = new Tutorial();
    private final TextureManager textureManager = new TextureManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final SkinManager skinManager = new SkinManager();
    private final DeltaTracker deltaTracker = new DeltaTracker();

    public User getUser() {
        return user;
    }

    public Tutorial getTutorial() {
        return tutorial;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    // The world frame, the entity the view is from, the overlay over everything, and the vanilla key bindings.
    public final GameRenderer gameRenderer = new GameRenderer(this);
    private Overlay overlay;

    /** The entity the view is from: the player (the stand-in client does not spectate). */
    public Entity getCameraEntity() {
        return player;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    /**
     * The vanilla bindings' clicks, as a tick handles them: the inventory key opens the inventory (while riding
     * a mount with its own inventory the server is asked to open it), and the drop key drops the held item, the
     * whole stack with Ctrl, swinging the arm when something was dropped; the use key uses the item in the main
     * hand, or else the off hand.
     */
    public void handleKeybinds() {
        if (player == null) return;
        while (options.keyInventory.consumeClick()) {
            if (gameMode != null && gameMode.isServerControlledInventory()) {
                player.sendOpenInventory();
            } else {
                gui.setScreen(new InventoryScreen(player));
            }
        }
        while (options.keyDrop.consumeClick()) {
            boolean ctrl = KeyMapping.isHeld(InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_CONTROL)
                    || KeyMapping.isHeld(InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT_CONTROL);
            if (player.drop(ctrl)) player.swing(InteractionHand.MAIN_HAND);
        }
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) {
            for (InteractionHand hand : InteractionHand.values()) {
                if (gameMode != null && gameMode.useItem(player, hand) != InteractionResult.PASS) break;
            }
        }
    }

    /** The attack key: hits the entity the crosshair is on, or starts breaking the block it is on; the arm swings. */
    private void startAttack() {
        if (gameMode == null || hitResult == null) return;
        if (hitResult instanceof EntityHitResult entityHit) {
            gameMode.attack(player, entityHit.getEntity());
        } else if (hitResult instanceof BlockHitResult blockHit && blockHit.getType() == HitResult.Type.BLOCK) {
            gameMode.startDestroyBlock(blockHit.getBlockPos(), blockHit.getDirection());
        }
        player.swing(InteractionHand.MAIN_HAND);
    }
}

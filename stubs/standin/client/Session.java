// Stand-in client for this project: one session of the host. Loaded through the weaving class loader, it lists the
// loaded mods, creates the mod's client entrypoints, then plays script lines against the stand-in Minecraft and
// prints what happens: payloads sent, screens opened, text drawn, sounds played.
package standin.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import io.netty.buffer.Unpooled;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

public class Session {
    private static final Map<String, Integer> KEYS = glfwKeys();
    private final Minecraft minecraft = Minecraft.getInstance();
    private final List<String> out = new ArrayList<>();
    /** The screen last printed, and how much of each record was printed already. */
    private Screen shownScreen;
    private int soundsShown;
    private int chatsShown;
    private int commandsShown;
    private int packetsShown;
    private int messagesShown;
    private int attacksShown;
    private int destroysShown;
    private int containerClicksShown;
    private int usesShown;
    private int hotbarShown;
    /** The id of the last container the server opened, and the session's game folder (made on first use). */
    private int containerId;
    private Path gameDir;

    /** Lists the mod and the ids it depends on as loaded, creates its client entrypoints, then loads resources. */
    public Session(String modId, List<String> depends, Path modRoot, List<String> clientEntrypoints)
            throws ReflectiveOperationException {
        FabricLoader.getInstance().addMod(container(modId, modRoot));
        for (String id : depends) FabricLoader.getInstance().addMod(container(id, null));
        ClientPlayNetworking.outlet = (channel, bytes) -> out.add("sent " + channel + " " + PayloadBody.format(bytes));
        for (String name : clientEntrypoints) {
            Class<?> type = Class.forName(name, true, Session.class.getClassLoader());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        // After the mods initialise the game loads its resources: every reload listener runs once.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).listeners.values()
                .forEach(listener -> listener.onResourceManagerReload(minecraft.getResourceManager()));
        minecraft.runTasks();
    }

    private static ModContainer container(String id, Path root) {
        ModMetadata metadata = () -> id;
        return new ModContainer() {
            @Override
            public ModMetadata getMetadata() {
                return metadata;
            }

            @Override
            public Optional<Path> findPath(String file) {
                return root == null ? Optional.empty() : Optional.of(root.resolve(file)).filter(Files::exists);
            }
        };
    }

    /** Plays one script line; then the client runs its queued tasks. Returns what was printed. */
    public List<String> play(String line) {
        out.clear();
        String trimmed = line.strip();
        if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
            int space = trimmed.indexOf(' ');
            String command = space < 0 ? trimmed : trimmed.substring(0, space);
            String rest = space < 0 ? "" : trimmed.substring(space + 1).strip();
            run(command, rest);
            minecraft.runTasks();
        }
        report(trimmed.equals("screen"));
        return List.copyOf(out);
    }

    private void run(String command, String rest) {
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (command) {
            case "join" -> join();
            case "disconnect" -> disconnect();
            case "recv" -> receive(args[0], tail(rest, 1));
            case "tick" -> {
                int n = args.length > 0 ? Integer.parseInt(args[0]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "wait" -> {
                // Real time passes: what the mod times by the clock (fades, cooldowns) moves on.
                try {
                    Thread.sleep(Long.parseLong(args[0]));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            case "key" -> key(keyCode(args[0]));
            case "hold" -> KeyMapping.press(InputConstants.Type.KEYSYM, keyCode(args[0]));
            case "release" -> KeyMapping.release(InputConstants.Type.KEYSYM, keyCode(args[0]));
            case "type" -> rest.codePoints().forEach(c -> {
                if (minecraft.gui.screen() != null) minecraft.gui.screen().charTyped(new CharacterEvent(c));
            });
            case "click" -> click(Double.parseDouble(args[0]), Double.parseDouble(args[1]),
                    args.length > 2 ? Integer.parseInt(args[2]) : GLFW.GLFW_MOUSE_BUTTON_LEFT);
            case "move" -> point(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
            case "scroll" -> {
                point(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
                minecraft.mouseHandler.onScroll(0L, 0, Double.parseDouble(args[2]));
            }
            case "chat" -> chat(rest);
            case "command" -> chat(rest.startsWith("/") ? rest : "/" + rest);
            case "system" -> minecraft.gui.hud.getChat().addMessage(Component.literal(rest));
            case "render" -> render(rest.equals("all"));
            case "screen" -> { }
            case "pos" -> place(player(), args, 0);
            case "look" -> {
                player().setYRot(Float.parseFloat(args[0]));
                player().setXRot(Float.parseFloat(args[1]));
            }
            case "camera" -> minecraft.options.setCameraType(CameraType.valueOf(
                    "first".equals(args[0]) ? "FIRST_PERSON" : "THIRD_PERSON_" + args[0].toUpperCase(Locale.ROOT)));
            case "horse" -> horse(args);
            case "ride" -> player().setVehicle(entity(Integer.parseInt(args[0])));
            case "dismount" -> player().setVehicle(null);
            case "effect" -> player().addEffect(new MobEffectInstance(effect(args[0]),
                    (int) (Double.parseDouble(args[2]) * 20), Integer.parseInt(args[1])));
            case "armor" -> armor(EquipmentSlot.valueOf(args[0].toUpperCase(Locale.ROOT)), Identifier.parse(args[1]));
            case "pack" -> minecraft.resourcePacks.add(Path.of(rest));
            case "equip" -> player().setItemSlot(EquipmentSlot.valueOf(args[0].toUpperCase(Locale.ROOT)), stack(args[1], tail(rest, 2)));
            case "tooltip" -> tooltip(stack(args[0], tail(rest, 1)));
            case "target" -> target(args);
            case "mob" -> mob(args);
            case "fairy" -> fairy(Integer.parseInt(args[0]), args[1]);
            case "light" -> {
                level().skyLight = Integer.parseInt(args[0]);
                level().blockLight = Integer.parseInt(args[1]);
            }
            case "block" -> level().setBlock(new BlockPos(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                    Integer.parseInt(args[2])), new BlockState(Blocks.STONE));
            case "chest" -> chest(Integer.parseInt(args[0]));
            case "slot" -> player().containerMenu.getSlot(Integer.parseInt(args[0])).set(stack(args[1], tail(rest, 2)));
            case "servers" -> servers(args);
            case "loading" -> loading(args.length > 0 ? args[0] : "0");
            default -> throw new IllegalArgumentException("unknown session line: " + command);
        }
    }

    /** The text after the first n words. */
    private static String tail(String text, int n) {
        String[] parts = text.split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    // Connection

    /** The client enters a world as its user's player: world, player and connection are made, then JOIN fires. */
    private void join() {
        ClientPacketListener connection = new ClientPacketListener();
        minecraft.connection = connection;
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.getUser().getName());
        minecraft.player.setUUID(minecraft.getUser().getProfileId());
        minecraft.player.connection = connection;
        minecraft.gameMode = new MultiPlayerGameMode();
        minecraft.level.addEntity(minecraft.player);
        minecraft.gui.setScreen(null);
        chatsShown = commandsShown = packetsShown = messagesShown = 0;
        attacksShown = destroysShown = containerClicksShown = usesShown = hotbarShown = 0;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking::send, minecraft);
    }

    /** DISCONNECT fires while the connection is still there; then world, player and connection are gone. */
    private void disconnect() {
        ClientPacketListener connection = requireConnection();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, minecraft);
        report(false);
        minecraft.gui.setScreen(null);
        minecraft.connection = null;
        minecraft.player = null;
        minecraft.level = null;
        minecraft.gameMode = null;
        minecraft.hitResult = null;
    }

    private ClientPacketListener requireConnection() {
        if (minecraft.connection == null) throw new IllegalStateException("not in game: join first");
        return minecraft.connection;
    }

    /** The server sends a payload: its bytes go through the registered clientbound codec to the channel's receiver. */
    private void receive(String channel, String body) {
        requireConnection();
        Identifier id = Identifier.parse(channel);
        PayloadTypeRegistry.Entry<RegistryFriendlyByteBuf, ?> entry = PayloadTypeRegistry.clientboundPlay().get(id);
        ClientPlayNetworking.PlayPayloadHandler<?> handler = ClientPlayNetworking.receivers.get(id);
        if (entry == null || handler == null) {
            // The game drops a payload whose channel it has no type or no receiver for.
            out.add("ignored " + channel);
            return;
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(PayloadBody.parse(body)));
        CustomPacketPayload payload = entry.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalArgumentException(channel + ": " + buf.readableBytes() + " bytes left after decoding");
        }
        deliver(handler, payload);
    }

    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> void deliver(ClientPlayNetworking.PlayPayloadHandler<T> handler, CustomPacketPayload payload) {
        handler.receive((T) payload, new ClientPlayNetworking.Context() {
            @Override
            public Minecraft client() {
                return minecraft;
            }

            @Override
            public LocalPlayer player() {
                return minecraft.player;
            }
        });
    }

    // Time and input

    /** One client tick: queued tasks, START, the open screen's tick or the key bindings, the world, END, queued tasks. */
    private void tick() {
        minecraft.runTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(minecraft);
        if (minecraft.gui.screen() != null) {
            minecraft.gui.screen().tick();
        } else {
            minecraft.handleKeybinds();
        }
        if (minecraft.player != null) minecraft.player.setShiftKeyDown(minecraft.options.keyShift.isDown());
        if (minecraft.level != null) minecraft.level.tickEntities();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        minecraft.runTasks();
    }

    /** The GLFW key code of a key name such as M, LEFT_ALT, ESCAPE or 1. */
    private static int keyCode(String name) {
        Integer code = KEYS.get(name.toUpperCase(Locale.ROOT));
        if (code == null) throw new IllegalArgumentException("unknown key: " + name);
        return code;
    }

    /**
     * GLFW's GLFW_KEY_ constants by name, read from its class file: reading them by reflection would initialise GLFW,
     * which loads the native library.
     */
    private static Map<String, Integer> glfwKeys() {
        Map<String, Integer> keys = new HashMap<>();
        try (InputStream in = GLFW.class.getResourceAsStream("GLFW.class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                    if (name.startsWith("GLFW_KEY_") && value instanceof Integer code) keys.put(name.substring(9), code);
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return keys;
    }

    /** The modifier bits of the keys held now. */
    private static int modifiers() {
        int bits = 0;
        if (held(GLFW.GLFW_KEY_LEFT_SHIFT) || held(GLFW.GLFW_KEY_RIGHT_SHIFT)) bits |= GLFW.GLFW_MOD_SHIFT;
        if (held(GLFW.GLFW_KEY_LEFT_CONTROL) || held(GLFW.GLFW_KEY_RIGHT_CONTROL)) bits |= GLFW.GLFW_MOD_CONTROL;
        if (held(GLFW.GLFW_KEY_LEFT_ALT) || held(GLFW.GLFW_KEY_RIGHT_ALT)) bits |= GLFW.GLFW_MOD_ALT;
        return bits;
    }

    private static boolean held(int key) {
        return KeyMapping.isHeld(InputConstants.Type.KEYSYM, key);
    }

    /** A key pressed and let go: the open screen gets it; with none, Escape pauses and other keys click their bindings. */
    private void key(int code) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.keyPressed(new KeyEvent(code, 0, modifiers()));
        } else if (code == GLFW.GLFW_KEY_ESCAPE) {
            minecraft.gui.setScreen(new PauseScreen(true));
        } else {
            KeyMapping.press(InputConstants.Type.KEYSYM, code);
            KeyMapping.release(InputConstants.Type.KEYSYM, code);
        }
    }

    /** A mouse click: on the open screen, or else on the mouse button's bindings (attack, use). */
    private void click(double x, double y, int button) {
        point(x, y);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            MouseButtonEvent event = new MouseButtonEvent(x, y, button);
            screen.mouseClicked(event, false);
            if (minecraft.gui.screen() == screen) screen.mouseReleased(event);
        } else {
            KeyMapping.press(InputConstants.Type.MOUSE, button);
            KeyMapping.release(InputConstants.Type.MOUSE, button);
        }
    }

    /** The pointer moves to (x, y) in GUI pixels (a click, scroll or move); the mouse handler keeps it in window pixels. */
    private void point(double x, double y) {
        int scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.setPosition(x * scale, y * scale);
    }

    /** A chat line typed and sent: the chat screen opens with it and Enter sends it. */
    private void chat(String text) {
        requireConnection();
        minecraft.gui.setScreen(new ChatScreen(text));
        // Without text the chat line is only opened, as the chat key does.
        if (text.isEmpty()) return;
        minecraft.gui.screen().keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
    }

    // Frames

    /**
     * One frame: the world (the mod's world render events with it), the chat and the HUD layers, the open screen, the
     * overlay. Prints the texts drawn; with all, every draw record (fills, blits, items) too.
     */
    private void render(boolean all) {
        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        if (minecraft.level != null && minecraft.getCameraEntity() != null) {
            PoseStack poseStack = new PoseStack();
            SubmitNodeCollector collector = new SubmitNodeCollector();
            minecraft.gameRenderer.renderLevel(partialTick, poseStack, collector);
            Vec3 camera = minecraft.gameRenderer.mainCamera().position();
            out.add(String.format(Locale.ROOT, "world camera %.2f,%.2f,%.2f fov %.1f", camera.x, camera.y, camera.z,
                    minecraft.gameRenderer.fov()));
            LevelRenderState levelState = minecraft.gameRenderer.gameRenderState().levelRenderState;
            LevelRenderContext context = new LevelRenderContext() {
                @Override
                public LevelRenderState levelState() {
                    return levelState;
                }

                @Override
                public PoseStack poseStack() {
                    return poseStack;
                }

                @Override
                public SubmitNodeCollector submitNodeCollector() {
                    return collector;
                }
            };
            LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
            if (minecraft.hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
                BlockPos pos = block.getBlockPos();
                if (LevelRenderEvents.BEFORE_BLOCK_OUTLINE.invoker().beforeBlockOutline(context, new BlockOutlineRenderState(pos))) {
                    out.add("world outline " + pos.getX() + "," + pos.getY() + "," + pos.getZ());
                }
            }
            for (SubmitNodeCollector.Submitted s : collector.submitted) out.add("world " + s);
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(
                minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        int mx = (int) minecraft.mouseHandler.getScaledXPos(minecraft.getWindow());
        int my = (int) minecraft.mouseHandler.getScaledYPos(minecraft.getWindow());
        if (minecraft.level != null && !minecraft.gui.hud.isHidden()) {
            minecraft.gui.hud.getChat().extractRenderState(graphics);
            for (HudElement element : HudElementRegistry.elements.values()) element.render(graphics, minecraft.getDeltaTracker());
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.extractBackground(graphics, mx, my, partialTick);
            screen.extractRenderState(graphics, mx, my, partialTick);
        }
        if (minecraft.getOverlay() != null) minecraft.getOverlay().extractRenderState(graphics, mx, my, partialTick);
        for (GuiGraphicsExtractor.Drawn d : graphics.drawn) {
            if (all || d.kind().equals("text")) out.add(d.toString());
        }
    }

    // World set-up

    private LocalPlayer player() {
        if (minecraft.player == null) throw new IllegalStateException("no player: join first");
        return minecraft.player;
    }

    private Entity entity(int id) {
        Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(id);
        if (entity == null) throw new IllegalArgumentException("no entity " + id);
        return entity;
    }

    /** horse <id> <x> <y> <z> [name]: a horse in the world. */
    private void horse(String[] args) {
        player();
        Horse horse = new Horse(EntityTypes.HORSE, minecraft.level);
        horse.setId(Integer.parseInt(args[0]));
        place(horse, args, 1);
        if (args.length > 4) horse.setCustomName(Component.literal(String.join(" ", List.of(args).subList(4, args.length))));
        minecraft.level.addEntity(horse);
    }

    /** target x y z [face]: the crosshair is on that block; target entity id: on that entity. */
    private void target(String[] args) {
        if (args[0].equals("entity")) {
            Entity entity = entity(Integer.parseInt(args[1]));
            minecraft.hitResult = new EntityHitResult(entity, entity.position());
            return;
        }
        BlockPos pos = new BlockPos(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        Direction face = args.length > 3 ? Direction.valueOf(args[3].toUpperCase(Locale.ROOT)) : Direction.UP;
        // The block is placed too (stone, where there is air), so a frame's pick finds it when the player looks at it.
        if (minecraft.level != null && minecraft.level.getBlockState(pos).block() == Blocks.AIR) {
            minecraft.level.setBlock(pos, new BlockState(Blocks.STONE));
        }
        minecraft.hitResult = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), face, pos);
    }

    /** mob <kind> <id> <x> <y> <z> [name]: a wither_skeleton, piglin_brute, husk or breeze in the world. */
    private void mob(String[] args) {
        LivingEntity mob = switch (args[0]) {
            case "wither_skeleton" -> new WitherSkeleton(new EntityType<>(args[0]), level());
            case "piglin_brute" -> new PiglinBrute(new EntityType<>(args[0]), level());
            case "husk" -> new Husk(new EntityType<>(args[0]), level());
            case "breeze" -> new Breeze(new EntityType<>(args[0]), level());
            default -> throw new IllegalArgumentException("unknown mob: " + args[0]);
        };
        mob.setId(Integer.parseInt(args[1]));
        place(mob, args, 2);
        if (args.length > 5) mob.setCustomName(Component.literal(String.join(" ", List.of(args).subList(5, args.length))));
        level().addEntity(mob);
    }

    /** fairy <id> <item model>: an item display showing an item with that model, riding the player where it stands. */
    private void fairy(int id, String model) {
        Display.ItemDisplay fairy = new Display.ItemDisplay(EntityTypes.ITEM_DISPLAY, level());
        fairy.setId(id);
        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.ITEM_MODEL, Identifier.parse(model));
        fairy.setItemStack(stack);
        fairy.setPos(player().getX(), player().getY(), player().getZ());
        fairy.setPos(player().getX(), player().getY(), player().getZ());
        fairy.setVehicle(player());
        level().addEntity(fairy);
    }

    private ClientLevel level() {
        if (minecraft.level == null) throw new IllegalStateException("no world: join first");
        return minecraft.level;
    }

    /** Puts an entity at x y z (from args[from] on) as a teleport does: no movement to interpolate from. */
    private static void place(Entity entity, String[] args, int from) {
        double x = Double.parseDouble(args[from]);
        double y = Double.parseDouble(args[from + 1]);
        double z = Double.parseDouble(args[from + 2]);
        entity.setPos(x, y, z);
        entity.setPos(x, y, z);
    }

    /** A status effect by its id's path (speed, poison …); one that MobEffects does not name is made under that id. */
    private static Holder<MobEffect> effect(String name) {
        try {
            @SuppressWarnings("unchecked")
            Holder<MobEffect> known = (Holder<MobEffect>) MobEffects.class.getField(name.toUpperCase(Locale.ROOT)).get(null);
            return known;
        } catch (NoSuchFieldException e) {
            return Holder.reference("minecraft:" + name, new MobEffect(name));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An item by id, with a "quoted" custom name and custom data from a JSON object of strings and numbers when given. */
    private static ItemStack stack(String itemId, String customJson) {
        Item item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(itemId))
                .orElseThrow(() -> new IllegalArgumentException("unknown item: " + itemId));
        ItemStack stack = new ItemStack(item);
        if (customJson.startsWith("\"")) {
            int end = customJson.indexOf('"', 1);
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(customJson.substring(1, end)));
            customJson = customJson.substring(end + 1).strip();
        }
        if (!customJson.isEmpty()) {
            CompoundTag tag = new CompoundTag();
            JsonParser.parseString(customJson).getAsJsonObject().entrySet().forEach(e -> {
                var value = e.getValue().getAsJsonPrimitive();
                if (value.isString()) {
                    tag.putString(e.getKey(), value.getAsString());
                } else if (value.getAsDouble() == Math.rint(value.getAsDouble()) && !value.getAsString().contains(".")) {
                    tag.putInt(e.getKey(), value.getAsInt());
                } else {
                    tag.putDouble(e.getKey(), value.getAsDouble());
                }
            });
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    /** armor <slot> <namespace:asset>: the player wears a piece in that slot that is drawn as that equipment asset. */
    private void armor(EquipmentSlot slot, Identifier asset) {
        ItemStack piece = new ItemStack(Items.PAPER);
        piece.set(DataComponents.EQUIPPABLE, new Equippable(slot, Optional.of(new ResourceKey<>(asset))));
        player().setItemSlot(slot, piece);
    }

    /** The tooltip of a stack: its name, then what the tooltip listeners add; each line printed. */
    private void tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, lines);
        for (Component line : lines) out.add("tooltip " + line.getString());
    }

    // Screens and files

    /** chest <rows>: the server opens a chest of that many rows; its menu becomes the player's open container. */
    private void chest(int rows) {
        ChestMenu menu = new ChestMenu(++containerId, rows);
        player().containerMenu = menu;
        minecraft.gui.setScreen(new ContainerScreen(menu, Component.literal("Chest")));
    }

    /**
     * servers [name@ip ...]: the multiplayer screen loads the saved server list (the given entries are saved first) from
     * servers.txt in the session's game folder; prints each entry in order.
     */
    private void servers(String[] entries) {
        try {
            if (gameDir == null) {
                gameDir = Files.createTempDirectory("standin-game");
                gameDir.toFile().deleteOnExit();
                gameDir.resolve("servers.txt").toFile().deleteOnExit();
            }
            Path file = gameDir.resolve("servers.txt");
            if (entries.length > 0) Files.write(file, List.of(entries).stream().map(e -> e.replace('@', '\t')).toList());
            ServerList list = new ServerList(file);
            list.load();
            for (int i = 0; i < list.size(); i++) out.add("server " + list.get(i));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** loading <progress 0-1>: the loading overlay shows with that progress; loading done: it is gone. */
    private void loading(String progress) {
        if (progress.equals("done")) {
            minecraft.setOverlay(null);
            return;
        }
        LoadingOverlay overlay = new LoadingOverlay();
        overlay.setProgress(Float.parseFloat(progress));
        minecraft.setOverlay(overlay);
    }

    // Printing

    /**
     * Prints what changed: the open screen (or asked for), sounds played, chat, commands, packets and game actions sent,
     * the selected hotbar slot, action-bar messages.
     */
    private void report(boolean askedForScreen) {
        Screen screen = minecraft.gui.screen();
        if (askedForScreen || screen != shownScreen) {
            out.add("screen " + (screen == null ? "none" : screen.getClass().getSimpleName()));
            shownScreen = screen;
        }
        List<SoundInstance> played = minecraft.getSoundManager().played;
        for (; soundsShown < played.size(); soundsShown++) out.add("sound " + played.get(soundsShown).getIdentifier());
        ClientPacketListener connection = minecraft.connection;
        if (connection != null) {
            for (; chatsShown < connection.chats.size(); chatsShown++) out.add("sent chat " + connection.chats.get(chatsShown));
            for (; commandsShown < connection.commands.size(); commandsShown++) {
                out.add("sent command " + connection.commands.get(commandsShown));
            }
            for (; packetsShown < connection.packets.size(); packetsShown++) {
                out.add("sent packet " + connection.packets.get(packetsShown));
            }
        }
        MultiPlayerGameMode gameMode = minecraft.gameMode;
        if (gameMode != null) {
            for (; attacksShown < gameMode.attacked.size(); attacksShown++) {
                out.add("sent attack " + gameMode.attacked.get(attacksShown).getName().getString());
            }
            for (; destroysShown < gameMode.destroying.size(); destroysShown++) {
                BlockPos pos = gameMode.destroying.get(destroysShown);
                out.add("sent destroy " + pos.getX() + "," + pos.getY() + "," + pos.getZ());
            }
            for (; containerClicksShown < gameMode.containerClicks.size(); containerClicksShown++) {
                out.add("sent container " + gameMode.containerClicks.get(containerClicksShown));
            }
            for (; usesShown < gameMode.used.size(); usesShown++) out.add("sent use " + gameMode.used.get(usesShown));
        }
        if (minecraft.player != null) {
            int hotbar = minecraft.player.getInventory().getSelectedSlot();
            if (hotbar != hotbarShown) out.add("hotbar " + (hotbarShown = hotbar));
            List<Component> messages = minecraft.player.overlayMessages;
            for (; messagesShown < messages.size(); messagesShown++) out.add("message " + messages.get(messagesShown).getString());
        }
    }
}

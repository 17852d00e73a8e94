// Stand-in for Minecraft's HumanoidRenderState in this project: what a humanoid wears and how it moves this frame.
package net.minecraft.client.renderer.entity.state;

import com.mojang.authlib.GameProfile;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends LivingEntityRenderState {
    public float swimAmount;
    public boolean isFallFlying;
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public ItemStack legsEquipment = ItemStack.EMPTY;
    public ItemStack feetEquipment = ItemStack.EMPTY;
    /** A worn skull's kind and owner, when the head slot holds one. */
    public Identifier wornHeadType;
    public GameProfile wornHeadProfile;
}

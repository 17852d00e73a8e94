// Stand-in for Minecraft's CustomModelData in this project: the four value lists of an item's model data.
package net.minecraft.world.item.component;

import java.util.List;

public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
}

// Stand-in for Minecraft's RenderPipeline in this project: a named pipeline, nothing is rendered.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}

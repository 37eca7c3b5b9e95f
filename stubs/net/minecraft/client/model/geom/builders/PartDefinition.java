// Stand-in for Minecraft's PartDefinition: a model part before baking (boxes, pose, children).
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeListBuilder.CubeDefinition> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.CubeDefinition> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.getCubes(), pose);
        // Replacing a child drops its children here; Minecraft carries them over to the new child.
        children.put(name, child);
        return child;
    }

    public ModelPart bake(int textureWidth, int textureHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(textureWidth, textureHeight)));
        List<ModelPart.Cube> bakedCubes = cubes.stream()
                .map(cube -> new ModelPart.Cube(cube.texU(), cube.texV(), cube.x(), cube.y(), cube.z(), cube.width(),
                        cube.height(), cube.depth(), cube.mirror(), textureWidth, textureHeight))
                .toList();
        ModelPart part = new ModelPart(bakedCubes, baked);
        part.setInitialPose(pose);
        return part;
    }
}

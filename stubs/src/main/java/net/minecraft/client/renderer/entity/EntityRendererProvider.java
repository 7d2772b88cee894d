// Stand-in for the host game's EntityRendererProvider: only what MitaVik calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final ItemModelResolver itemModelResolver = new ItemModelResolver();

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            // Ignores the layer and returns an empty part; the game bakes its model.
            return new ModelPart();
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }
    }
}

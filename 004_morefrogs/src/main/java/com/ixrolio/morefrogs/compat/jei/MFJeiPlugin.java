/*
 * Lets JEI discover the mod through @JeiPlugin and identifies it with a uid from Constants.id. It
 * registers one FrogDropCategory, built with JEI's GUI helper, and then adds every recipe that
 * FrogDropRecipe.build() returns under that category's TYPE.
 */
package com.ixrolio.morefrogs.compat.jei;

import com.ixrolio.morefrogs.Constants;
import com.ixrolio.morefrogs.compat.FrogDropRecipe;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.Identifier;

@JeiPlugin
public class MFJeiPlugin implements IModPlugin {

    @Override
    public Identifier getPluginUid() {
        return Constants.id("jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new FrogDropCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(FrogDropCategory.TYPE, FrogDropRecipe.build());
    }
}

/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A shaped crafting recipe of up to 3 rows of 3. */
public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = new String[0];
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public NamespacedKey getKey() { return key; }
    public ItemStack getResult() { return result.clone(); }

    public ShapedRecipe shape(String... rows) {
        shape = rows;
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material material) {
        ingredients.put(key, material);
        return this;
    }

    /** Whether a 3×3 grid, row by row, matches this shape from its top left (stand-in helper). */
    public boolean matches(Material[] grid) {
        for (int i = 0; i < 9; i++) {
            int row = i / 3, col = i % 3;
            char c = row < shape.length && col < shape[row].length() ? shape[row].charAt(col) : ' ';
            if (ingredients.getOrDefault(c, Material.AIR) != grid[i]) {
                return false;
            }
        }
        return true;
    }
}

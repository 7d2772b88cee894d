// Stand-in for the host game's LanguageManager: only what MitaVik calls.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String getSelected() {
        return selected;
    }
}

// Stand-in for the host game's ClientInformation: the client's settings a server player carries.
package net.minecraft.server.level;

public record ClientInformation(String language) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us");
    }
}

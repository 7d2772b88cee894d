// Stand-in for the host game's Codec: only what MitaVik calls.
package com.mojang.serialization;

/** Only names the value type; saving is done by the map-backed value stores. */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
    };
    Codec<Integer> INT = new Codec<>() {
    };
}

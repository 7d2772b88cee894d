// Stand-in for the host game's Suggestions: only what MitaVik calls.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}

// Stand-in for the game engine's event, posted on the engine's bus when the game activity is destroyed.
package com.zf3.core.events;

public class GameActivityOnDestroyCalled
{
}

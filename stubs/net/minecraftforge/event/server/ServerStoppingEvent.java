// Stand-in for Forge's ServerStoppingEvent: the server is about to stop.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppingEvent extends Event {
}

// Stand-in for Minecraft's ServerPlayer: opening a menu posts PlayerContainerEvent.Open, as Forge does.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends Player {
  public void openMenu(AbstractContainerMenu menu) {
    f_36096_ = menu;
    MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
  }
}

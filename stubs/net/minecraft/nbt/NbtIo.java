// Stand-in for Minecraft's NbtIo: reads a gzip-compressed NBT file through adventure-nbt.
package net.minecraft.nbt;

import java.io.File;
import java.io.IOException;

import net.kyori.adventure.nbt.BinaryTagIO;

public final class NbtIo {
  public static CompoundTag m_128937_(File file) throws IOException {
    return new CompoundTag(BinaryTagIO.reader().read(file.toPath(), BinaryTagIO.Compression.GZIP));
  }
}

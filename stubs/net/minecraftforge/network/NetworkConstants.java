// Stand-in for Forge's NetworkConstants: the version a mod reports when the other side needs no copy of it.
package net.minecraftforge.network;

public final class NetworkConstants {
  public static final String IGNORESERVERONLY = "OHNOES\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31";
}

// Stand-in for Minecraft's ResourceLocation: a namespace:path id, checked by the game's character rules.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
  /** Null when the id has a character the game doesn't allow; no namespace means minecraft. */
  public static ResourceLocation m_135820_(String id) {
    int colon = id.indexOf(':');
    String namespace = colon > 0 ? id.substring(0, colon) : "minecraft", path = id.substring(colon + 1);
    return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]*") ? new ResourceLocation(namespace, path) : null;
  }

  public String m_135827_() {
    return namespace;
  }

  @Override
  public String toString() {
    return namespace + ":" + path;
  }
}

// Stand-in for the runtime's registry of named provisions.
package nstream.adapter.common.provision;

import java.util.HashMap;
import java.util.Map;

public final class ProvisionLoader {

  private static final Map<String, Provision<?>> PROVISIONS = new HashMap<>();

  private ProvisionLoader() {
  }

  public static void putProvision(String name, Provision<?> provision) {
    PROVISIONS.put(name, provision);
  }

  @SuppressWarnings("unchecked")
  public static <T> Provision<T> getProvision(String name) {
    return (Provision<T>) PROVISIONS.get(name);
  }
}

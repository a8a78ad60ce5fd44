// Stand-in for swim.structure.Value: a record of named slots.
package swim.structure;

import java.util.Map;

public record Value(Map<String, ?> slots) {

  public Object get(String key) {
    return slots.get(key);
  }
}

// Stand-in for swim.util.Log.
package swim.util;

public interface Log {

  void info(Object message);
}

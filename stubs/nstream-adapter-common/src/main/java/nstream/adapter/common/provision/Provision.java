// Stand-in for the runtime's Provision: a resource it hands out by name.
package nstream.adapter.common.provision;

public interface Provision<T> {

  T value();
}

/*
 * Holds one Kafka producer built from coalesced Confluent Properties; load creates it once, and
 * unload closes and clears it so it can be loaded again.
 */
package nstream.adapter.confluent;

import java.util.Properties;

import nstream.adapter.common.provision.Provision;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;

public class ConfluentProducerProvision<K, V> implements Provision<Producer<K, V>> {
  private Producer<K, V> value;

  @Override
  public Producer<K, V> value() {
    // Null before load and after unload.
    return value;
  }

  public void load(Properties properties) {
    // A second load without an unload in between throws.
    if (this.value != null) {
      throw new IllegalStateException("ConfluentProducerProvision already loaded");
    }

    // Missing required producer keys throw here, leaving value null.
    final Properties coalesced = ConfluentAdapterUtils.coalesceProducerProperties(properties);
    this.value = new KafkaProducer<>(coalesced);
  }

  public void unload() {
    if (this.value != null) {
      this.value.close();
      this.value = null;
    }
  }
}

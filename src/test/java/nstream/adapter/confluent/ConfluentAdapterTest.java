/*
 * Checks consumer creation from a provision named in the settings, rejection of bad settings or
 * missing credentials, rewriting of ccloud.* properties into Kafka client properties, and the
 * producer provision's load/unload cycle. Each test starts from a fresh props() baseline.
 */
package nstream.adapter.confluent;

import static nstream.adapter.confluent.ConfluentAdapterUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import nstream.adapter.common.ext.KafkaIngressSettings;
import nstream.adapter.common.provision.ProvisionLoader;

import org.apache.kafka.clients.consumer.Consumer;
import org.junit.jupiter.api.Test;

import swim.structure.Value;

class ConfluentAdapterTest {

  /**
   * Returns a new Properties on each call so a test can change its copy freely; session.timeout.ms
   * is 10 so the coalescing test can see it replaced with 45000.
   */
  static Properties props() {
    final String s = "org.apache.kafka.common.serialization.String";
    final Properties props = new Properties();
    props.putAll(Map.of("bootstrap.servers", "localhost:9092", "group.id", "g1", "acks", "1",
        "key.serializer", s + "Serializer", "value.serializer", s + "Serializer", "session.timeout.ms", "10",
        "key.deserializer", s + "Deserializer", "value.deserializer", s + "Deserializer",
        "ccloud.api.key", "K", "ccloud.api.secret", "S"));
    return props;
  }

  @Test
  void consumerFromProvision() {
    ProvisionLoader.putProvision("consumer", ConfluentAdapterTest::props);
    final Value settings = new Value(Map.of("topics", List.of("a", "b"), "consumerPropertiesProvisionName", "consumer"));
    try (Consumer<String, String> consumer = createConsumer(System.out::println, settings)) {
      // The group id from the provisioned properties reaches the consumer, so the provision name
      // in the settings was resolved.
      assertEquals("g1", consumer.groupMetadata().groupId());
    }
  }

  @Test
  void consumerRejectsBadSettings() {
    // An empty topic list and a null provision name are each rejected.
    assertThrows(IllegalArgumentException.class, () -> createConsumer(new KafkaIngressSettings(List.of(), "c")));
    assertThrows(IllegalArgumentException.class, () -> createConsumer(new KafkaIngressSettings(List.of("a"), null)));
    final Properties props = props();
    props.remove("ccloud.api.secret");
    // The error for a missing API secret must name the absent key.
    assertTrue(assertThrows(IllegalArgumentException.class,
        () -> coalesceConsumerProperties(props)).getMessage().contains("ccloud.api.secret"));
  }

  @Test
  void coalescesForConfluentCloud() {
    final Properties props = props();
    props.putAll(Map.of("schema.registry.url", "r", "ccloud.schema.registry.key", "RK",
        "ccloud.schema.registry.secret", ""));
    // With an empty registry secret no basic.auth.user.info is produced, and the protocol defaults
    // to SASL_SSL.
    final Properties plain = coalesceConsumerProperties(props);
    assertEquals("SASL_SSL", plain.get("security.protocol"));
    assertNull(plain.get("basic.auth.user.info"));

    // kafka.security.protocol overrides that default, and the nonempty secret RS joins the key RK
    // as RK:RS.
    props.putAll(Map.of("kafka.security.protocol", "SASL_PLAINTEXT", "ccloud.schema.registry.secret", "RS"));
    final Properties result = coalesceConsumerProperties(props);
    // The JAAS line is built from ccloud.api.key K and ccloud.api.secret S.
    assertTrue(result.entrySet().containsAll(Map.of("security.protocol", "SASL_PLAINTEXT",
        "sasl.jaas.config", "org.apache.kafka.common.security.plain.PlainLoginModule required username='K' password='S';",
        "sasl.mechanism", "PLAIN", "client.dns.lookup", "use_all_dns_ips", "session.timeout.ms", "45000",
        "basic.auth.credentials.source", "USER_INFO", "basic.auth.user.info", "RK:RS").entrySet()), result::toString);
    assertFalse(result.toString().contains("ccloud."));
  }

  @Test
  void producerProvisionLoadsAndUnloads() {
    final ConfluentProducerProvision<String, String> provision = new ConfluentProducerProvision<>();
    provision.load(props());
    assertNotNull(provision.value());
    // A second load while loaded throws; after unload the value is null and load works again.
    assertThrows(IllegalStateException.class, () -> provision.load(props()));
    provision.unload();
    assertNull(provision.value());
    provision.load(props());
    provision.unload();
    // Producer coalescing sets acks to all even though the baseline asks for 1.
    assertEquals("all", coalesceProducerProperties(props()).get("acks"));
  }
}

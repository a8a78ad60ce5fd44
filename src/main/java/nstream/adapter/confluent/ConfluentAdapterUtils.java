/*
 * Turns Confluent Cloud client settings into Kafka Properties and builds Kafka consumers from
 * them. To build a consumer, a settings Value is evaluated through the Kafka adapter, topics and a
 * provision name are checked, and that provision's Properties are loaded and coalesced; the
 * producer side reuses the same coalescing. Coalescing checks required keys, adds a SASL_SSL PLAIN
 * login and optional schema-registry basic auth, then copies the caller's other keys.
 */
package nstream.adapter.confluent;

import java.util.Properties;

import nstream.adapter.common.ext.KafkaIngressSettings;
import nstream.adapter.common.provision.ProvisionLoader;
import nstream.adapter.kafka.KafkaAdapterUtils;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;

import swim.structure.Value;
import swim.util.Log;

public final class ConfluentAdapterUtils {

  private ConfluentAdapterUtils() {
  }

  /**
   * Keys that coalesceProducerProperties requires; the two ccloud keys feed the JAAS login and are
   * not copied into the result.
   */
  private static final String[] PRODUCER_PROVISION_REQUIRED_PROPS = {
      "bootstrap.servers", "key.serializer", "value.serializer", "ccloud.api.key", "ccloud.api.secret"};

  /**
   * The consumer counterpart, which also requires group.id and uses deserializers instead of
   * serializers.
   */
  private static final String[] CONSUMER_PROVISION_REQUIRED_PROPS = {
      "bootstrap.servers", "group.id", "key.deserializer", "value.deserializer", "ccloud.api.key", "ccloud.api.secret"};

  static KafkaIngressSettings evaluateIngressSettings(Log log, Value prop) {
    return KafkaAdapterUtils.evaluateIngressSettings(log, prop);
  }

  public static <K, V> Consumer<K, V> createConsumer(Log log, Value settingsProp) {
    final KafkaIngressSettings settings = evaluateIngressSettings(log, settingsProp);
    return createConsumer(settings);
  }

  /**
   * Validation runs before the provision lookup; the consumer is returned unsubscribed, since
   * settings.topics() is only checked for presence here.
   */
  public static <K, V> Consumer<K, V> createConsumer(KafkaIngressSettings settings) {
    final String provisionName = sanitizeConsumerProvisionBasedSettings(settings);
    final Properties consumerProperties = sanitizeConsumerPropertiesProvision(provisionName);

    return new KafkaConsumer<>(consumerProperties);
  }

  private static String sanitizeConsumerProvisionBasedSettings(KafkaIngressSettings settings) {
    if (settings.topics() == null || settings.topics().isEmpty()) {
      throw new IllegalArgumentException("Must subscribe to at least one topic");
    }

    if (settings.consumerPropertiesProvisionName() == null) {
      throw new IllegalArgumentException("Config must include consumerPropertiesProvisionName");
    }

    return settings.consumerPropertiesProvisionName();
  }

  static Properties sanitizeConsumerPropertiesProvision(String provisionName) {
    // Fetches the Properties registered under provisionName and coalesces them for a consumer.
    final Properties props = ProvisionLoader.<Properties>getProvision(provisionName).value();
    return coalesceConsumerProperties(props);
  }

  static Properties coalesceConsumerProperties(Properties properties) {
    final Properties result = coalesceProperties(properties, CONSUMER_PROVISION_REQUIRED_PROPS);

    // Set after coalescing, so any session.timeout.ms in the input is replaced by 45000.
    result.setProperty("session.timeout.ms", "45000");

    return result;
  }

  static Properties coalesceProducerProperties(Properties properties) {
    final Properties result = coalesceProperties(properties, PRODUCER_PROVISION_REQUIRED_PROPS);

    // Likewise forces acks to all, whatever the input says.
    result.setProperty("acks", "all");

    return result;
  }

  private static Properties coalesceProperties(Properties properties, String[] basicRequired) {
    // Fails on the first missing key, in array order.
    for (String requiredProperty : basicRequired) {
      if (!properties.containsKey(requiredProperty)) {
        throw new IllegalArgumentException("Properties must contain "  + requiredProperty);
      }
    }

    final Properties result = new Properties();

    final String apiKey = properties.getProperty("ccloud.api.key");
    final String apiSecret = properties.getProperty("ccloud.api.secret");

    // The key and secret are inserted verbatim between single quotes.
    final String saslJaasConfig = String.format(
        "org.apache.kafka.common.security.plain.PlainLoginModule required username='%s' password='%s';", apiKey, apiSecret);

    result.setProperty("sasl.jaas.config", saslJaasConfig);
    result.setProperty("security.protocol", "SASL_SSL");
    result.setProperty("sasl.mechanism", "PLAIN");
    result.setProperty("client.dns.lookup", "use_all_dns_ips");

    final String schemaRegistryUrl = properties.getProperty("schema.registry.url");
    // Basic auth is added only when the URL, key and secret are all non-empty; otherwise the
    // registry URL is still copied below, without credentials.
    if (schemaRegistryUrl != null && !schemaRegistryUrl.isEmpty()) {
      final String schemaApiKey = properties.getProperty("ccloud.schema.registry.key");
      final String schemaApiSecret = properties.getProperty("ccloud.schema.registry.secret");
      if (schemaApiKey != null && !schemaApiKey.isEmpty() && schemaApiSecret != null && !schemaApiSecret.isEmpty()) {
        result.setProperty("basic.auth.credentials.source", "USER_INFO");
        result.setProperty("basic.auth.user.info", String.format("%s:%s", schemaApiKey, schemaApiSecret));
      }
    }

    // Copy remaining properties, skipping "ccloud." ones and stripping a leading "kafka." prefix
    final String kafkaPrefix = "kafka.";
    final int kafkaPrefixLen = kafkaPrefix.length();
    // Runs after the defaults, so an input key such as kafka.sasl.mechanism, stripped to
    // sasl.mechanism, replaces the value set above.
    properties.stringPropertyNames().forEach(k -> {
         if (!k.startsWith("ccloud.")) {
           // kafka.linger.ms becomes linger.ms (prefix length 6); bootstrap.servers is kept as is.
           String key = k.substring(k.startsWith(kafkaPrefix) ? kafkaPrefixLen : 0);
           result.put(key, properties.getProperty(k));
         }
    });

    return result;
  }
}

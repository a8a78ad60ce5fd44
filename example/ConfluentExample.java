// Does what the runtime and an agent would; arguments: a properties file, a topic, the messages.
import java.io.FileReader;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import nstream.adapter.common.provision.ProvisionLoader;
import nstream.adapter.confluent.ConfluentAdapterUtils;
import nstream.adapter.confluent.ConfluentProducerProvision;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.ProducerRecord;

import swim.structure.Value;

/**
 * Sends each message, then reads the topic back through the adapter's consumer.
 */
public final class ConfluentExample {

  public static void main(String[] args) throws Exception {
    final Properties props = new Properties();
    try (FileReader reader = new FileReader(args[0])) {
      props.load(reader);
    }
    // The consumer below finds these properties by this name, through the settings built further
    // down.
    ProvisionLoader.putProvision("consumer", () -> props);

    final ConfluentProducerProvision<String, String> producer = new ConfluentProducerProvision<>();
    producer.load(props);
    for (int i = 2; i < args.length; i++) {
      // get() blocks until each send completes, so every message is written before unload.
      producer.value().send(new ProducerRecord<>(args[1], args[i])).get();
    }
    producer.unload();

    final Value settings = new Value(Map.of("topics", List.of(args[1]), "consumerPropertiesProvisionName", "consumer"));
    try (Consumer<String, String> consumer = ConfluentAdapterUtils.createConsumer(System.out::println, settings)) {
      consumer.subscribe(List.of(args[1]));
      // The count starts at 2 to match the message arguments. The loop stops once args.length - 2
      // records have printed, whatever records they are, and with no messages it never polls.
      for (int printed = 2; printed < args.length;) {
        // Each poll waits up to one second, and an empty poll simply goes around the loop again.
        for (var record : consumer.poll(Duration.ofSeconds(1))) {
          System.out.println(record.value());
          printed++;
        }
      }
    }
  }
}

// Stand-in for the runtime's Kafka ingress settings.
package nstream.adapter.common.ext;

import java.util.List;

public record KafkaIngressSettings(List<String> topics, String consumerPropertiesProvisionName) {
}

// Stand-in for nstream.adapter.kafka.KafkaAdapterUtils.
package nstream.adapter.kafka;

import java.util.List;

import nstream.adapter.common.ext.KafkaIngressSettings;

import swim.structure.Value;
import swim.util.Log;

public final class KafkaAdapterUtils {

  private KafkaAdapterUtils() {
  }

  @SuppressWarnings("unchecked")
  public static KafkaIngressSettings evaluateIngressSettings(Log log, Value prop) {
    final KafkaIngressSettings settings = new KafkaIngressSettings(
        (List<String>) prop.get("topics"), (String) prop.get("consumerPropertiesProvisionName"));
    log.info(settings);
    return settings;
  }
}

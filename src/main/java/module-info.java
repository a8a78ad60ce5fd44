/**
 * Open module exporting the Confluent adapter; readers also get common and Kafka adapters.
 */
open module nstream.adapter.confluent {
  exports nstream.adapter.confluent;

  requires transitive nstream.adapter.common;
  requires transitive nstream.adapter.kafka;

  requires swim.structure;
}

// Stand-in for nstream.adapter.kafka; its descriptor puts kafka-clients on the module path.
module nstream.adapter.kafka {
  exports nstream.adapter.kafka;

  requires transitive kafka.clients;
  requires transitive nstream.adapter.common;
  requires transitive swim.structure;
}

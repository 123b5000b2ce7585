package com.ralvalor.sc.client.consumer;

import com.rabbitmq.client.Channel;
import com.ralvalor.sc.model.Msg;

/**
 * Stands in for the maker's MQ client library (com.ralvalor.sc, not served by any registry): what
 * the consumer calls for each message. When autoAck is false the action acks on the channel itself.
 */
public interface ReceivedAction {

    void delivery(Msg msg, long deliveryTag, Channel channel, boolean autoAck);
}

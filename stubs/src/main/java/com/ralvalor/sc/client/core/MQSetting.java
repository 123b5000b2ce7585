package com.ralvalor.sc.client.core;

import com.alibaba.fastjson.JSON;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.ralvalor.sc.client.consumer.ReceivedAction;
import com.ralvalor.sc.model.Msg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the maker's MQ client library (com.ralvalor.sc, not served by any registry): a
 * RabbitMQ consumer on amqp-client. init connects (url is "host:port[,host:port]" or an amqp:// URI)
 * and declares the durable queue; registAction consumes it, maps each JSON body to a Msg and hands it
 * to the action together with the delivery tag, the channel and the auto-ack flag.
 */
public final class MQSetting {
    private static final Logger logger = LoggerFactory.getLogger(MQSetting.class);

    private static Connection connection;
    private static Channel channel;
    private static String queueName;

    private MQSetting() {
    }

    public static synchronized void init(String loginName, String pwd, String url, String queue) throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        if (url.startsWith("amqp")) {
            factory.setUri(url);
        }
        factory.setUsername(loginName);
        factory.setPassword(pwd);
        connection = url.startsWith("amqp") ? factory.newConnection() : factory.newConnection(Address.parseAddresses(url));
        channel = connection.createChannel();
        channel.queueDeclare(queue, true, false, false, null);
        queueName = queue;
    }

    /** Consumes the queue set by init; autoAck true lets the broker ack on delivery. */
    public static synchronized void registAction(final ReceivedAction action, final boolean autoAck) throws IOException {
        channel.basicConsume(queueName, autoAck, new DefaultConsumer(channel) {
            @Override
            public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
                    throws IOException {
                Msg msg;
                try {
                    msg = JSON.parseObject(new String(body, StandardCharsets.UTF_8), Msg.class);
                } catch (Exception e) {
                    logger.error("[{}] message is not a Msg, dropped: {}", "MQSetting.delivery", new String(body, StandardCharsets.UTF_8), e);
                    if (!autoAck) {
                        getChannel().basicReject(envelope.getDeliveryTag(), false);
                    }
                    return;
                }
                try {
                    action.delivery(msg, envelope.getDeliveryTag(), getChannel(), autoAck);
                } catch (RuntimeException e) {
                    logger.error("[{}] action failed, type:{}", "MQSetting.delivery", msg.type, e);
                }
            }
        });
    }
}

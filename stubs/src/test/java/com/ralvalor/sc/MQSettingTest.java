package com.ralvalor.sc;

import static org.junit.Assert.assertEquals;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.model.Msg;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MQSettingTest {

    @Test
    public void publishedMessageReachesTheRegisteredAction() throws Exception {
        String queue = "stubs.test.sc";
        BlockingQueue<Msg> received = new ArrayBlockingQueue<>(1);
        MQSetting.init("guest", "guest", "127.0.0.1:5672", queue);
        MQSetting.registAction((msg, tag, channel, autoAck) -> {
            try {
                channel.basicAck(tag, false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            received.add(msg);
        }, false);

        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.basicPublish("", queue, null,
                    "{\"type\":\"ecChange\",\"content\":\"{\\\"ecCode\\\":\\\"e1\\\"}\"}".getBytes(StandardCharsets.UTF_8));
            Msg msg = received.poll(10, TimeUnit.SECONDS);
            assertEquals("ecChange", msg.type);
            assertEquals("{\"ecCode\":\"e1\"}", msg.content);
            channel.queueDelete(queue);
        }
    }
}

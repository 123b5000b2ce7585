/*
 * Builds and sends one POST per instance through a single static HttpClient. Timeouts and the
 * content type collect in fields until execute(). execute() applies the proxy values read from
 * UisConstants at that moment, builds the request config and sends the request. It returns the
 * status line together with the body decoded as UTF-8.
 */
package com.ralvalor.atp.uis.utils;

import com.ralvalor.atp.uis.constants.UisConstants;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP POST over Apache HttpClient 4: build with post(url) and the setters, then execute().
 * When the http proxy is enabled (ResourceManageCenter fills UisConstants.HTTP_PROXY_HOST/PORT)
 * requests go through it.
 */
public class HttpUtils {

    /**
     * Shared by all instances and never closed here, so connections are pooled across requests.
     */
    private static final CloseableHttpClient client = HttpClients.createDefault();

    private final HttpPost request;

    private final RequestConfig.Builder config = RequestConfig.custom();

    /**
     * setText captures the content type when it creates the entity, so setContentType must be
     * called before setText to take effect.
     */
    private ContentType contentType = ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8);

    private HttpUtils(String url) {
        this.request = new HttpPost(url);
    }

    public static HttpUtils post(String url) {
        return new HttpUtils(url);
    }

    public void setSocketTimeout(int millis) {
        config.setSocketTimeout(millis);
    }

    public void setConnectTimeout(int millis) {
        config.setConnectTimeout(millis);
    }

    public void setContentType(String mimeType, Charset charset) {
        this.contentType = ContentType.create(mimeType, charset);
    }

    public void setHeader(String name, String value) {
        request.setHeader(name, value);
    }

    /**
     * Sets the request body; a later call replaces it, so one HttpUtils can be executed again.
     */
    public void setText(String text) {
        request.setEntity(new StringEntity(text, contentType));
    }

    public ResponseWrap execute() throws IOException {
        // Read on every execute, so proxy values filled in later still apply. A blank host or a
        // port outside 1 to 65535 skips the proxy.
        if (CommonUtils.strIsValid(UisConstants.HTTP_PROXY_HOST) && CommonUtils.portIsValid(UisConstants.HTTP_PROXY_PORT)) {
            config.setProxy(new HttpHost(UisConstants.HTTP_PROXY_HOST, UisConstants.HTTP_PROXY_PORT));
        }
        request.setConfig(config.build());
        // Try-with-resources closes the response after the body is read, which releases the
        // connection. A response with no entity gives a null body.
        try (CloseableHttpResponse response = client.execute(request)) {
            String body = response.getEntity() == null ? null
                    : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            return new ResponseWrap(response.getStatusLine(), body);
        }
    }
}

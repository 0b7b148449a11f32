/*
 * Holds one signpost consumer built from a config map and signs with it, either into an
 * HttpRequest's header or by rewriting a URL. loadConfig turns a JSON stream into the map the
 * constructor reads. Subclasses share both the config and the consumer.
 */
package com.welvavik.mobile.mediaplayer.lib.woon;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.HttpRequest;
import org.json.simple.JSONValue;

/**
 * OAuth 1.0 (HMAC-SHA1) signing for woon requests with the consumer pair of the config and, once
 * authorized, its access token pair.
 */
public class Authenticator {
    /**
     * Kept so that subclasses can read server settings from it after construction.
     */
    protected Map config;
    protected CommonsHttpOAuthConsumer consumer;

    public Authenticator(Map config) {
        this.config = config;
        // Missing keys give null key, secret or token values.
        consumer = new CommonsHttpOAuthConsumer((String) config.get("consumer_key"), (String) config.get("consumer_secret"));
        consumer.setTokenWithSecret((String) config.get("access_token_key"), (String) config.get("access_token_secret"));
    }

    /**
     * A config map from a JSON object stream; a null stream gives an empty map.
     */
    public static Map loadConfig(InputStream is) throws UnsupportedEncodingException {
        // The stream is not closed here; closing it is up to the caller.
        if (is == null) return new HashMap();
        Object json = JSONValue.parse(new InputStreamReader(is, "UTF-8"));
        // JSON that is an array or a single value also gives an empty map.
        return (json instanceof Map) ? (Map) json : new HashMap();
    }

    /**
     * Signs in the Authorization header.
     */
    public void sign(HttpRequest request) throws OAuthException {
        consumer.sign(request);
    }

    /**
     * Returns the url with the oauth_* parameters added to its query string.
     */
    public String sign(String url) {
        try {
            return consumer.sign(url);
        } catch (OAuthException e) {
            // The checked OAuthException becomes unchecked, so callers of this overload need no
            // throws clause.
            throw new RuntimeException(e);
        }
    }

    public String getTokenKey() {
        return consumer.getToken();
    }

    public String getTokenSecret() {
        return consumer.getTokenSecret();
    }
}

/*
 * Adds one step to Authenticator. retrieveTrustedAccessToken sends the password and device ID in a
 * consumer-signed GET, then installs the returned token pair on the shared consumer, so later
 * signing uses it. Server, port, woon ID and device ID all come from the config map.
 */
package com.welvavik.mobile.mediaplayer.lib.woon;

import java.io.IOException;
import java.util.Map;

import oauth.signpost.exception.OAuthException;

import org.apache.http.StatusLine;

/**
 * An Authenticator that gets its access token pair from the server in exchange for the
 * server's password.
 */
public class TrustedAuthenticator extends Authenticator {

    public TrustedAuthenticator(Map config) throws IOException, OAuthException {
        super(config);
    }

    /**
     * Consumer-signed GET "/{woonID}/token". True with the token pair stored; false when the
     * server refuses the password (401) or does not know the woon ID (404). Any other reply
     * throws.
     */
    public boolean retrieveTrustedAccessToken(String password) throws WoonException {
        // the token request is signed by the consumer alone
        consumer.setTokenWithSecret(null, null);
        // A null deviceID is left out of the query by buildURL.
        Object[] params = {
            "password", password,
            "device_id", config.get("deviceID")
        };
        // "port" must be a Long, which is the type json-simple gives whole numbers; any other type
        // makes the cast throw ClassCastException.
        Map ret = (Map) RESTUtility.request("GET", RESTUtility.defaultProtocol, (String) config.get("server"),
                ((Long) config.get("port")).intValue(), "/token", (String) config.get("woonID"), params, this);

        // A 200 reply that was not a JSON object also carries a StatusLine here, with code 200, so
        // it ends in the throw below.
        Object error = ret.get("ERROR");
        if (error instanceof StatusLine) {
            int code = ((StatusLine) error).getStatusCode();
            // The consumer is left with no token in this case, since the token was cleared before
            // the request.
            if (code == 401 || code == 404) return false;
            throw new WoonException("token request failed: " + error);
        }
        Object token = ret.get("token");
        Object secret = ret.get("secret");
        // A missing or non-string token or secret throws, and the consumer is again left without a
        // token.
        if (!(token instanceof String) || !(secret instanceof String)) {
            throw new WoonException("token reply without token and secret");
        }
        consumer.setTokenWithSecret((String) token, (String) secret);
        return true;
    }
}

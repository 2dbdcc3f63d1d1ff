/*
 * Extends the default redirect handling by rewriting the first Location header into its
 * percent-encoded form before the parent class parses it. If the parsed URI has no host, the
 * encoded string is converted directly instead. On an exception, or when no URI results, the
 * parent class runs again on the response, whose header may already have been rewritten.
 */
package com.velbero.podcast.addict.v2.util;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Redirect handler percent-encoding unsafe characters of the Location header before resolving it.
 */
public class UrlEncodingRedirectHandler extends DefaultRedirectHandler {

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        URI result = null;
        try {
            String provisional = null;
            Header[] locationHeaders = response.getHeaders("Location");
            if ((locationHeaders != null) && (locationHeaders.length > 0)) {
                Header loc0 = locationHeaders[0];
                provisional = UrlEncoder.encodeUrl(loc0.getValue());
                if (!(provisional.equals(loc0.getValue()))) {
                    // The header is replaced only when encoding changed it, so the parent class
                    // reads the encoded value.
                    response.setHeader("Location", provisional);
                }
            }
            result = super.getLocationURI(response, context);
            // This case is only taken when a Location header was found and encoded.
            if ((provisional != null) && (!WebTools.hasUriHost(result))) {
                result = WebTools.toUri(provisional);
            }
        } catch (Exception e) {
            // This call can throw ProtocolException to the caller, since no further fallback
            // exists.
            result = super.getLocationURI(response, context);
        }
        if (result == null) {
            result = super.getLocationURI(response, context);
        }
        return result;
    }
}

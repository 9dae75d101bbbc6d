/*
 * Concrete TokenRequest with no added behavior, serializing one token.
 */
package com.tortafen.api.data;

public class TokenQuery extends TokenRequest {
    public TokenQuery(String token) {
    	super(token);
    }
}

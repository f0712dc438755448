/*
 * Stand-in for Facebook login (the Facebook SDK is not used: sign-in services are not rebuilt).
 * The reply of a Graph request; its JSON object is handed to the callback beside it.
 */
package com.facebook;

public class GraphResponse {
    GraphResponse() {}
}

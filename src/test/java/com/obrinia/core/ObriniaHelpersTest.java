/*
 * Tests that the authentication message builder produces JSON with the AUTHENTIFICATION function
 * and the server's field names, omitting the key for a null argument.
 */
package com.obrinia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

public class ObriniaHelpersTest {

    @Test
    public void authMessageCarriesFunctionAndServerFieldNamesAndDropsNulls() throws Exception {
        // The arguments are positional; "Pixel" and "27" are passed but not checked, and the
        // single null argument must leave no key.
        JSONObject message = new JSONObject(ObriniaHelpers.generateAuthMessage("a@b.fr", "hash", "Pixel", "35",
                "2.25", "02:00:00:00:00:00", "27", null, "271", "Prière"));

        assertEquals("AUTHENTIFICATION", message.getString("Function"));
        assertEquals("a@b.fr", message.getString("EMAIL"));
        assertEquals("hash", message.getString("PASSWORD"));
        assertEquals("35", message.getString("OS_VERSION"));
        assertEquals("2.25", message.getString("APP_VERSION"));
        assertEquals("02:00:00:00:00:00", message.getString("MAC_ADDRESS"));
        assertEquals("271", message.getString("APP_ID_CHILD"));
        assertEquals("Prière", message.getString("APPLICATION"));
        // The null argument leaves no FIREBASE_TOKEN key, rather than writing a JSON null.
        assertFalse(message.has("FIREBASE_TOKEN"));
    }
}
